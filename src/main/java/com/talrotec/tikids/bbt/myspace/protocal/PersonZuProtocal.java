/*
 * Requests the letter-group list a page at a time; packData sends the page values and the table's
 * stored sync timestamp. parseData saves the returned timestamp, records it as the "SIXINZU"
 * last-visit time, and caches each PersonModel under its fdUuId.
 */
package com.talrotec.tikids.bbt.myspace.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.myspace.bean.PersonModel;
import com.talrotec.tikids.bbt.schoolbbs.bean.LastTimeModel;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonZuProtocal extends AppProtocal {
	String syncTableName = new PersonModel().getTableName();
	int reqPageNo = 0;
	int reqPageCount = 0;

	@Override
	public int getPID() {
		return 28689;
	}

	@Override
	public String packData(Object data) {

		if (data instanceof HashMap) {
			@SuppressWarnings("unchecked")
			HashMap<Object, Object> tmap = (HashMap<Object, Object>) data;
			// A missing "reqPageNo" or "reqPageCount" key throws a NullPointerException during
			// unboxing.
			reqPageNo = (Integer) tmap.get("reqPageNo");
			pack.pushInt("reqPageNo", reqPageNo);
			reqPageCount = (Integer) tmap.get("reqPageCount");
			pack.pushInt("reqPageCount", reqPageCount);
		}
		String ts = CacheManager.getInstance().getSyncUpdateTime(
				CacheManager.getInstance().getGlobalReadableDatabase(),
				syncTableName);
		pack.pushStr("updateTime", ts);

		return pack.getData();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object parseData() {

		// The timestamp is stored for the table before any group is parsed, and this happens on
		// every response regardless of page size.
		String updateTime = parse.popString("updateTime");
		SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
		tm.fdTableName = syncTableName;
		tm.updateTime = updateTime;
		CacheManager.getInstance().saveSyncUpdateTime(
				CacheManager.getInstance().getGlobalWritableDatabase(), tm);
		HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
		LastTimeModel lt = new LastTimeModel();
		lt.type = "SIXINZU";
		// A fixed _id of "SIXINZU" gives one last-visit row for the group list, which each
		// response replaces.
		lt._id = lt.type;
		// updateTime is read a second time here for the last-visit value.
		String lastVisitorTime = parse.popString("updateTime");
		lt.lasttime = lastVisitorTime;
		CacheManager.getInstance().syncUpdateDatabase(CacheManager.getInstance().getWritableDatabase(), parse, lt);
		ArrayList<Object> commentList = parse.parseList("letterGroupList",
				new IParseObject() {
					@Override
					public Object parseObject(PParse parse) {
						PersonModel fm = new PersonModel();

						fm.parseData(parse);
						// Rows are keyed by the server's fdUuId, so groups already in the cache
						// are updated instead of duplicated.
						fm._id = fm.fdUuId;
						CacheManager.getInstance().syncUpdateDatabase(
								CacheManager.getInstance()
										.getWritableDatabase(), parse, fm);
						return fm;
					}
				});
		return commentList;
	}

}
