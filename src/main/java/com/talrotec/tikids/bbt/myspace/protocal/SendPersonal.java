/*
 * Builds the request for sending a one-to-one message under protocol id 0x7013 and reads the
 * reply. packData copies the receiver id, content and anonymity flag from a HashMap into the
 * inherited pack, and keeps the passed bean for getLetterBean. parseData then fills the map field
 * with the message id, group id and receiver state, which getResult returns.
 */
package com.talrotec.tikids.bbt.myspace.protocal;

import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.myspace.bean.PersonalDetailModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 发布单聊
 */
public class SendPersonal extends AppProtocal {
	public static final String MAGID = "messageId";  // 新增单聊ID
	public static final String GROUPID = "letterGroupId"; // 新增群聊ID
	public static final String RECEVICESTATE = "receiverState";  // 接收者状态
	String receiverId = ""; // 接收者ID
	String content = ""; // 发布给用户的内容
	int isAnonymity = 0; // 是否匿名状态
	PersonalDetailModel bean = null;
	
	Map<String,String> map=new HashMap<String, String>();
	
	@Override
	public int getPID() {
		return 0x7013;
	}

	@Override
	public String packData(Object aReqParam) {
		// Any other parameter type pushes nothing, and only the current pack data is returned.
		if (aReqParam instanceof HashMap) {
			HashMap map = (HashMap) aReqParam;
			receiverId = (String) map.get("receiverId");
			pack.pushStr("receiverId", receiverId);
			
			content = (String) map.get("content");
			pack.pushStr("content", content);
			
			// The value must be an Integer, because a missing key fails when it is unboxed to int.
			isAnonymity = (Integer) map.get("isAnonymity");
			bean = (PersonalDetailModel) map.get("bean");
			pack.pushInt("isAnonymity", isAnonymity);
		}
		return pack.getData();
	}

	@Override
	public Object parseData() {
		HashMap mapss=new HashMap();
		int rtnCode = parse.popInt("rtnCode");
		String msg=parse.popString("msg");
		
		// The state is read as an int and turned into text so it fits the String-valued map.
		String state= parse.popInt("state")+"";
		mapss.put("rtnCode", rtnCode);
		mapss.put("msg", msg);
		
		map.put(MAGID, parse.popString(MAGID));
		map.put(GROUPID, parse.popString(GROUPID));
		map.put(RECEVICESTATE, state);
		return map;
		
	}
	
	public PersonalDetailModel getLetterBean(){
		return this.bean;
	}
	
	public Map getResult(){
		return this.map;
	}
	
	public void setMap(Map map){
		this.map=map;
	}
	
	public void setBean(PersonalDetailModel bean){
		this.bean=bean;
	}

}
