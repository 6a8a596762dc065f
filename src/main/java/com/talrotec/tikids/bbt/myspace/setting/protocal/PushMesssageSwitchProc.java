/*
 * Sends a user's push-message permission flag under protocol id 0x9004, taking fdUserId and
 * fdCanSendFlg from a HashMap. parseData returns null, so callers get no reply content.
 */
package com.talrotec.tikids.bbt.myspace.setting.protocal;

import com.talrotec.tikids.bbt.AppProtocal;

import java.util.HashMap;

public class PushMesssageSwitchProc extends AppProtocal {

	@Override
	public int getPID() {
		return 0x9004;  
	}

	@Override
	public String packData(Object obj) {
		
		if(obj instanceof HashMap){  
			
			HashMap<String,Object> map = (HashMap<String, Object>) obj;
			
			String fdUserId = (String) map.get("fdUserId");
			// followId holds the fdCanSendFlg value.
			String followId = (String) map.get("fdCanSendFlg");
			
	       	pack.pushStr("fdUserId", fdUserId);
			pack.pushStr("fdCanSendFlg", followId);
		}
		
		return pack.getData();
	}

	@Override
	public Object parseData() {
		return null;
	}

}
