/*
 * Requests more promotion items for the current school, with the caller supplying the operation
 * type and date in a HashMap. Each returned item is parsed, given its _id from Id and written to
 * the local database, as in the list request. Unlike that request, it stores no sync time
 * afterwards.
 */
package com.talrotec.tikids.bbt.promote.protocal;

import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppBbtmProtocal;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.bean.SplendidMomentsBean;
import com.talrotec.tikids.bbt.promote.bean.PromoteBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 更新推广列表
 *
 */
public class PromoteMoreProtocal extends AppBbtmProtocal {

	String syncTableName = new SplendidMomentsBean().getTableName();
	/**
	 * Public key names that callers use to fill the HashMap passed to packData;
	 * PromoteListProtocal also uses SCHOOLID.
	 */
	public static String SCHOOLID = "schoolId";
	public static String OPERTYPE = "operateType";
	public static String OPERDATE = "operateDate";

	@Override
	public int getPID() {
		return 0x9003;
	}

	@Override
	public String packData(Object obj) {
		// Any argument other than a HashMap fails this cast, so callers must pass a HashMap.
		HashMap map = (HashMap) obj;
		pack.pushStr(SCHOOLID, CacheManagerApp.SCHOOLE_ID);
		// The date supplied under "operateDate" is sent under the "updateTime" key.
		pack.pushStr("updateTime", (String) map.get(OPERDATE));
		pack.pushStr(OPERTYPE, (String) map.get(OPERTYPE));
		return pack.getData();
	}

	@Override
	public Object parseData() {
		ArrayList beanList = parse.parseList("dataList", new IParseObject() {
			@Override
			public Object parseObject(PParse parse) {
				PromoteBean bean = new PromoteBean();
				bean.parseData(parse);
				bean._id = bean.Id;
				CacheManager.getInstance().syncUpdateDatabase(CacheManager.getInstance().getWritableDatabase(), parse, bean);
				return bean;
			}
		});
		return beanList;
	}

}
