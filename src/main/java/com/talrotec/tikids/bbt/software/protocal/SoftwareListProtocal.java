/*
 * Requests a list of software entries with protocol id 12305. packData sends translation, plus
 * fdid and addTime when the map contains them, and remembers those two values. parseData reads
 * them, so packData must run first on the same instance. Each item in beanList becomes a
 * SoftwareBean that is synced into the local database.
 */
package com.talrotec.tikids.bbt.software.protocal;

import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppBbtmProtocal;
import com.talrotec.tikids.bbt.software.bean.SoftwareBean;

import java.util.ArrayList;
import java.util.HashMap;

public class SoftwareListProtocal extends AppBbtmProtocal {

	/**
	 * Set by packData and read by parseData to decide whether to clear cached rows.
	 */
	private String fdTypeId = null;
	private String addTime = null;

	@Override
	public int getPID() {
		return 12305;
	}

	@Override
	public String packData(Object obj) {
		if (obj instanceof HashMap<?, ?>) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> hashMap = (HashMap<String, String>) obj;
			pack.pushStr("translation", hashMap.get("translation"));
			// The fdid key is sent only when the map contains it.
			if (hashMap.containsKey("fdid")
					&& hashMap.containsKey("fdid")) {
				fdTypeId = hashMap.get("fdid");
				pack.pushStr("fdid", fdTypeId);
			}
			if (hashMap.containsKey("addTime")) {
				pack.pushStr("addTime", hashMap.get("addTime"));
				addTime = hashMap.get("addTime");
			}
		}
		return pack.getData();
	}

	@Override
	public Object parseData() {
		// When no addTime was sent, all stored rows whose type equals the requested fdid are
		// deleted before the new items are synced.
		if (addTime == null) {
			new SoftwareBean().deleteByWhereClause(CacheManager
					.getInstance().getWritableDatabase(), "type=?",
					new String[] { fdTypeId });
		}
		ArrayList<SoftwareBean> softwareDetailsList = parse.parseList(
				"beanList", new IParseObject() {

					@Override
					public Object parseObject(PParse parse) {
						SoftwareBean softBean = new SoftwareBean();
						softBean.parseData(parse);
						// Uses the server fdid as the local primary key, so syncing updates the
						// existing row instead of adding a duplicate.
						softBean._id = softBean.fdid;
						CacheManager.getInstance()
								.syncUpdateDatabase(
										CacheManager.getInstance()
												.getWritableDatabase(),
										parse, softBean);
						return softBean;
					}
				});
		return softwareDetailsList;
	}
}
