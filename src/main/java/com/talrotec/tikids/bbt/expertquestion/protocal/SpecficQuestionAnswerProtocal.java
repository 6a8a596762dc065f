/*
 * Fetches the answers to one question under request id 0x2008. packData reads type, fdUpdateTime,
 * uuId and fdUserId from a map of strings and keeps uuId in a public field. parseData stores the
 * reply's updateTime for SpecificQuestionAnswerModel's table. It then writes each "fdAnswerList"
 * entry to the writable database, tagged with that uuId. packData must therefore run first on the
 * same instance.
 */
package com.talrotec.tikids.bbt.expertquestion.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.YuErAppProtocal;
import com.talrotec.tikids.bbt.expertquestion.bean.SpecificQuestionAnswerModel;

import java.util.ArrayList;
import java.util.HashMap;

public class SpecficQuestionAnswerProtocal extends YuErAppProtocal {
   String syncTableName;
   /**
    * Set by packData and copied into every parsed answer. It is null if parseData runs before
    * packData.
    */
   public String uuId;
	public SpecficQuestionAnswerProtocal() {
		SpecificQuestionAnswerModel user = new SpecificQuestionAnswerModel();
		syncTableName = user.getTableName();
	}
	
	@Override
	public int getPID() {
		return 0x2008;
	}

	@Override
	public String packData(Object obj) {
		HashMap<String, String> map = (HashMap<String, String>)obj;
		CacheManager.getInstance().getSyncUpdateTime(
				CacheManager.getInstance().getGlobalReadableDatabase(),
				this.syncTableName);
		uuId = map.get("uuId");
		// type is sent as a string here, whereas the 0x2006 protocols push it as an int.
		pack.pushStr("type", map.get("type"));
		// The caller supplies the cursor as fdUpdateTime, rather than the timestamp stored for this table.
		pack.pushStr("updateTime", map.get("fdUpdateTime"));
		pack.pushStr("uuId", map.get("uuId"));
		pack.pushStr("fdUserId", map.get("fdUserId"));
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
		ArrayList<SpecificQuestionAnswerModel> auquestionList = parse.parseList("fdAnswerList",
				new IParseObject() {
					@Override
					public Object parseObject(PParse parse) {
						SpecificQuestionAnswerModel auth = new SpecificQuestionAnswerModel();
						auth.parseData(parse);
						auth._id = auth.fdId;
						// Each answer takes uuId from the request made by packData, not from the
						// parsed entry, so all answers in one reply share it.
						auth.uuId = uuId;
						CacheManager.getInstance().syncUpdateDatabase(
								CacheManager.getInstance().getWritableDatabase(),
								parse, auth);
						return auth;
					}
				});

		return auquestionList;
	}

}
