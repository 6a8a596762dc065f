/*
 * Requests older moments by sending only the caller's "lastTime" value. The response is parsed
 * through the parent's shared list parser. Unlike the parent, it neither sends nor saves a sync
 * update time.
 */
package com.talrotec.tikids.bbt.myBaby.splendidMoments.protocal;

import java.util.ArrayList;
import java.util.HashMap;

public class SplendidMomentsHistoryProtocal extends SplendidMomentsProtocal {

	@Override
	public int getPID() {
		return 24612;
	}

	HashMap<String, String> cacheMonth = new HashMap<String, String>();

	@Override
	public String packData(Object obj) {
		// A non-map argument packs no fields and sends an empty request body.
		if (obj instanceof HashMap<?, ?>) {
			HashMap<String, String> map = (HashMap<String, String>) obj;
			String lastTime = map.get("lastTime");
			pack.pushStr("lastTime", lastTime);
		}
		return pack.getData();
	}

	@Override
	public Object parseData() {
		ArrayList momentList = selfParseData();
		return momentList;
	}

}
