/*
 * Fetches one date's meal records with protocol ID 24581. packData sends the date and the sync
 * time stored for MenuBean's table. parseData stores the returned sync time, deletes that date's
 * stored meals, then saves each entry of "recipeList" keyed by its fdUuId. parseData uses the
 * mealDate that packData set on the same instance, so packData must run first.
 */
package com.talrotec.tikids.bbt.myBaby.menu.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.myBaby.menu.bean.MenuBean;

import java.util.ArrayList;

public class MenuProtocal extends AppProtocal {

	@Override
	public int getPID() {
		return 24581;
	}
	
	String syncTableName = new MenuBean().getTableName();
	String mealDate;

	@Override
	public String packData(Object obj) {
		// obj must be the date String. It is kept in this field for the delete in parseData.
		mealDate = (String) obj;
		pack.pushStr("mealDate", mealDate);
		String updateTime = com.framework.utils.CacheManager.getInstance().getSyncUpdateTime(
				com.framework.utils.CacheManager.getInstance().getReadableDatabase(), syncTableName);
		pack.pushStr("updateTime", updateTime);
		return pack.getData();
	}

	@Override
	public Object parseData() {
		
		String updateTime = parse.popString("updateTime");
		SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
		tm.fdTableName = syncTableName;
		tm.updateTime = updateTime;
		// The new sync time is saved before any record is parsed.
		com.framework.utils.CacheManager.getInstance().saveSyncUpdateTime(
				com.framework.utils.CacheManager.getInstance().getWritableDatabase(), tm);
	
		// Clears the date first, so meals the server no longer returns disappear.
		new MenuBean().deleteByWhereClause(CacheManager.getInstance().getWritableDatabase(), "mealDate = ?", new String[] { mealDate});
		ArrayList recipeList = parse.parseList("recipeList", new IParseObject() {
			public Object parseObject(PParse parse) {
				MenuBean menuBean = new MenuBean();
				menuBean.parseData(parse);
				// The server uuid becomes the stored key.
				menuBean._id = menuBean.fdUuId;
				menuBean.saveToDB(CacheManager.getInstance().getWritableDatabase());
				return menuBean;
			}
		});
		return recipeList;
	}

}
