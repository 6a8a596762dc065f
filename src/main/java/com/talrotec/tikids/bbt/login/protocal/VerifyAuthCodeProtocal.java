/*
 * Sends a mobile number and a validation code, and returns a map of rtnCode plus the testname and
 * testpwd fields from the reply.
 */
package com.talrotec.tikids.bbt.login.protocal;

import com.talrotec.tikids.bbt.AppBbtmProtocal;

import java.util.HashMap;
import java.util.Map;

public class VerifyAuthCodeProtocal extends AppBbtmProtocal{

	@Override
	public int getPID() {
		return 32770;
	}

	@Override
	public String packData(Object data) {
		// The caller passes a map with "mobile" and "validate" keys; a missing key sends null.
		Map<String,String> map = (Map<String, String>) data;
		pack.pushStr("mobile", map.get("mobile"));
		pack.pushStr("validate", map.get("validate"));
		return pack.getData();
	}

	@Override
	public Object parseData() {
		Map<String,Object> map = new HashMap<String, Object>();
		int rtnCode =parse.popInt("rtnCode");
		String testname = parse.popString("testname");
		String testpwd = parse.popString("testpwd");
		map.put("rtnCode", rtnCode);
		map.put("testname", testname);
		map.put("testpwd", testpwd);
		return map;
	}

}
