/*
 * Submits a TiWenModel under request id 0x2002 and stores the record the server sends back.
 * packData adds only the model's own fields. parseData records the reply's updateTime under
 * YuErModel's table name. It fills a new TiWenModel from the reply via syncUpdateDatabase on the
 * global writable database, then saves it to the writable database and returns it.
 */
package com.talrotec.tikids.bbt.expertquestion.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.YuErAppProtocal;
import com.talrotec.tikids.bbt.childcare.bean.YuErModel;
import com.talrotec.tikids.bbt.expertquestion.bean.TiWenModel;

public class TiWenProtocal extends YuErAppProtocal {
   String syncTableName;
   
	public TiWenProtocal() {
		YuErModel user = new YuErModel();
		syncTableName = user.getTableName();
		
	}
	
	@Override
	public int getPID() {
		return 0x2002;
	}

	@Override
	public String packData(Object obj) {
		CacheManager.getInstance().getSyncUpdateTime(
				CacheManager.getInstance().getGlobalReadableDatabase(),
				this.syncTableName);
		// obj must be a TiWenModel; any other type throws ClassCastException.
		TiWenModel tiwen = (TiWenModel)obj;
		tiwen.packData(pack);
		return pack.getData();
	}

	@Override
	public Object parseData() {
		String updateTime = parse.popString("updateTime");
		SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
		tm.fdTableName = this.syncTableName;
		tm.updateTime = updateTime;
		CacheManager.getInstance().saveSyncUpdateTime(
				CacheManager.getInstance().getGlobalWritableDatabase(), tm);
		TiWenModel tiwen = new TiWenModel();
		CacheManager.getInstance().syncUpdateDatabase(
				CacheManager.getInstance().getGlobalWritableDatabase(),
				parse, tiwen);
		tiwen.saveToDB(CacheManager.getInstance().getWritableDatabase());
		return tiwen;
	}

}
