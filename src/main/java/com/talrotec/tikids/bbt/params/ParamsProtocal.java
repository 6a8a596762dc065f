/*
 * Incrementally syncs ParamsBean rows. packData sends the last stored sync time for the bean's
 * table. parseData saves the server's new updateTime, then parses beanList and writes each item to
 * the global database. The table name is read once in the constructor, so both steps use the same
 * timestamp record.
 */
package com.talrotec.tikids.bbt.params;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.YuErAppProtocal;

import java.util.ArrayList;

public class ParamsProtocal extends YuErAppProtocal {
	
	String syncTableName;
	public ParamsProtocal() {
		syncTableName = new ParamsBean().getTableName();
	}

	@Override
	public int getPID() {
		return 0x3001;
	}

	@Override
	public String packData(Object obj) {
		String lastSycTime = CacheManager.getInstance()
				.getSyncUpdateTime(CacheManager.getInstance().getGlobalWritableDatabase(), syncTableName);
		pack.pushStr("updateTime", lastSycTime);
		return pack.getData();
	}

	@Override
	public Object parseData() {

		// 最后更新日期
		String lastUpdateTime = parse.popString("updateTime");

		// 保存或更新时间戳
		SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
		tm.fdTableName = syncTableName;
		tm.updateTime = lastUpdateTime;
		// The timestamp is saved before the list is parsed, so if item parsing throws, the next
		// request still sends the new updateTime.
		CacheManager.getInstance().saveSyncUpdateTime(CacheManager.getInstance().getGlobalWritableDatabase(), tm);

		// Each item is written to the database inside parseObject while it is parsed, so every
		// bean in the returned list has already been saved.
		ArrayList<ParamsBean> paramsList = (ArrayList<ParamsBean>) parse.parseList("beanList", new IParseObject() {

			@Override
			public Object parseObject(PParse parse) {
				ParamsBean param = new ParamsBean();
				param.parseData(parse);
				param._id = param.fdUuId;
				CacheManager.getInstance().syncUpdateDatabase(CacheManager.getInstance().getGlobalWritableDatabase(),
						parse, param);
				param.saveToDB(CacheManager.getInstance().getGlobalWritableDatabase());
				return param;
			}
			
		});
		
		return paramsList;
	}

}
