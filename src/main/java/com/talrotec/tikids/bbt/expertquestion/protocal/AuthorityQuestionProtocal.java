/*
 * Requests question records under request id 0x2006 and caches what comes back. packData pushes
 * type, mineFlag and fdUserId from the caller's map and keeps mineFlag in a field. parseData
 * stores the reply's updateTime as the sync timestamp for AuthorityModel's table. It then turns
 * each "QuestionList" entry into an AuthorityModel and writes it to the writable database. Call
 * packData first on the same instance, because every parsed item is stamped with the kept
 * mineFlag.
 */
package com.talrotec.tikids.bbt.expertquestion.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.YuErAppProtocal;
import com.talrotec.tikids.bbt.expertquestion.bean.AuthorityModel;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthorityQuestionProtocal extends YuErAppProtocal {
   String syncTableName;
   /**
    * Written by packData and read inside the parsing callback. It is still 0 if parseData runs
    * first.
    */
   int mineFlag;
	public AuthorityQuestionProtocal() {
		AuthorityModel user = new AuthorityModel();
		syncTableName = user.getTableName();
		
	}
	
	@Override
	public int getPID() {
		return 0x2006;
	}

	@Override
	public String packData(Object obj) {
		HashMap<String, Object> map = (HashMap<String, Object>)obj;
		// Unboxing throws NullPointerException if a key is missing, and ClassCastException if the
		// value is not an Integer.
		int type = (Integer)map.get("type");
		mineFlag = (Integer)map.get("mineFlag");
		String fdUserId = (String)map.get("fdUserId");
		pack.pushInt("type", type);
		pack.pushInt("mineFlag",mineFlag);
		pack.pushStr("fdUserId", fdUserId);
		CacheManager.getInstance().getSyncUpdateTime(
				CacheManager.getInstance().getGlobalReadableDatabase(),
				this.syncTableName);
		pack.pushStr("updateTime", "");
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
		ArrayList<AuthorityModel> auquestionList = parse.parseList("QuestionList",
				new IParseObject() {
					@Override
					public Object parseObject(PParse parse) {
						AuthorityModel auth = new AuthorityModel();
						auth.parseData(parse);
						auth._id = auth.fdId;
						// mineFlag is stored as text, so 1 becomes "1". isRead is reset to 0 for
						// every item before it is written.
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
