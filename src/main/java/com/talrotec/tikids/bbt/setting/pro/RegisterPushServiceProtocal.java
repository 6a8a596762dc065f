/*
 * Packs a push registration under PID 0x9001. The single string argument is sent as both fdUserId
 * and fdDeviceId, and the reply yields null.
 */
package com.talrotec.tikids.bbt.setting.pro;

import com.talrotec.tikids.bbt.AppProtocal;

public class RegisterPushServiceProtocal extends AppProtocal {

	private String fdUserId;
	

	@Override
	public int getPID() {
		return 0x9001;
	}

	@Override
	public String packData(Object obj) {
		fdUserId = (String) obj;
		pack.pushStr("fdUserId", fdUserId);
		pack.pushStr("fdDeviceId", fdUserId);
		return pack.getData();
	}

	@Override
	public Object parseData() {
		
		return null;
	}

}
