/*
 * Sends a mobile number under protocol id 0x7014 and reads the found user's id, image path,
 * nickname and type into a new SouSuoModel.
 */
package com.talrotec.tikids.bbt.myspace.protocal;

import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.myspace.bean.SouSuoModel;

import java.util.HashMap;

/**
 * 搜搜处当前用户
 */
public class SuoSouProtocal extends AppProtocal {
	String mobile = "";

	@Override
	public int getPID() {
		return 0x7014;
	}

	@Override
	public String packData(Object aReqParam) {
		// Without a HashMap, nothing is pushed and the pack data is returned as it is.
		if (aReqParam instanceof HashMap) {
			HashMap map = (HashMap) aReqParam;
			mobile = (String) map.get("mobile");
			pack.pushStr("mobile", mobile);
		}
		return pack.getData();
	}

	@Override
	public Object parseData() {
		SouSuoModel ss=new SouSuoModel();
		ss.userId= parse.popString("userId");
		ss.imagePath= parse.popString("imagePath");
		ss.nickname= parse.popString("nickname");
		ss.type= parse.popString("type");
		return ss;
		
	}

}
