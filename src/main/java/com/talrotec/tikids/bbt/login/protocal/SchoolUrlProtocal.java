/*
 * Sends a user's uuid and token and parses a list of entries, each with a URL, VIP name, VIP power
 * and integral. The result map holds rtnCode, msg and that list, while the dates of each entry go
 * into static fields.
 */
package com.talrotec.tikids.bbt.login.protocal;

import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.talrotec.tikids.bbt.AppBbtmProtocal;
import com.talrotec.tikids.bbt.login.bean.User;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SchoolUrlProtocal extends AppBbtmProtocal {

	@Override
	public int getPID() {
		return 12296;
	}

	@Override
	public String packData(Object obj) {
		User u =  (User) obj;
		pack.pushStr("uuid", u.uuid);
		pack.pushStr("token", u.token);
		return pack.getData();
	}

	@Override
	public Object parseData() {
		// The list is parsed before rtnCode and msg, and its entries are placed in the result map
		// under "beanList".
		ArrayList parseList = parse.parseList("beanList", new IParseObject() {
			
			public Object parseObject(PParse parse) {
				Map<String,Object> mapparse = new HashMap<String,Object>();
				String url =  parse.popString("url");
				String integral =  parse.popString("integral");
				String vipName = parse.popString("vipName");
				String vipPower = parse.popString("vipPower");
				String actionDate = parse.popString("actionDate");
				String endDate = parse.popString("endDate");
				// The dates go into static fields for every entry, so with several entries the
				// last one's dates remain.
				CacheManagerApp.ACTION_DATE = actionDate;
				CacheManagerApp.END_DATE = endDate;
				mapparse.put("url", url);
				mapparse.put("vipName", vipName);
				mapparse.put("vipPower", vipPower);
				mapparse.put("integral", integral);
				return mapparse;
			}
		});
		
		Map<String,Object> map = new HashMap<String, Object>();
		int rtnCode =parse.popInt("rtnCode");
		String msg  = parse.popString("msg");
		
		map.put("rtnCode", rtnCode);
		map.put("msg", msg);
		map.put("beanList", parseList);
		return map;
	}

}
