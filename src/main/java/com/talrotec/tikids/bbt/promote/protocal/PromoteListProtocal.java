/*
 * Requests the promotion list for the current school, sending the last stored sync time so the
 * server can answer from that point. Each item in "dataList" becomes a PromoteBean, gets its _id
 * from Id and is written to the local database as it is parsed. After the list is parsed, the
 * response's "updateTime" is saved under PromoteBean's table name. The next packData call sends
 * that saved time.
 */
package com.talrotec.tikids.bbt.promote.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppBbtmProtocal;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.bean.SplendidMomentsBean;
import com.talrotec.tikids.bbt.promote.bean.PromoteBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;

import java.util.ArrayList;

/**
 * 获取推广列表
 *
 */
public class PromoteListProtocal extends AppBbtmProtocal {

	/**
	 * The sync timestamp is stored under PromoteBean's table name.
	 */
	String syncTableName = new PromoteBean().getTableName();

	@Override
	public int getPID() {
		return 0x9002;
	}

	@Override
	public String packData(Object obj) {
		String updateTime = CacheManager.getInstance().getSyncUpdateTime(CacheManager.getInstance().getReadableDatabase(), syncTableName);
		// Reuses the school id key constant defined in PromoteMoreProtocal.
		pack.pushStr(PromoteMoreProtocal.SCHOOLID, CacheManagerApp.SCHOOLE_ID);
		pack.pushStr("updateTime", updateTime);
		return pack.getData();
	}

	@Override
	public Object parseData() {
		ArrayList beanList = parse.parseList("dataList", new IParseObject() {
			@Override
			public Object parseObject(PParse parse) {
				PromoteBean bean = new PromoteBean();
				bean.parseData(parse);
				// syncUpdateDatabase receives the bean after this line, so it sees _id already
				// set.
				bean._id = bean.Id;
				CacheManager.getInstance().syncUpdateDatabase(CacheManager.getInstance().getWritableDatabase(), parse, bean);
				return bean;
			}
		});
		String updateTime = parse.popString("updateTime");
		SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
		tm.fdTableName = syncTableName;
		tm.updateTime = updateTime;
		// The new sync time is stored only after every item has been parsed and saved.
		CacheManager.getInstance().saveSyncUpdateTime(CacheManager.getInstance().getWritableDatabase(), tm);
		return beanList;
	}

}
