/*
 * Submits a MyQuestionModel under request id 0x2001 and caches the question list in the reply.
 * packData sends an empty updateTime, followed by whatever fields the model packs itself.
 * parseData records the reply's updateTime for MyQuestionModel's table. It then parses each
 * "questionList" entry and writes it together with an extra map holding clic set to 0.
 */
package com.talrotec.tikids.bbt.expertquestion.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.YuErAppProtocal;
import com.talrotec.tikids.bbt.expertquestion.bean.MyQuestionModel;

import java.util.ArrayList;
import java.util.HashMap;

public class MyQuestionProtocal extends YuErAppProtocal {
   String syncTableName;
   
	public MyQuestionProtocal() {
		MyQuestionModel user = new MyQuestionModel();
		syncTableName = user.getTableName();
		
	}
	
	@Override
	public int getPID() {
		return 0x2001;
	}

	@Override
	public String packData(Object obj) {
		CacheManager.getInstance().getSyncUpdateTime(
				CacheManager.getInstance().getGlobalReadableDatabase(),
				this.syncTableName);
		
		pack.pushStr("updateTime", "");
		// obj must be a MyQuestionModel; anything else throws ClassCastException.
		MyQuestionModel my = (MyQuestionModel)obj;
		my.packData(pack);
		return pack.getData();
	}

	@Override
	public Object parseData() {
		String updateTime = parse.popString("updateTime");
		SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
		tm.fdTableName = this.syncTableName;
		tm.updateTime = updateTime;
		CacheManager.getInstance().saveSyncUpdateTime(
				CacheManager.getInstance().getGlobalWritableDatabase(), tm);
		// The key is lower-case "questionList", unlike the "QuestionList" read by the 0x2006
		// protocols.
		ArrayList<MyQuestionModel> myquestionList = parse.parseList("questionList",
				new IParseObject() {
					@Override
					public Object parseObject(PParse parse) {
						MyQuestionModel my = new MyQuestionModel();
						// A fresh map is built for each item and passed as the extra argument of
						// syncUpdateDatabase. Here _id is not copied from fdId.
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("clic", 0);
						my.parseData(parse);
						CacheManager.getInstance().syncUpdateDatabase(
								CacheManager.getInstance().getWritableDatabase(),
								parse, my,map);
						return my;
					}
				});

		return myquestionList;
	}

}
