/*
 * Requests week menus with protocol ID 24611, sending the "updateTime" taken from the caller's
 * map. It parses the JSON string "result" into MenuListBeans, rebuilds each week's stored day rows
 * and saves the week. Unlike NewMenuProtocal, it saves no sync timestamp and leaves bean.id unset.
 */
package com.talrotec.tikids.bbt.myBaby.menu.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.myBaby.menu.bean.MenuListBean;
import com.talrotec.tikids.bbt.myBaby.menu.bean.SubMenuBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuHistoryProtocal extends AppProtocal {

	@Override
	public int getPID() {
		return 24611;
	}
	
	String syncTableName = new MenuListBean().getTableName();
	String mealDate;

	@Override
	public String packData(Object obj) {
		// obj must be a HashMap; a missing "updateTime" key sends null.
		HashMap<String, String> map = (HashMap<String, String>) obj;
		pack.pushStr("updateTime", map.get("updateTime"));
		return pack.getData();
	}

	@Override
	public Object parseData() {
		List<MenuListBean> menuBeanList = new ArrayList<MenuListBean>();

		// Stored on every week bean parsed below.
		String beanUpdateTime = parse.popString("updateTime");
		String resultJson = parse.popString("result");

		try {
			// A JSONException ends parsing. Weeks already saved stay saved, and only they are
			// returned. A week that fails part way has lost its old day rows and keeps only the
			// days saved before the error.
			JSONArray result = new JSONArray(resultJson);
			for (int i = 0; i < result.length(); i++) {
				MenuListBean bean = new MenuListBean();
				JSONObject subItem = (JSONObject) result.get(i);
				String title = subItem.getString("title");
				String monday = subItem.getString("monday");
				// The monday string is the week's key and the parentId of its days.
				bean._id = monday;
				bean.monday = monday;
				bean.updateTime = beanUpdateTime;
				bean.title = title;
				JSONArray weekArr = subItem.getJSONArray("weekArr");
				// Old day rows are deleted first, so days the server no longer sends disappear.
				new SubMenuBean().deleteByWhereClause(CacheManager.getInstance().getWritableDatabase(), "parentId=?",
						new String[] { bean._id });
				for (int j = 0; j < weekArr.length(); j++) {
					JSONObject subWeekItem = (JSONObject) weekArr.get(j);
					SubMenuBean subBean = new SubMenuBean();
					subBean.uuid = subWeekItem.getString("uuid");
					// The server uuid is the day's key.
					subBean._id = subBean.uuid;
					subBean.parentId = monday;
					subBean.week = subWeekItem.getInt("week");
					subBean.date = subWeekItem.getString("date");
					subBean.zaocanContent = subWeekItem.getString("zaocanContent");
					subBean.zaojiacanContent = subWeekItem.getString("zaojiacanContent");
					subBean.wucanContent = subWeekItem.getString("wucanContent");
					subBean.wujiacanContent = subWeekItem.getString("wujiacanContent");
					subBean.wancanContent = subWeekItem.getString("wancanContent");
					subBean.fdUpdateDate = subWeekItem.getString("fdUpdateDate");
					subBean.saveToDB(CacheManager.getInstance().getWritableDatabase());
				}
				bean.saveToDB(CacheManager.getInstance().getWritableDatabase());
				menuBeanList.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return menuBeanList;
	
	}
}
