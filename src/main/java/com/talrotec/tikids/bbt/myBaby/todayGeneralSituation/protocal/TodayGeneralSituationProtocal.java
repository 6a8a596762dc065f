/*
 * Builds the request for daily summaries and turns the response into beans. packData writes the
 * user id and a fixed multi flag, and adds the date only when it is not blank. parseData walks the
 * result list and fills each day bean from its fields. It copies the nested situations array entry
 * by entry, saves each bean to the cache database, and returns all beans in response order.
 */
package com.talrotec.tikids.bbt.myBaby.todayGeneralSituation.protocal;

import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.myBaby.todayGeneralSituation.bean.TodayGeneralSituationBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayGeneralSituationProtocal extends AppProtocal {
	@Override
	public int getPID() {
		return 24585;
	}
	
	@Override
	public String packData(Object obj) {
		if(obj instanceof HashMap){
			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>)obj;
			pack.pushStr("fdUserId", map.get("fdUserId"));
			pack.pushStr("multi", "true");
			String fdCurrentDate = map.get("currentDate");
			if(StringUtils.isNotBlank(fdCurrentDate)){
				pack.pushStr("fdCurrentDate", fdCurrentDate);
			}
		}
		return pack.getData();
	}
	
	@Override
	public Object parseData() {
		final ArrayList<TodayGeneralSituationBean> beans = new ArrayList<TodayGeneralSituationBean>();
		parse.parseList("result", new IParseObject() {

			@Override
			public Object parseObject(PParse parse) {
				TodayGeneralSituationBean todayGeneralSituationBean = new TodayGeneralSituationBean();
				todayGeneralSituationBean.parseData(parse);
				// The day's date becomes its _id, which is the key the adapter's row map uses, so
				// days that share a date share a key.
				todayGeneralSituationBean._id = todayGeneralSituationBean.currentDate;
				JSONArray jArray = parse.popObject("situations");
				if (jArray != null) {
					ArrayList<TodayGeneralSituationBean> list = new ArrayList<TodayGeneralSituationBean>();
					TodayGeneralSituationBean bean = null;
					// getString throws when a field is missing; the exception is only printed, and
					// the entry is still added with whatever fields were set before the failure.
					for (int i = 0; i < jArray.length(); i++) {
						try {
							JSONObject jObj = jArray.getJSONObject(i);
							bean = new TodayGeneralSituationBean();
							bean.teacherMessage = jObj.getString("teacherMessage");
							bean.currentTime = jObj.getString("currentTime");
							bean.content = jObj.getString("content");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						list.add(bean);
					}
					// When the response has no situations array, situations stays null, and the
					// adapter then shows only the date label.
					todayGeneralSituationBean.situations = list;
				}
				// Each day is saved to the local cache database as it is parsed, before the full
				// list is returned.
				todayGeneralSituationBean.saveToDB(CacheManager.getInstance().getWritableDatabase());
				beans.add(todayGeneralSituationBean);
				return todayGeneralSituationBean;
			}
		});
		return beans;
	}

}
