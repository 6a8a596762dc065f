/*
 * Feedback request under PID 12308: packData copies translation, uuid and content from a HashMap
 * into the packet in that order. parseData returns a map holding only the integer rtnCode, which
 * YiJianFanKui compares with 1. Non-HashMap input sends an empty packet.
 */
package com.talrotec.tikids.bbt.setting.pro;

import com.talrotec.tikids.bbt.AppBbtmProtocal;

import java.util.HashMap;

public class YijianPro extends AppBbtmProtocal {
	String translation = "";
	String uuid = "";
	String content = "";
	@Override
	public int getPID() {
		return 12308;
	}
	
	@Override
	public String packData(Object obj) {
		if (obj instanceof HashMap) {
			HashMap params = (HashMap) obj;
			translation = (String) params.get("translation");
			pack.pushStr("translation", translation);
			uuid = (String) params.get("uuid");
			pack.pushStr("uuid", uuid);
			content = (String) params.get("content");
			pack.pushStr("content", content);
		}
		return pack.getData();
	}
	
	@Override
	public Object parseData() {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("rtnCode", parse.popInt("rtnCode"));
		return result;
	}
}
