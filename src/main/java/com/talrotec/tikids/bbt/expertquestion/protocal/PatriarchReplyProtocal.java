/*
 * Follows the same flow as PatriarchDeleteReplyProtocal under request id 0x2009, for a
 * PatriarchReplyModel. packData pushes an empty updateTime and then the model's own fields.
 * parseData stores the reply's updateTime under YuErModel's table name. It fills a new model from
 * the reply on the global writable database and saves it to the writable database before returning
 * it.
 */
package com.talrotec.tikids.bbt.expertquestion.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.YuErAppProtocal;
import com.talrotec.tikids.bbt.childcare.bean.YuErModel;
import com.talrotec.tikids.bbt.expertquestion.bean.PatriarchReplyModel;

public class PatriarchReplyProtocal extends YuErAppProtocal {
   String syncTableName;
   
	public PatriarchReplyProtocal() {
		YuErModel user = new YuErModel();
		syncTableName = user.getTableName();
		
	}
	
	@Override
	public int getPID() {
		return 0x2009;
	}

	@Override
	public String packData(Object obj) {
		CacheManager.getInstance().getSyncUpdateTime(
				CacheManager.getInstance().getGlobalReadableDatabase(),
				this.syncTableName);
		pack.pushStr("updateTime", "");
		// obj must be a PatriarchReplyModel or the cast throws.
		PatriarchReplyModel tiwen = (PatriarchReplyModel)obj;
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
		PatriarchReplyModel tiwen = new PatriarchReplyModel();
		CacheManager.getInstance().syncUpdateDatabase(
				CacheManager.getInstance().getGlobalWritableDatabase(),
				parse, tiwen);
		tiwen.saveToDB(CacheManager.getInstance().getWritableDatabase());
		return tiwen;
	}

}
