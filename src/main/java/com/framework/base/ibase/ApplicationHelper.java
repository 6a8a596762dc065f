/*
 * Holds the Application context and its default SharedPreferences, and builds the two database
 * managers. The constructor stores the context in CacheManager, then onCreate opens preferences
 * and records the current network type. The owner then sets the global and user hooks. Each
 * DBManger returned by getCacheDBHelper or getGlobalDBHelper creates the parameter and
 * sync-timestamp tables, then calls the hook, if set, for its own tables and upgrades. Shortcut,
 * language and reflection helpers repeat those of AbstractApplication, and every preference key is
 * stored with a fixed prefix.
 */
package com.framework.base.ibase;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.framework.db.DBManger;
import com.framework.model.ParameterBean;
import com.framework.model.SyncTimeStampTableBean;
import com.framework.utils.CacheManager;
import com.framework.utils.KBMCLog;
import com.framework.utils.NetworkMonitor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class ApplicationHelper
{

	private Application context;

	public static final String ZH = "zh";
	public static final String EN = "en";

	/**
	 * Prepended to each key in the push, pop and remove methods, so "token" is stored as
	 * "_KBMC_token".
	 */
	private static final String SHARED_PREFEREANCES_PREFIX = "_KBMC_";
	private SharedPreferences _mPrefs;

	/**
	 * Both hooks stay null until their setters run; then the version getters return 1 and the
	 * managers create only the base tables.
	 */
	private IGlobalDb glogalDb;
	private IUserDb userDb;


	public void setGlogalDb(IGlobalDb glogalDb) {
		this.glogalDb = glogalDb;
	}

	public void setUserDb(IUserDb userDb) {
		this.userDb = userDb;
	}

	public ApplicationHelper(Application context){
		this.context = context;
		CacheManager.getInstance().setApp(context);
		// Calling onCreate from the constructor makes _mPrefs ready before any preference method
		// can run.
		onCreate();
	}

	public void onCreate() {
		_mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		CacheManager.getInstance().setNetworkType(
				NetworkMonitor.getSelfNetworkType(context));
		KBMCLog.d("AbstractApplication", "AbstractApplication onCreate");
		CacheManager.getInstance().setApp(context);
		KBMCLog.d("AbstractApplication", "AbstractApplication onCreate end");
	}



	public final DBManger getCacheDBHelper() throws Exception {
		// A new manager is built on each call, and the version is read at call time, so setUserDb
		// must come first for the subclass's version to apply.
		return new DBManger(context, getUserDBVersion()) {
			@Override
			public void onCreateTable(SQLiteDatabase db) {

				// The base tables are created before the hook's tables, so subclass tables can
				// rely on them existing.
				new ParameterBean().createTable(db);
				new SyncTimeStampTableBean().createTable(db);

				if (userDb!=null)
					userDb.initUserDBTables(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
				// Upgrades only forward to the hook and leave the base tables unchanged.
				if (userDb!=null)
					userDb.onUpgradeUser(db, oldVersion, newVersion);
			}
		};
	}

	public final DBManger getGlobalDBHelper() throws Exception {
		// It differs from getCacheDBHelper by the extra true argument to DBManger and by using the
		// global hook and version.
		return new DBManger(
				context, true, getGlobalDBVersion()) {

			@Override
			public void onCreateTable(SQLiteDatabase db) {

				new ParameterBean().createTable(db);
				new SyncTimeStampTableBean().createTable(db);

				if (glogalDb!=null)
					glogalDb.initGlobalDBTables(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
				if (glogalDb!=null)
					glogalDb.onUpgradeGlobal(db, oldVersion, newVersion);
			}
		};
	}


	/**
	 * 为应用本身的DB提供全局版本号
	 *
	 * @return
	 */
	public int getGlobalDBVersion() {
		// With no hook set, 1 is returned.
		int version = 1 ;
		if (glogalDb!=null){
			version = glogalDb.getGlobalDBVersion();
		}
		return version;
	}

	public int getUserDBVersion() {
		int version = 1 ;
		if (userDb!=null){
			version = userDb.getUserDBVersion();
		}
		return version;
	}

	public void addShortcut(String app_name, int iconId, Class mainActivity) {
		if (!isInstallShortcut(app_name)) {
			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, app_name);// 快捷方式的标题
			shortcut.putExtra("duplicate", false);

			String action = "android.intent.action.MAIN";
			Intent respondIntent = new Intent(context, mainActivity);
			respondIntent.setAction(action);

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, respondIntent);// 快捷方式的动作

			Parcelable icon = Intent.ShortcutIconResource.fromContext(context,
					iconId);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);// 快捷方式的图标

			context.sendBroadcast(shortcut);
		}
	}

	public void delShortcut(String appName, Class mainActivity) {
		Intent shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);

		String action = "android.intent.action.MAIN";
		Intent respondIntent = new Intent(context, mainActivity);
		respondIntent.setAction(action);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, respondIntent);

		context.sendBroadcast(shortcut);
	}

	public boolean isInstallShortcut(String app_name) {
		boolean isInstallShortcut = false;
		final ContentResolver cr = context.getContentResolver();
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		String AUTHORITY = "com.android.launcher.settings";
		// For API level 11 and above, the launcher2 authority is queried instead.
		if (sdkVersion >= 11) {
			AUTHORITY = "com.android.launcher2.settings";
		}
		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/favorites?notify=true");

		Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" },
				"title=?", new String[] { app_name }, null);

		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}
		if (c != null) {
			c.close();
		}
		return isInstallShortcut;
	}

	public String getCurrentLanguage()
	{
		if (Locale.getDefault().getDisplayLanguage().indexOf("中文") != -1)
			return ZH; // 中文
		else
			return EN; // 不是中文
	}

	public void pushStringToPrefs(String key, String value) {

		SharedPreferences.Editor editor = _mPrefs.edit();
		editor.putString(SHARED_PREFEREANCES_PREFIX + key, value);

		// commit writes synchronously, and its boolean success result is ignored.
		editor.commit();
	}

	/**
	 * After removal, popStringFromPrefs returns "" for this key.
	 */
	public void removeStringToPrefs(String key) {

		SharedPreferences.Editor editor = _mPrefs.edit();
		editor.remove(SHARED_PREFEREANCES_PREFIX + key);

		editor.commit();
	}

	/**
	 * 简单储存键值对操作简接处理类
	 *
	 * @param key
	 *            键
	 * @return value
	 */
	public String popStringFromPrefs(String key) {
		// A missing key returns "" rather than null, so callers can't tell an unset key from a
		// stored empty string.
		return _mPrefs.getString(SHARED_PREFEREANCES_PREFIX + key, "");
	}

	/**
	 * 简单储存键值对操作简接处理类
	 *
	 * @param key
	 *            键
	 * @param value
	 *            值
	 */
	public void pushIntToPrefs(String key, int value) {

		SharedPreferences.Editor editor = _mPrefs.edit();
		editor.putInt(SHARED_PREFEREANCES_PREFIX + key, value);

		editor.commit();
	}

	/**
	 * 简单储存键值对操作简接处理类
	 *
	 * @param key
	 *            键
	 * @return value
	 */
	public int popIntFromPrefs(String key) {
		// A missing key returns 0, the same as a stored zero.
		return _mPrefs.getInt(SHARED_PREFEREANCES_PREFIX + key, 0);
	}

	/**
	 * 按名称反射调用Application中参数为Object的方法。
	 *
	 * @param method_name
	 *            方法名
	 * @param object
	 *            调用参数
	 * @return 被反射调用后的方法返回结果
	 */
	public Object _LoadAction(String method_name, Object object) {
		Object retObj = null;
		try {
			// Reflection here targets the context's class, the Application subclass. Failures are
			// only printed, not reported to Umeng, and return null.
			Method action_init_method = context.getClass().getMethod(method_name,
					new Class[] { Object.class });
			retObj = action_init_method.invoke(context, object);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return retObj;
	}

}
