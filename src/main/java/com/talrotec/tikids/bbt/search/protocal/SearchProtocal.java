/*
 * Sends a paged keyword search and turns the reply into SearchBean hits. packData copies
 * currentNo, pageNo, name and tables from a HashMap into the outgoing pack. parseData reads
 * rtnCode and a JSON string, walks response.docs and returns a map with rtnCode, list and
 * category1.
 */
package com.talrotec.tikids.bbt.search.protocal;

import com.framework.utils.KBMCLog;
import com.talrotec.tikids.bbt.AppBbtmProtocal;
import com.talrotec.tikids.bbt.search.bean.SearchBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * search protocal
 * 
 */
public class SearchProtocal extends AppBbtmProtocal {
	@Override
	public int getPID() {
		return 12310;
	}

	@Override
	public String packData(Object value) {
		// Any value that is not a HashMap pushes nothing, and the method still returns the pack's
		// current data.
		if (value instanceof HashMap) {
			HashMap<String, Object> map = (HashMap<String, Object>) value;

			// currentNo and pageNo must be Integer entries; a missing entry makes the unboxing
			// throw NullPointerException.
			int currentNo = ((Integer) map.get("currentNo")).intValue();
			pack.pushInt("currentNo", currentNo);

			int pageNo = ((Integer) map.get("pageNo")).intValue();
			pack.pushInt("pageNo", pageNo);

			String name = (String) map.get("name");
			pack.pushStr("name", name);
			
			String tables = (String) map.get("tables");
			pack.pushStr("tables", tables);
			
		}
		return pack.getData();
	}

	@Override
	public Object parseData() {
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<SearchBean> list = new ArrayList<SearchBean>();
		
		// These are declared outside the loop, and each doc resets title, date and summary before
		// reading them.
		String id, title = "", date = "", summary = "", category1 = "";
		
		// parse return code
		String rtnCode = parse.popString("rtnCode");
		String json = parse.popString("json");
		
		try {
			// Malformed JSON is caught below, which leaves the list empty while rtnCode is still
			// returned.
			JSONObject strJson = new JSONObject(json);
			
			if (!strJson.isNull("response")) {
				
				// The response is read as a string and then parsed again, so it works whether the
				// server sends an object or JSON text.
				String response1 = strJson.getString("response").toString();
				JSONObject response1Json = new JSONObject(response1);
				
				if (!response1Json.isNull("docs")) {
					
					JSONArray ja = response1Json.getJSONArray("docs");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = (JSONObject) ja.get(i);
						
						// Docs without an id are skipped, because the id carries the type.
						if (!jo.isNull("id")) {
							
							id  = jo.get("id").toString();
							title = "";
							date = "";
							summary = "";
							if (!jo.isNull("title")) {
								title  = jo.get("title").toString();
							}
							
							if (!jo.isNull("date")) {
								date  = jo.get("date").toString();
							}
							
							if (!jo.isNull("summary")) {
								// Square brackets and double quotes are removed, so a summary of
								// ["abc"] becomes abc.
								summary  = jo.get("summary").toString().replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\"", "");
							}
							
							// id 格式为 "类型@编号"
							SearchBean searchBean = new SearchBean();
							// For an id of "tbquestion@42", type becomes "tbquestion" and the bean
							// id becomes "42".
							String type = id.split("@")[0];
							String id_new = id.split("@")[1];
							// category1 ends up holding the type of the last doc that was kept, or
							// "" when no doc was kept.
							category1 = type;
							searchBean.id = id_new;
							searchBean.title = title;
							searchBean.category1 = type;
							searchBean.date = date;
							searchBean.summary = summary;
							
							list.add(searchBean);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		map.put("rtnCode", rtnCode);
		map.put("list", list);
		map.put("category1", category1);
		// map.size() is always 3 here, because all three keys are put unconditionally.
		KBMCLog.i("--------数量--------", "" + map.size());
		return map;
	}
	
	
}
