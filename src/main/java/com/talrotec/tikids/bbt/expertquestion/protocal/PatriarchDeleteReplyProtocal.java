/*
 * Sends a PatriarchDeleteReply under request id 0x2010 and stores the single record returned.
 * packData pushes uuId and fdUserId, then lets the model append its own fields. parseData saves
 * the reply's updateTime under YuErModel's table name. It fills a new PatriarchDeleteReply from
 * the reply through syncUpdateDatabase on the global writable database, then saves it to the
 * writable database and returns it.
 */
package com.talrotec.tikids.bbt.expertquestion.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.YuErAppProtocal;
import com.talrotec.tikids.bbt.childcare.bean.YuErModel;
import com.talrotec.tikids.bbt.expertquestion.bean.PatriarchDeleteReply;

public class PatriarchDeleteReplyProtocal extends YuErAppProtocal {
   String syncTableName;
   
	public PatriarchDeleteReplyProtocal() {
		// The sync key comes from YuErModel, so this stored timestamp is shared with
		// PatriarchReplyProtocal and TiWenProtocal.
		YuErModel user = new YuErModel();
		syncTableName = user.getTableName();
		
	}
	
	@Override
	public int getPID() {
		return 0x2010;
	}

	@Override
	public String packData(Object obj) {
		CacheManager.getInstance().getSyncUpdateTime(
				CacheManager.getInstance().getGlobalReadableDatabase(),
				this.syncTableName);
		// obj must be a PatriarchDeleteReply or the cast throws.
		PatriarchDeleteReply tiwen = (PatriarchDeleteReply)obj;
		pack.pushStr("uuId", tiwen.uuId);
		pack.pushStr("fdUserId", tiwen.fdUserId);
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
		PatriarchDeleteReply tiwen = new PatriarchDeleteReply();
		CacheManager.getInstance().syncUpdateDatabase(
				CacheManager.getInstance().getGlobalWritableDatabase(),
				parse, tiwen);
		tiwen.saveToDB(CacheManager.getInstance().getWritableDatabase());
		return tiwen;
	}

}
