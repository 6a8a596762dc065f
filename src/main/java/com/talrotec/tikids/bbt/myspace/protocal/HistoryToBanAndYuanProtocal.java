/*
 * Fetches the private-letter history for the userId in the request map, sending an updateTime that
 * the caller supplies rather than one read from the sync table. parseData stores a last-visit time
 * for the principal or teacher id, caches each letter tagged with that userId, and then saves the
 * response timestamp under the table and userId. packData must run first, because it sets the
 * userId that parseData reads.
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

public class HistoryToBanAndYuanProtocal extends AppProtocal {
	String syncTableName = new PersonalDetailModel().getTableName();
	/**
	 * Public map keys that callers use to fill the request, so the map keys match what packData
	 * reads.
	 */
	public static String USERID = "userId";
	public static String UPDATETIM = "updateTime";
	int reqPageNo = 0;
	int reqPageCount = 0;
	String userId = "";

	@Override
	public int getPID() {

		return 28695;
	}

	@Override
	public String packData(Object data) {

		if (data instanceof HashMap) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> tmap = (HashMap<String, String>) data;
			// The map must contain userId, because parseData calls equals on it and a null value
			// would throw there.
			userId = tmap.get(USERID);
			pack.pushStr("userId", userId);
			pack.pushStr(UPDATETIM, tmap.get(UPDATETIM));
		}
		return pack.getData();
	}

	@Override
	public Object parseData() {
		HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
		LastTimeModel lt = new LastTimeModel();
		// Only the principal and teacher ids record a last-visit time, under the fixed keys YUANZHANG
		// and LAOSHI.
		if (userId.equals(CacheManagerApp.PRESIDENT_ID)) {
			lt.type = "YUANZHANG";
			// _id is the fixed type string, so each response targets the same single last-visit
			// row for this role.
			lt._id = lt.type;
			// The response's updateTime is stored here as the last-visit time for this role.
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
						// Setting types to the requested userId lets cached letters from different
						// histories share one table and still be filtered apart.
						fm.types = userId;// 分开详情
						CacheManager.getInstance().syncUpdateDatabase(
								CacheManager.getInstance()
										.getWritableDatabase(), parse, fm);
						return fm;
					}
				});
		String updateTime = parse.popString("updateTime");// 班与园信和教师私信区别跟新时间戳
		SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
		tm.fdTableName = syncTableName;
		tm.updateTime = updateTime;
		// fdOtherKey is set to the userId, so every history keeps its own timestamp; this one is
		// saved after every response, whatever the page size.
		tm.fdOtherKey = userId;
		CacheManager.getInstance().saveSyncUpdateTime(
				CacheManager.getInstance().getGlobalWritableDatabase(), tm);
		return commentList;
	}
}
