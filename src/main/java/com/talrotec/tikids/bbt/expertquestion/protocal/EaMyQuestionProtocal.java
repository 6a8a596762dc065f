/*
 * Uses request id 0x2006 like AuthorityQuestionProtocal and EaMyAnswerProtocal, but the
 * "QuestionList" entries become EaMyQuestionModel rows. packData pushes type, mineFlag, fdUserId
 * and the caller's fdUpdateTime as updateTime, and keeps mineFlag in a field. parseData records
 * the reply's updateTime for EaMyQuestionModel's table, then parses each entry and writes it to
 * the writable database. The kept mineFlag ties the two calls together, so packData must come
 * first.
 */
package com.talrotec.tikids.bbt.expertquestion.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.YuErAppProtocal;
import com.talrotec.tikids.bbt.expertquestion.bean.EaMyQuestionModel;

import java.util.ArrayList;
import java.util.HashMap;

public class EaMyQuestionProtocal extends YuErAppProtocal {
   String syncTableName;
   /**
    * Set in packData and read for every parsed item. It is 0 until packData runs.
    */
   int mineFlag;
	public EaMyQuestionProtocal() {
		EaMyQuestionModel user = new EaMyQuestionModel();
		syncTableName = user.getTableName();
		
	}
	
	@Override
	public int getPID() {
		return 0x2006;
	}

	@Override
	public String packData(Object obj) {
		HashMap<String, Object> map = (HashMap<String, Object>)obj;
		// Missing or non-Integer map values make these casts throw before anything is pushed.
		int type = (Integer)map.get("type");
		mineFlag = (Integer)map.get("mineFlag");
		String fdUserId = (String)map.get("fdUserId");
		pack.pushInt("type", type);
		pack.pushInt("mineFlag",mineFlag);
		pack.pushStr("fdUserId", fdUserId);
		CacheManager.getInstance().getSyncUpdateTime(
				CacheManager.getInstance().getGlobalReadableDatabase(),
				this.syncTableName);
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
		ArrayList<EaMyQuestionModel> auquestionList = parse.parseList("QuestionList",
				new IParseObject() {
					@Override
					public Object parseObject(PParse parse) {
						EaMyQuestionModel auth = new EaMyQuestionModel();
						auth.parseData(parse);
						auth._id = auth.fdId;
						// Every item gets the same mineFlag text, for example "1" when the request
						// used 1, and isRead is cleared to 0.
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
