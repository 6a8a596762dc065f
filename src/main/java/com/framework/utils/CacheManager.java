/*
 * Holds process-wide state in one lazily created instance: the application objects, the current
 * user, network flags, and two database helpers obtained from ApplicationHelper (a per-user cache
 * database and a global one). Helpers are fetched on first use and kept; setUser drops the user
 * helper whenever the user changes, so the next access fetches a new one. Sync timestamps are read
 * and written through SyncTimeStampTableBean rows keyed by table name and an extra key. Parameter
 * rows are loaded once into an in-memory map until it is cleared. Storage paths are built from
 * external storage when it is mounted, otherwise from the data directory.
 */
package com.framework.utils;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.framework.base.ibase.ApplicationHelper;
import com.framework.db.DBManger;
import com.framework.model.AbstractDBModel;
import com.framework.model.ParameterBean;
import com.framework.model.SyncTimeStampTableBean;
import com.framework.model.imodel.IUserBean;
import com.framework.protocal.PParse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CacheManager {

	private static CacheManager instance;
	private static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String MOBILE_PATH = Environment.getDataDirectory().getAbsolutePath();
	private Application app;
	private ApplicationHelper appHelper;

	private DBManger mDBhelp;
	private DBManger gDBhelp;// 公共信息数据库

	public static final int THUMBNAIL_W = 103;

	public static final int THUMBNAIL_H = 65;

	public static final String THUMBNAIL_DIRNAME = "thumbnail";

	public static final String KEY_PARAMETER_TYPE = "KEY_PARAMETER_TYPE";
	public static final String KEY_SELECTED_PARAM_ID = "KEY_SELECTED_PARAM_ID";
	public static final String KEY_SELECTED_PARAM_VALUE = "KEY_SELECTED_PARAM_VALUE";
	
	public static final String HIDE = "hide";
	
	private String sdPhotoPath = null;
	private static final String SD_PHOTO_PATH = "3iKids";
	
	private int networkType = 0;
	
	private int userNetStatus = 1;

	private CacheManager() {
	}
	
	public int getUserNetStatus() {
		return userNetStatus;
	}

	public void setUserNetStatus(int userNetStatus) {
		this.userNetStatus = userNetStatus;
	}

	public int getNetworkType(){
		return this.networkType;
	}
	
	public void setNetworkType( int networkType ){
		this.networkType = networkType;
	}
	
	/**
	 * Falls back to the "3iKids" directory name until a custom path is set.
	 */
	public String getSdPhotoPath() {
		if (sdPhotoPath == null) {
			return SD_PHOTO_PATH;
		}
		return sdPhotoPath;
	}

	public void setSdPhotoPath(String sdPhotoPath) {
		this.sdPhotoPath = sdPhotoPath;
	}

	public static CacheManager getInstance() {

		// Created on first call; the check is not synchronized.
		if (instance == null) {
			instance = new CacheManager();
		}

		return instance;
	}

	/**
	 * 设置全局对象
	 * 
	 * @param app
	 */
	public void setAppHelper(ApplicationHelper app) {
		this.appHelper = app;
	}

	public ApplicationHelper getApplicationHelper() {
		return this.appHelper;
	}

	public void setApp(Application app) {
		this.app = app;
	}

	public Application getApplication() {
		return this.app;
	}

	/**
	 * Closes and forgets the user database helper so the next getmDBhelp call asks
	 * ApplicationHelper for a fresh one.
	 */
	public void clearDB() {
		
		if (mDBhelp != null) {
			mDBhelp.close();
		}
		mDBhelp = null;
	}

	/**
	 * 获取公共数据库实例。数据库与用户无关
	 */
	private synchronized DBManger getmGlobalDBhelp() {
		// The helper is fetched only once appHelper is set; if the fetch throws, gDBhelp stays
		// null and is retried on the next call.
		if (appHelper != null && gDBhelp == null) {
			try {
				gDBhelp = appHelper.getGlobalDBHelper();
			} catch (Exception e) {
				gDBhelp = null;
				KBMCLog.d("FRAMEWORK gDBhelp", " MDBHELP is null!!!!!!!!!!1");
				e.printStackTrace();
			}
		}
		return gDBhelp;
	}
	/**
	 * 获取数据库实例
	 */
	private synchronized DBManger getmDBhelp() {
		// Same lazy fetch as the global helper, but for the user cache database that clearDB
		// resets.
		if (appHelper != null && mDBhelp == null) {
			try {
				mDBhelp = appHelper.getCacheDBHelper();
			} catch (Exception e) {
				mDBhelp = null;
				KBMCLog.d("FRAMEWORK CACHEOBJ", " MDBHELP is null!!!!!!!!!!1");
				e.printStackTrace();
			}
		}
		return mDBhelp;
	}

	/**
	 * Returns null when no helper is available; callers pass that null straight on to the bean
	 * queries.
	 */
	public SQLiteDatabase getWritableDatabase() {
		if (getmDBhelp() == null) {
			return null;
		}
		SQLiteDatabase db = null;
		db = getmDBhelp().getWritableDatabase();
		return db;
	}

	public SQLiteDatabase getReadableDatabase() {
		return getmDBhelp() == null ? null : getmDBhelp().getReadableDatabase();
	}

	public SQLiteDatabase getGlobalWritableDatabase() {
		return getmGlobalDBhelp() == null ? null : getmGlobalDBhelp().getWritableDatabase();
	}

	public SQLiteDatabase getGlobalReadableDatabase() {
		return getmGlobalDBhelp() == null ? null : getmGlobalDBhelp().getReadableDatabase();
	}

	public String getSyncUpdateTime(SQLiteDatabase db, String tableName, String city) {
		String updateTime = "";
		SyncTimeStampTableBean bean = new SyncTimeStampTableBean();
		// Rows are matched on both table name and extra key; the single-key overloads pass "" as
		// the extra key. If no row exists the result is "".
		String where = " fdTableName = ? AND fdOtherKey = ?";
		String[] whereArgs = new String[] { tableName, city };
		boolean exists = bean.query(db, where, whereArgs);
		if (exists) {
			updateTime = bean.updateTime;
		}
		return updateTime;
	}

	public String getSyncUpdateTime(SQLiteDatabase db, String tableName) {
		return getSyncUpdateTime(db, tableName, "");
	}

	public String getSyncUpdateTime(String tableName) {
		return getSyncUpdateTime(getReadableDatabase(), tableName, "");
	}

	public void saveSyncUpdateTime(SQLiteDatabase db, SyncTimeStampTableBean bean) {
		// An existing row keeps its _id so saveToDB overwrites it; a new row gets the table name
		// and key joined, e.g. "tbl" plus "A" gives "tblA".
		if (bean != null) {
			SyncTimeStampTableBean tmp = new SyncTimeStampTableBean();
			String where = " fdTableName = ? AND fdOtherKey = ?";
			String[] whereArgs = new String[] { bean.fdTableName, bean.fdOtherKey };
			boolean exists = tmp.query(db, where, whereArgs);
			if (exists) {
				bean._id = tmp._id;
			} else {
				bean._id = bean.fdTableName + bean.fdOtherKey;
			}
			bean.saveToDB(db);
		}
	}

	public void saveSyncUpdateTime(SyncTimeStampTableBean bean) {
		saveSyncUpdateTime(getWritableDatabase(), bean);
	}

	public void syncUpdateDatabase(SQLiteDatabase writableDatabase, PParse parse, AbstractDBModel bean) {
		syncUpdateDatabase(writableDatabase, parse, bean, null);
	}

	public void syncUpdateDatabase(SQLiteDatabase writableDatabase, PParse parse, AbstractDBModel bean, Map excludeFields) {
		// Operation code 2 deletes the row with the bean's _id; every other code saves the bean,
		// skipping any fields named in excludeFields.
		int crud = parse.popInt("operateCRUD");
		if (crud == 2) {
			bean.deleteById(writableDatabase, bean._id);
		} else {
			bean.saveToDB(writableDatabase, excludeFields);
		}
	}

	public void syncUpdateDatabase(PParse parse, AbstractDBModel bean) {
		syncUpdateDatabase(parse, bean, null);
	}

	public void syncUpdateDatabase(PParse parse, AbstractDBModel bean, Map excludeFields) {
		syncUpdateDatabase(getWritableDatabase(), parse, bean, excludeFields);
	}

	public void setUser(IUserBean userBean) {
		// The user database is reset when the id or name differs, compared case-insensitively with
		// null treated as "", or when the new user is null. Setting a first user over a null one
		// keeps the existing helper.
		if (this.userBean != null && userBean != null) {
			String oldUserId = this.userBean.getUserId() == null ? "" : this.userBean.getUserId().toLowerCase();
			String newUserId = userBean.getUserId() == null ? "" : userBean.getUserId().toLowerCase();
			String oldUserName = this.userBean.getUserName() == null ? "" : this.userBean.getUserName().toLowerCase();
			if ((!oldUserName.equals(userBean.getUserName() == null ? "" : userBean.getUserName().toLowerCase())
					|| !oldUserId.equals(newUserId))) {
				clearDB();
			}
		} else if (userBean == null) {
			clearDB();
		}
		this.userBean = userBean;
	}

	public IUserBean getUserBean() {
		return userBean;
	}

	public IUserBean userBean;

	/**
	 * Parameter rows keyed by _id, built on first lookup and rebuilt after clearMapParameterBeans.
	 */
	private Map mapParameterBeans;

	public void clearMapParameterBeans() {
		mapParameterBeans = null;
	}

	@SuppressWarnings("unchecked")
	private Map getParameterBeans() {

		if (mapParameterBeans == null) {
			mapParameterBeans = new HashMap();
			Cursor mCursor = ParameterBean.queryAll(this.getReadableDatabase(), new ParameterBean().getTableName());
			// Every row of the parameter table is copied into a ParameterBean, and the cursor is
			// closed once the map is filled.
			if (mCursor.getCount() >  0) {
				for (int i = 0; i < mCursor.getCount(); i++) {
					mCursor.moveToPosition(i);
					ParameterBean bean = new ParameterBean();
					bean.fillData(mCursor);
					mapParameterBeans.put(bean._id, bean);
				}
			}
			mCursor.close();
		}

		return mapParameterBeans;
	}
	
	@SuppressWarnings( "unchecked")
	public String getParameterValue(String key) {
		String ret = "";
		// An unknown key returns "" rather than null.
		ParameterBean bean = (ParameterBean) getParameterBeans().get(key);
		if (bean != null) {
			ret = bean.fdValue;
		}
		return ret;
	}
	
	public static String getRootPath(){
		//判断SD卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		// Uses external storage only when its state is mounted, otherwise the data directory.
		return !sdCardExist ? CacheManager.MOBILE_PATH : CacheManager.SD_PATH;
	}
	
	/**
	 * Builds root/photoDir/ and, when isGlobal is false, appends userName/.
	 */
	public String getAbsoluteKbmcPath( boolean isGlobal ){
		String ret = "";
		try {
			ret = CacheManager.getRootPath()	+ 
				  File.separator + 
				  getSdPhotoPath() + 
				  File.separator + 
				  (isGlobal?"":(getUserBean().getUserName() + File.separator));
			
		} catch (Exception e) {
			// Reached when building the user segment throws, for example with no user set, and
			// then returns the global path.
			ret = CacheManager.getRootPath()	+ 
				  File.separator + 
				  getSdPhotoPath() + 
				  File.separator ;
		}
		return ret;
	}
}
