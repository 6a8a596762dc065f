/*
 * Sends a password change to updatePassword.action. packData pushes token, old password and new
 * password, read from a HashMap under the same keys, and parseData returns the reply's rtnCode
 * boxed as an Integer. With a non-map argument no fields are pushed.
 */
package com.talrotec.tikids.bbt.myspace.setting.protocal;

import com.talrotec.tikids.bbt.UuidAppProtocal;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;

import java.util.HashMap;

public class ModifyPsaawordProtocal extends UuidAppProtocal {

	/**
	 * These keep the last values packed; parseData never reads them.
	 */
	String newpassword;
	String password;
	String token;
	
	@Override
	public String getUrl() {
		return CacheManagerApp.URL_IBBS + "updatePassword.action";
	}

	@Override
	public int getPID() {
		return 0;
	}

	@Override
	public String packData(Object obj) {
		
		if(obj instanceof HashMap){  
			
			HashMap<String,Object> map = (HashMap<String, Object>) obj;
			
			this.token = (String)map.get("token");
			pack.pushStr("token", token);
			
			this.password = (String)map.get("password");
			pack.pushStr("password", password);
			
			this.newpassword = (String) map.get("newpassword");
			pack.pushStr("newpassword", newpassword);
		}  
		
		return pack.getData();
	}

	@Override
	public Object parseData() {
		
		int rtnCode = parse.popInt("rtnCode");
		return rtnCode;
	}

}
