/*
 * Sends a video id string under protocol id 24625 and turns the reply's videoIdList into CcStatus
 * objects. Each object is saved to the local database as it is parsed, which is where the polling
 * service later reads it from.
 */
package com.talrotec.tikids.bbt.cc.protocal;

import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.cc.model.CcStatus;

import java.util.ArrayList;

/**
 * 处理cc视频状态 
 */
public class CcHandleStatusProtocal extends AppProtocal {
	
	public int getPID() {
		return 24625;
	}
	
	public String packData(Object obj) {
		String videoids = (String) obj;
		pack.pushStr("videoIds", videoids);
		return pack.getData();
	}
	
	public Object parseData() {
		// 解析视频对象列表数据
		ArrayList auquestionList = parse.parseList("videoIdList", new IParseObject() {
			public Object parseObject(PParse parse) {
				CcStatus auth = new CcStatus();
				auth.parseData(parse); // 解析数据

				// Uses the video id as the stored row's key.
				auth._id = auth.videoId;
				auth.saveToDB(CacheManager.getInstance().getWritableDatabase());
				return auth;
			}
		});
		return auquestionList;
	}

}
