/*
 * Syncs weekly activity groups with the server and caches them in the local database. packData
 * sends the last sync time stored under this table's name. parseData turns the reply into
 * WeeklyActivitiesBean objects through selfParse, then saves the reply's updateTime under that
 * same name for the next request.
 */
package com.talrotec.tikids.bbt.myBaby.syllabus.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.myBaby.syllabus.bean.WeeklyActivitiesBean;
import com.talrotec.tikids.bbt.myBaby.syllabus.bean.WeeklyActivitiesSubBean;

import java.util.List;

public class WeeklyActivitiesProtocal extends AppProtocal {
	/**
	 * Key for the stored sync time, shared by packData and parseData and taken from
	 * WeeklyActivitiesBean's table name.
	 */
	String syncTableName = new WeeklyActivitiesBean().getTableName();

	@Override
	public int getPID() {
		return 24608;
	}

	@Override
	public String packData(Object outdata) {
		// 存进去
		String updateTime = CacheManager.getInstance().getSyncUpdateTime(
				CacheManager.getInstance().getReadableDatabase(), syncTableName);
		pack.pushStr("updateTime", updateTime);
		return pack.getData();
	}

	@Override
	public Object parseData() {
		List<WeeklyActivitiesBean> weeklyActivitiesList = null;
		try {
			// The new timestamp is saved only after parsing succeeds; if selfParse throws, the
			// stored time stays as it was and null is returned.
			weeklyActivitiesList = selfParse();
			// 取出来
			String updateTime = parse.popString("updateTime");
			SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
			tm.fdTableName = syncTableName;
			tm.updateTime = updateTime;
			CacheManager.getInstance().saveSyncUpdateTime(
					CacheManager.getInstance().getWritableDatabase(), tm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weeklyActivitiesList;
	}

	protected List selfParse() throws Exception {
		// This first pop of "result" discards its value before the same key is read as a list.
		parse.popString("result");
		List resultList = parse.parseList("result", new IParseObject() {
			public Object parseObject(PParse pp) {
				final WeeklyActivitiesBean weeklyActivitiesBean = new WeeklyActivitiesBean();
				weeklyActivitiesBean.parseData(pp);
				weeklyActivitiesBean._id = weeklyActivitiesBean.monday;
				WeeklyActivitiesSubBean subBean = new WeeklyActivitiesSubBean();
				// This group's existing sub-records are deleted by parentId before the new ones
				// are saved, so a resync replaces the group's entries rather than adding to them;
				// the empty sub-bean exists only to run this delete.
				subBean.deleteByWhereClause(CacheManager.getInstance().getWritableDatabase(), "parentId=?", new String[] { weeklyActivitiesBean._id });
				pp.parseList("weekArr", new IParseObject() {
					public Object parseObject(PParse pp) {
						WeeklyActivitiesSubBean subBean = new WeeklyActivitiesSubBean();
						subBean.parseData(pp);
						subBean._id = subBean.uuid;
						subBean.parentId = weeklyActivitiesBean._id;
						subBean.saveToDB(CacheManager.getInstance().getWritableDatabase());
						return subBean;
					}
				});

				weeklyActivitiesBean.saveToDB(CacheManager.getInstance().getWritableDatabase());
				return weeklyActivitiesBean;
			}
		});
		return resultList;
	}

}
