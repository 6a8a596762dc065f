/*
 * Requests one conversation's letters a page at a time, keeping a sync timestamp per studentId
 * plus userId pair. packData stores the page values, userId and studentId on the instance, and
 * parseData needs them to tag the letters and key the timestamp, so packData must run first.
 * PersonalDetailModel builds its image addresses from this protocol's URL.
 */
package com.talrotec.tikids.bbt.myspace.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.myspace.bean.PersonalDetailModel;
import com.talrotec.tikids.bbt.schoolbbs.bean.LastTimeModel;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonDetailProtocal extends AppProtocal {
	int reqPageNo = 0;
	int reqPageCount = 0;
	String userId = "";
	String studentId = "";

	@Override
	public int getPID() {
		return 28690;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String packData(Object data) {
		if (data instanceof HashMap) {
			HashMap<Object, Object> tmap = (HashMap<Object, Object>) data;
			reqPageNo = (Integer) tmap.get("reqPageNo");
			pack.pushInt("reqPageNo", reqPageNo);
			reqPageCount = (Integer) tmap.get("reqPageCount");
			pack.pushInt("reqPageCount", reqPageCount);
			// Only userId is sent to the server; studentId is used only in the local timestamp
			// key.
			userId = (String) tmap.get("userId");
			studentId = (String) tmap.get("studentId");
			pack.pushStr("userId", userId);

		}
		// The key is the two strings joined, for example "s1" and "u9" give "s1u9"; a missing
		// studentId turns into "null" by string concatenation, giving "nullu9".
		String ts = CacheManager.getInstance().getSyncUpdateTime(
				CacheManager.getInstance().getGlobalReadableDatabase(),
				syncTableName, studentId + userId);
		pack.pushStr("updateTime", ts);
		return pack.getData();
	}

	@Override
	public Object parseData() {
		HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
		LastTimeModel lt = new LastTimeModel();
		// Only the principal and teacher ids record a last-visit time, under YUANZHANG and LAOSHI.
		if (userId.equals(CacheManagerApp.PRESIDENT_ID)) {
			lt.type = "YUANZHANG";
			// A fixed _id means each response updates one last-visit row per role instead of
			// adding new rows.
			lt._id = lt.type;
			String lastVisitorTime = parse.popString("updateTime");
			lt.lasttime = lastVisitorTime;
			CacheManager.getInstance().syncUpdateDatabase(
					CacheManager.getInstance().getWritableDatabase(), parse, lt);
		} else if (userId.equals(CacheManagerApp.TEARCHER_ID)) {
			lt.type = "LAOSHI";
			lt._id = lt.type;
			String lastVisitorTime = parse.popString("updateTime");
			lt.lasttime = lastVisitorTime;
			CacheManager.getInstance().syncUpdateDatabase(
					CacheManager.getInstance().getWritableDatabase(), parse, lt);
		}
		ArrayList<Object> commentList = parse.parseList("privateLetterList",
				new IParseObject() {
					@Override
					public Object parseObject(PParse parse) {
						PersonalDetailModel fm = new PersonalDetailModel();
						fm.parseData(parse);
						fm._id = fm.fdUuId;
						// types records which userId's conversation the letter came from, so the
						// cached rows can be selected per conversation.
						fm.types = userId;// 分开详情
						CacheManager.getInstance().syncUpdateDatabase(
								CacheManager.getInstance()
										.getWritableDatabase(), parse, fm);
						return fm;
					}
				});
		String updateTime = parse.popString("updateTime");
		SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
		tm.fdTableName = syncTableName;
		tm.updateTime = updateTime;
		// The same studentId+userId key as in packData, so the next request reads back the
		// timestamp saved here.
		tm.fdOtherKey = studentId + userId;
		CacheManager.getInstance().saveSyncUpdateTime(
				CacheManager.getInstance().getGlobalWritableDatabase(), tm);
		return commentList;
	}

}
