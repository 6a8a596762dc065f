package com.talrotec.tikids.bbt.login.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppBbtmProtocal;
import com.talrotec.tikids.bbt.login.bean.RedSpotAlertBean;
import com.talrotec.tikids.bbt.login.bean.UpdateDataBean;

import java.util.HashMap;

/**
 * Fetches per-type red-spot counts and update info, syncing incrementally by a timestamp kept
 * under the red-spot table name. packData reads that timestamp from the readable database;
 * parseData saves counts and the new timestamp to the writable database and returns the update
 * data.
 */
public class RedSpotAlertProtocal extends AppBbtmProtocal{

	/**
	 * Key for the sync timestamp, taken from the bean's table name so it matches the stored rows.
	 */
	String syncTableName = new RedSpotAlertBean().getTableName();
	@Override
	public int getPID() {
		return 40961;
	}

	@Override
	public String packData(Object data) {
		// The caller must pass a HashMap; a missing userId, schoolId or version key sends null.
		HashMap<String, String> map =(HashMap<String, String>) data;
		String updateTime = CacheManager.getInstance()
				.getSyncUpdateTime(CacheManager.getInstance()
						.getReadableDatabase(),syncTableName);
		pack.pushStr("updateTime",updateTime);
		pack.pushStr("userId",map.get("userId"));
		pack.pushStr("schoolId", map.get("schoolId"));
		pack.pushStr("version", map.get("version"));
		pack.pushStr("terminalType", "Android");
		return pack.getData();
	}

	

	@Override
	public Object parseData() {
		parse.parseList("redPointList", new IParseObject() {
			
			public Object parseObject(PParse parse) {
				RedSpotAlertBean redSpotAlertBean = new RedSpotAlertBean();
				redSpotAlertBean.parseData(parse);
				// Row key is the type as text, so type 5 becomes "5" and each type has one row.
				redSpotAlertBean._id =redSpotAlertBean.fdType+"";
				// types 12 and 13 are not stored
				if(redSpotAlertBean.fdCount>0&&redSpotAlertBean.fdType!=13&&redSpotAlertBean.fdType!=12){
					redSpotAlertBean.saveToDB(CacheManager.getInstance()
							.getWritableDatabase());
				}
				// Rows live only in the database, so the parsed list itself is not needed.
				return null;
			}
		});
		UpdateDataBean updateDataBean =(UpdateDataBean) parse.parseObject("updateData",new IParseObject() {
			
			public Object parseObject(PParse parse) {
				UpdateDataBean updateDataBean=new UpdateDataBean();
				updateDataBean.parseData(parse);
				return updateDataBean;
			}
		});
		
		
		
		// Saved after both sections are parsed, so the next request asks only for newer changes.
		String updateTime = parse.popString("updateTime");
		SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
		tm.fdTableName = syncTableName;
		tm.updateTime = updateTime;
		CacheManager.getInstance().saveSyncUpdateTime(
				CacheManager.getInstance().getWritableDatabase(), tm);
		return updateDataBean;
	}

}
