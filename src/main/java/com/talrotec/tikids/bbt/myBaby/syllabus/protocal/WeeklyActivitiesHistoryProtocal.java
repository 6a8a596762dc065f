/*
 * Requests older weekly activity groups by sending an updateTime supplied by the caller, then
 * parses the reply with the inherited selfParse.
 */
package com.talrotec.tikids.bbt.myBaby.syllabus.protocal;

import com.talrotec.tikids.bbt.myBaby.syllabus.bean.WeeklyActivitiesBean;

import java.util.List;
import java.util.Map;

public class WeeklyActivitiesHistoryProtocal extends WeeklyActivitiesProtocal {

	@Override
	public int getPID() {
		return 24609;
	}

	@Override
	public String packData(Object outdata) {
		Map param = (Map) outdata;
		if (param != null) {
			String updateTime = (String) param.get("updateTime");
			pack.pushStr("updateTime", updateTime);
		}
		return pack.getData();
	}

	@Override
	public Object parseData() {
		// Unlike the parent, it does not store the reply's updateTime, so loading history leaves
		// the saved sync time unchanged; any failure returns null.
		List<WeeklyActivitiesBean> weeklyActivitiesList = null;
		try {
			weeklyActivitiesList = selfParse();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weeklyActivitiesList;
	}

}
