/*
 * Fully reloads one article type. packData sends the type. parseData records the server's update
 * time, deletes every cached row of that type and then saves the returned articles.
 */
package com.talrotec.tikids.bbt.childcare.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.framework.utils.KBMCLog;
import com.talrotec.tikids.bbt.YuErAppProtocal;
import com.talrotec.tikids.bbt.childcare.bean.YuErModel;

import java.util.ArrayList;
import java.util.HashMap;

public class RefreshProtocal extends YuErAppProtocal {
	private YuErModel ym;
	String syncTableName = new YuErModel().getTableName();
	 /**
	  * The type is set in packData and read in parseData, so packData must run first on the same
	  * instance. Otherwise the delete matches the empty string.
	  */
	 String fdType = "";
	@Override
	public int getPID() {
		return 0x1003;
	}
	@Override
	public String packData(Object data) {
		if(data instanceof HashMap){
			fdType = ((String) ((HashMap) data).get("fdType"));
			pack.pushStr("fdType", fdType);
		}
		CacheManager.getInstance().getSyncUpdateTime(CacheManager.getInstance()
				.getGlobalReadableDatabase(),
				syncTableName);
				pack.pushStr("updateTime", "");
		return pack.getData();
	}
	@Override
	public Object parseData() {
		String updateTime = parse.popString("updateTime");
		SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
		// The timestamp is stored under the YuErModel table name, the same key YuErProtocal reads
		// for incremental sync.
		tm.fdTableName = (syncTableName);
		tm.updateTime = (updateTime);
		CacheManager.getInstance().saveSyncUpdateTime(CacheManager.getInstance().getGlobalWritableDatabase(), tm);
		String sql = "delete from YuErModel where fdType = ?";
		KBMCLog.e("11111111111", sql);
		// Deleting before parsing matters because the new rows are saved inside parseList, so a
		// later delete would wipe them too.
		CacheManager.getInstance().getGlobalWritableDatabase().execSQL(sql, new Object[] { fdType });
 
        ArrayList yuerList =	parse.parseList("informationList", new IParseObject() {
			
			@Override
			public Object parseObject(PParse parse) {
				ym = new YuErModel();
				ym.parseData(parse);
				CacheManager.getInstance().syncUpdateDatabase(CacheManager.getInstance().getGlobalWritableDatabase(), parse, ym);
				ym.saveToDB(CacheManager.getInstance().getGlobalWritableDatabase());
				return ym;
			}					});
		return yuerList;
	}

}
