/*
 * Sends a mobile number under request ID 32769 and returns the reply's rtnCode as a string,
 * leaving the rest to the caller.
 */
package com.talrotec.tikids.bbt.login.protocal;

import com.talrotec.tikids.bbt.AppBbtmProtocal;

public class GetAuthCodeProtocal extends AppBbtmProtocal{

	@Override
	public int getPID() {
		return 32769;
	}

	@Override
	public String packData(Object data) {
		String mobile = (String) data;
		pack.pushStr("mobile", mobile);
		return pack.getData();
	}

	@Override
	public Object parseData() {
		String rtnCode = parse.popString("rtnCode");
		return rtnCode;
	}

}
