/*
 * Requests pending pushed messages for a user and parses the reply's "result" list into
 * PullMessageBean objects. Unlike the promotion protocols, it writes nothing to the local
 * database.
 */
package com.talrotec.tikids.bbt.pullMessage.protocal;

import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.pullMessage.bean.PullMessageBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 推送消息获取
 *         
 */
public class PullMessageProtocal extends AppProtocal{
	

	@Override
	public int getPID() {
		return 0x9002;
	}

	@Override
	public String packData(Object obj) {
		// With any argument other than a HashMap, no fields are pushed and the packed data is
		// returned as it stands.
		if(obj instanceof HashMap<?, ?>){
			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>)obj;
			// A missing key yields null from map.get, and that null is what pushStr receives.
			pack.pushStr("fdUserId", map.get("fdUserId"));
			pack.pushStr("fdCanSend", map.get("fdCanSend"));
		}
		return pack.getData();
	}

	
	@Override
	public Object parseData() {
		// Returns the list of beans as built from "result" and does nothing further with them.
		ArrayList pullMessageBeanList = parse.parseList("result", new IParseObject() {
			@Override
			public Object parseObject(PParse parse) {
			
				PullMessageBean pullMessageBean = new PullMessageBean();
				pullMessageBean.parseData(parse);
			
				
				return pullMessageBean;
			}
		});

		return pullMessageBeanList;
	}
}
