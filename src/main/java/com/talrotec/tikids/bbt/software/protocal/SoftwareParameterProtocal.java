/*
 * Incrementally syncs software parameters with protocol id 12304. packData sends the last update
 * time stored for the parameter table. parseData stores the server's new update time, then parses
 * beanList and syncs each SoftwareParameterBean into the database.
 */
package com.talrotec.tikids.bbt.software.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppBbtmProtocal;
import com.talrotec.tikids.bbt.software.bean.SoftwareParameterBean;

import java.util.ArrayList;

public class SoftwareParameterProtocal extends AppBbtmProtocal {

	@Override
	public int getPID() {
		return 12304;
	}

	/**
	 * Computed once per instance from a bean's table name, and used as the key under which the
	 * sync timestamp is read and saved.
	 */
	String syncTableName = new SoftwareParameterBean().getTableName();

	@Override
	public String packData(Object obj) {
		String sync = CacheManager.getInstance().getSyncUpdateTime(
				CacheManager.getInstance().getReadableDatabase(), syncTableName);
		pack.pushStr("updateTime", sync);
		return pack.getData();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object parseData() {
		// The new timestamp is saved before the list is parsed, so it is already stored if parsing
		// the items fails.
		String sync = parse.popString("updateTime");
		SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
		tm.fdTableName = syncTableName;
		tm.updateTime = sync;
		CacheManager.getInstance().saveSyncUpdateTime(CacheManager.getInstance().getWritableDatabase(), tm);
		
		ArrayList<SoftwareParameterBean> softParam = parse.parseList(
				"beanList", new IParseObject() {

					@Override
					public Object parseObject(PParse parse) {
						SoftwareParameterBean softBean = new SoftwareParameterBean();
						softBean.parseData(parse);
						// Keys each stored parameter by its server fdid, so a resent item updates
						// its existing row.
						softBean._id = softBean.fdid;
						CacheManager.getInstance()
								.syncUpdateDatabase(
										CacheManager.getInstance()
												.getWritableDatabase(),
										parse, softBean);
						return softBean;
					}
				});
		return softParam;
	}

}
