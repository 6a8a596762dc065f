/*
 * Uses the same request id 0x2006 and the same request fields as AuthorityQuestionProtocal, but
 * the reply's "QuestionList" entries become EaMyAnswerModel rows. packData pushes type, mineFlag,
 * fdUserId and the caller's fdUpdateTime as updateTime, and keeps mineFlag for later. parseData
 * saves the reply's updateTime against EaMyAnswerModel's table name, then parses each entry and
 * writes it to the writable database. Run packData first on the same instance so items get the
 * right mineFlag.
 */
package com.talrotec.tikids.bbt.expertquestion.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.YuErAppProtocal;
import com.talrotec.tikids.bbt.expertquestion.bean.EaMyAnswerModel;

import java.util.ArrayList;
import java.util.HashMap;

public class EaMyAnswerProtocal extends YuErAppProtocal {
   String syncTableName;
   /**
    * Carries the request's mineFlag over to parseData. It defaults to 0 if packData never ran.
    */
   int mineFlag;
	public EaMyAnswerProtocal() {
		EaMyAnswerModel user = new EaMyAnswerModel();
		syncTableName = user.getTableName();
		
	}
	
	@Override
	public int getPID() {
		return 0x2006;
	}

	@Override
	public String packData(Object obj) {
		HashMap<String, Object> map = (HashMap<String, Object>)obj;
		int type = (Integer)map.get("type");
		mineFlag = (Integer)map.get("mineFlag");
		String fdUserId = (String)map.get("fdUserId");
		pack.pushInt("type", type);
		pack.pushInt("mineFlag",mineFlag);
		pack.pushStr("fdUserId", fdUserId);
		CacheManager.getInstance().getSyncUpdateTime(
				CacheManager.getInstance().getGlobalReadableDatabase(),
				this.syncTableName);
		// updateTime is taken from the caller's map rather than from the stored timestamp. A
		// missing key yields null here.
		pack.pushStr("updateTime", (String) map.get("fdUpdateTime"));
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
		ArrayList<EaMyAnswerModel> auquestionList = parse.parseList("QuestionList",
				new IParseObject() {
					@Override
					public Object parseObject(PParse parse) {
						EaMyAnswerModel auth = new EaMyAnswerModel();
						auth.parseData(parse);
						auth._id = auth.fdId;
						// Each answer gets the request's mineFlag as a string, for example 2
						// becomes "2", and isRead is set to 0.
						auth.mineFlag = String.valueOf(mineFlag);
						auth.isRead = 0;
						CacheManager.getInstance().syncUpdateDatabase(
								CacheManager.getInstance().getWritableDatabase(),
								parse, auth);
						return auth;
					}
				});

		return auquestionList;
	}

}
