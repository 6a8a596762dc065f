/*
 * Requests the followed-user list a page at a time and caches each entry; packData records the
 * page size and sends the last sync timestamp stored for AttentiomModel's table. parseData relies
 * on that page size, so packData must run first on the same instance.
 */
package com.talrotec.tikids.bbt.myspace.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.myspace.bean.AttentiomModel;

import java.util.ArrayList;
import java.util.HashMap;

public class AttentionProtocal extends AppProtocal {
	String syncTableName = new AttentiomModel().getTableName();
	int reqPageNo = 0;
	int reqPageCount = 0;

	@Override
	public int getPID() {

		return 28680;
	}

	@Override
	public String packData(Object data) {

		if (data instanceof HashMap) {
			@SuppressWarnings("unchecked")
			HashMap<Object, Object> tmap = (HashMap<Object, Object>) data;
			// The value is unboxed from Integer, so a missing "reqPageNo" or "reqPageCount" key
			// throws a NullPointerException.
			reqPageNo = (Integer) tmap.get("reqPageNo");
			pack.pushInt("reqPageNo", reqPageNo);
			reqPageCount = (Integer) tmap.get("reqPageCount");
			pack.pushInt("reqPageCount", reqPageCount);
		}
		// The stored timestamp for this table is sent so the server can return only the changes
		// made since then.
		String ts = CacheManager.getInstance().getSyncUpdateTime(
				CacheManager.getInstance().getGlobalReadableDatabase(),
				syncTableName);
		pack.pushStr("updateTime", ts);
		return pack.getData();
	}

	@Override
	public Object parseData() {
		// The timestamp is saved only after the whole list has parsed, and only once the last
		// page has arrived, so further pages are still requested with the earlier timestamp.
		String updateTime = parse.popString("updateTime");
		ArrayList<Object> uuidList = parse.parseList("followList",
				new IParseObject() {
					@Override
					public Object parseObject(PParse parse) {
						AttentiomModel fm = new AttentiomModel();
						fm.parseData(parse);
						// _id is taken from the server's fdUuId after parsing, so
						// syncUpdateDatabase keys each cached row on the server id.
						fm._id = fm.fdUuId;
						CacheManager.getInstance().syncUpdateDatabase(
								CacheManager.getInstance()
										.getWritableDatabase(), parse, fm);
						return fm;
					}
				});
		// With reqPageCount 20, a full page of 20 keeps the old timestamp, while 7 entries, a null
		// list, or no packData call (count 0) saves it.
		if (uuidList == null || reqPageCount <= 0
				|| uuidList.size() < reqPageCount) {
			SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
			tm.fdTableName = syncTableName;
			tm.updateTime = updateTime;
			CacheManager.getInstance().saveSyncUpdateTime(
					CacheManager.getInstance().getGlobalWritableDatabase(), tm);
		}

		return uuidList;
	}

}
