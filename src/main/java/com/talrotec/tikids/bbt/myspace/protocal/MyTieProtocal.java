/*
 * Requests a page of topics and caches each one; packData sends the page fields and the sync
 * timestamp stored for TieZiListModel's table. parseData saves the new timestamp first and then
 * parses topicList, storing each topic under its fdUuId.
 */
package com.talrotec.tikids.bbt.myspace.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.myspace.bean.TieZiListModel;

import java.util.ArrayList;
import java.util.HashMap;

public class MyTieProtocal extends AppProtocal {

	String syncTableName = new TieZiListModel().getTableName();
	int reqPageNo = 0;
	int reqPageCount = 0;

	@Override
	public int getPID() {

		return 28679;
	}

	@Override
	public String packData(Object data) {

		if (data instanceof HashMap) {
			@SuppressWarnings("unchecked")
			HashMap<Object, Object> tmap = (HashMap<Object, Object>) data;
			// Both page values are unboxed from Integer, so the map must contain both keys or a
			// NullPointerException is thrown.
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

	@Override
	public Object parseData() {

		// The timestamp is saved before the list is parsed, on every response, so it is already
		// stored if parsing a topic later throws.
		String updateTime = parse.popString("updateTime");
		SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
		tm.fdTableName = syncTableName;
		tm.updateTime = updateTime;
		CacheManager.getInstance().saveSyncUpdateTime(
				CacheManager.getInstance().getGlobalWritableDatabase(), tm);
		ArrayList<Object> tieziList = parse.parseList("topicList",
				new IParseObject() {

					@Override
					public Object parseObject(PParse parse) {
						TieZiListModel tzl = new TieZiListModel();
						tzl.parseData(parse);
						// The cache key comes from the server's fdUuId, so a topic that arrives
						// again updates its existing row.
						tzl._id = tzl.fdUuId;
						CacheManager.getInstance().syncUpdateDatabase(
								CacheManager.getInstance().getWritableDatabase(), parse,
								tzl);
						return tzl;
					}
				});
		return tieziList;
	}
	

}
