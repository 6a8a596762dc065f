/*
 * Fetches the expert list under request id 0x2005 as an incremental sync. packData takes no input:
 * it reads the stored sync timestamp for ExpertsBean's table and sends it as fdUpdateTime.
 * parseData saves the reply's updateTime as the new timestamp and writes each "expertList" entry
 * to the writable database. The next packData therefore sends the timestamp from the last reply.
 */
package com.talrotec.tikids.bbt.expertquestion.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.YuErAppProtocal;
import com.talrotec.tikids.bbt.expertquestion.bean.ExpertsBean;

import java.util.ArrayList;

public class ExpertsProtocal extends YuErAppProtocal {
   String syncTableName;
   
	public ExpertsProtocal() {
		ExpertsBean user = new ExpertsBean();
		syncTableName = user.getTableName();
		
	}
	
	@Override
	public int getPID() {
		return 0x2005;
	}

	@Override
	public String packData(Object obj) {
		String updtTime = CacheManager.getInstance().getSyncUpdateTime(
				CacheManager.getInstance().getGlobalReadableDatabase(),
				this.syncTableName);
		// updateTime is sent empty, and the cursor travels in fdUpdateTime.
		pack.pushStr("updateTime", "");
		pack.pushStr("fdUpdateTime", updtTime);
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
		ArrayList<ExpertsBean> auquestionList = parse.parseList("expertList",
				new IParseObject() {
					@Override
					public Object parseObject(PParse parse) {
						ExpertsBean auth = new ExpertsBean();
						auth.parseData(parse);
						// Unlike the question lists, experts get no mineFlag or isRead before
						// being written.
						auth._id = auth.fdId;
						
						CacheManager.getInstance().syncUpdateDatabase(
								CacheManager.getInstance().getWritableDatabase(),
								parse, auth);
						return auth;
					}
				});

		return auquestionList;
	}

}
