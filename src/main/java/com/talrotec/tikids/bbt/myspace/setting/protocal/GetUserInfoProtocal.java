/*
 * Fetches one user's profile from the getUserByUuid.action endpoint. packData sends the token it
 * is given, and parseData reads rtnCode and then a MyInfoBean from the reply, returning both in a
 * map keyed "rtnCode" and "tempUserBean".
 */
package com.talrotec.tikids.bbt.myspace.setting.protocal;

import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.UuidAppProtocal;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;

import java.util.HashMap;
import java.util.Map;

public class GetUserInfoProtocal extends UuidAppProtocal {

	@Override
	public String getUrl() {
		return CacheManagerApp.URL_IBBS + "getUserByUuid.action";
	}

	@Override
	public int getPID() {
		return -1;
	}

	@Override
	public String packData(Object obj) {
		
		// The cast throws ClassCastException unless the caller passes a String token.
		String token = (String)obj;
		pack.pushStr("token", token);
		
		return pack.getData();
	}

	@Override
	public Object parseData() {
		
		Map<String,Object> dataMap = new HashMap<String,Object>();
		
		int rtnCode = parse.popInt("rtnCode");
		
		MyInfoBean tempUserBean = new MyInfoBean();
		tempUserBean = tempUserBean.pars(parse, tempUserBean);
		
		dataMap.put("rtnCode", rtnCode);
		dataMap.put("tempUserBean", tempUserBean);
		
		return dataMap;
	}

}
