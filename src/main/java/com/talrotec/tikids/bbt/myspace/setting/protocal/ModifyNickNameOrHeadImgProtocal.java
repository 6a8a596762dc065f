/*
 * Sends an edited user bean and a token to updateTUser.action and reads back only the rtnCode
 * status. packData expects a HashMap holding "tempUserBean" and "token"; with any other argument
 * it pushes no fields.
 */
package com.talrotec.tikids.bbt.myspace.setting.protocal;

import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.UuidAppProtocal;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;

import java.util.HashMap;

public class ModifyNickNameOrHeadImgProtocal extends UuidAppProtocal {

	private MyInfoBean tempUserBean;
	
	@Override
	public String getUrl() {
		return CacheManagerApp.URL_IBBS + "updateTUser.action";
	}

	@Override
	public int getPID() {
		return 0;
	}

	@Override
	public String packData(Object obj) {
		
		if(obj instanceof HashMap){  
			
			HashMap<String,Object> map = (HashMap<String, Object>) obj;
			
			this.tempUserBean = (MyInfoBean) map.get("tempUserBean");  
			// Throws NullPointerException if the map has no tempUserBean entry.
			this.tempUserBean.pack(pack);
			
			String token = (String)map.get("token");
			pack.pushStr("token", token);
		}  
		
		return pack.getData();
	}

	/**
	 * 返回更新状态
	 */
	@Override
	public Object parseData() {
		
		return parse.popInt("rtnCode");
	}

}
