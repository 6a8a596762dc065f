/*
 * Requests older articles of one type. packData sends the type and the publish date of the oldest
 * shown row. parseData stores each returned article in the database and returns the parsed list.
 */
package com.talrotec.tikids.bbt.childcare.protocal;

import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.YuErAppProtocal;
import com.talrotec.tikids.bbt.childcare.bean.YuErModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取更多数据
 *
 */
public class GetMoreProtocal extends YuErAppProtocal {

	 String fdType = "";
	 String fdUpdateTime = "";
	 private YuErModel ym;
	@Override
	public int getPID() {
		return 0x1002;
	}

	@Override
	public String packData(Object data) {
		// Data that is not a HashMap sends a pack with no fields.
		if(data instanceof HashMap){
			HashMap map = (HashMap) data;
			fdType = ((String) map.get("fdType"));
			pack.pushStr("fdType", fdType);
 
			fdUpdateTime = ((String) map.get("fdUpdateTime"));
			pack.pushStr("fdUpdateTime", fdUpdateTime);
			
		}
		
		return pack.getData();
	}

	@Override
	public Object parseData() {
        ArrayList yuerList =	parse.parseList("informationList", new IParseObject() {
			
			@Override
			public Object parseObject(PParse parse) {
				ym = new YuErModel();
				ym.parseData(parse);
				// Each item is synced and saved as it is parsed, so callers can reload from the
				// database instead of using the returned list.
				CacheManager.getInstance().syncUpdateDatabase(CacheManager.getInstance().getGlobalWritableDatabase(), parse, ym);
				ym.saveToDB(CacheManager.getInstance().getGlobalWritableDatabase());
				return ym;
			}					});
		return yuerList;
	}

}
