/*
 * Runs an incremental article sync with no type filter. packData sends the last stored sync time
 * for the YuErModel table, and parseData saves the server's new time and writes each returned
 * article to the database. Unlike RefreshProtocal it deletes no rows before saving. Its getUrl
 * also supplies the server root used by YuErModel and NutritionDetail.
 */
package com.talrotec.tikids.bbt.childcare.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.YuErAppProtocal;
import com.talrotec.tikids.bbt.childcare.bean.YuErModel;

import java.util.ArrayList;

public class YuErProtocal extends YuErAppProtocal {
	String syncTableName = new YuErModel().getTableName();

	
	@Override
	public int getPID() {
		return 0x1001;
	}

	@Override
	public String packData(Object data) {
		String updateTime = CacheManager.getInstance().getSyncUpdateTime(CacheManager.getInstance()
				.getGlobalReadableDatabase(),
				syncTableName);
				pack.pushStr("updateTime", updateTime);
		return pack.getData();
	}

	@Override
	public Object parseData() {
		String updateTime = parse.popString("updateTime");
		SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
		tm.fdTableName=syncTableName;
		tm.updateTime=updateTime;
		// The new time is saved before the items are parsed, so later packData calls send it.
		CacheManager.getInstance().saveSyncUpdateTime(CacheManager.getInstance().getGlobalWritableDatabase(), tm);
		
        ArrayList yuerList =	parse.parseList("informationList", new IParseObject() {
			
			@Override
			public Object parseObject(PParse parse) {
				YuErModel ym = new YuErModel();
				ym.parseData(parse);
				CacheManager.getInstance().syncUpdateDatabase(CacheManager.getInstance().getGlobalWritableDatabase(), parse, ym);
				ym.saveToDB(CacheManager.getInstance().getGlobalWritableDatabase());
				return ym;
			}					});
		return yuerList;
	
		
	}

	 
}
