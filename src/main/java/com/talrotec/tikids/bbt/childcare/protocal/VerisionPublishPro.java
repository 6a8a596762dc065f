/*
 * Sends version details and reads back two strings. packData pushes translation, version and
 * versionNo from a HashMap, and parseData returns a map holding url and remark.
 */
package com.talrotec.tikids.bbt.childcare.protocal;

import com.talrotec.tikids.bbt.AppBbtmProtocal;

import java.util.HashMap;

/**
 * 获取版本发布信息
 * 
 */
public class VerisionPublishPro extends AppBbtmProtocal {
	String translation = "";
	String version = "";
	String versionNo = "";

	@Override
	public int getPID() {
		return 0x3013;
	}

	@Override
	public String packData(Object data) {
		// Without a HashMap nothing is pushed, and the three fields keep their empty defaults.
		if (data instanceof HashMap) {
			HashMap map = (HashMap) data;
			translation = ((String) map.get("translation"));
			pack.pushStr("translation", translation);

			version = ((String) map.get("version"));
			pack.pushStr("version", version);

			versionNo = ((String) map.get("versionNo"));
			pack.pushStr("versionNo", versionNo);

		}

		return pack.getData();
	}

	@Override
	public Object parseData() {
		HashMap map = new HashMap();
		String url = parse.popString("url");
		String remark = parse.popString("remark");
		map.put("url", url);
		map.put("remark", remark);
		return map;
	}

}
