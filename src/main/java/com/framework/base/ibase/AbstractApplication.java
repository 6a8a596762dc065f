/*
 * Application base that, on start, creates an ApplicationHelper, hands it to the CacheManager
 * singleton, and registers itself as both the global and user database hook. The helper's database
 * managers therefore call this subclass's table creation and upgrade methods. Both database
 * versions default to 1 and can be overridden. It also adds or removes a home-screen shortcut
 * through launcher broadcasts, checks the launcher's favorites provider for one, picks zh or en
 * from the default locale, and forwards preference reads and writes to the helper.
 */
package com.framework.base.ibase;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import com.framework.utils.CacheManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public abstract class AbstractApplication extends Application implements IUserDb,IGlobalDb
{

	ApplicationHelper appHelper;
	public static final String ZH = "zh";
	public static final String EN = "en";

	@Override
	public void onCreate()
	{
		super.onCreate();
		appHelper = new ApplicationHelper(this);
		CacheManager.getInstance().setAppHelper(appHelper);

		// Until these setters run, the helper reports version 1 and its database managers create
		// only their base tables.
		appHelper.setGlogalDb(this);
		appHelper.setUserDb(this);
	}


	/**
	 * 为应用本身的DB提供全局版本号
	 *
	 * @return
	 */
	@Override
	public int getGlobalDBVersion() {
		// Read by ApplicationHelper.getGlobalDBVersion and passed as the version to the DBManger
		// built by getGlobalDBHelper.
		return 1;
	}

	@Override
	public int getUserDBVersion() {
		return 1;
	}


	public void addShortcut(String app_name, int iconId, Class mainActivity) {
		// No broadcast is sent when the launcher already lists a favorite with this title; the
		// "duplicate" false extra also asks the launcher not to add a second copy.
		if (!isInstallShortcut(app_name)) {
			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, app_name);// 快捷方式的标题
			shortcut.putExtra("duplicate", false);

			String action = "android.intent.action.MAIN";
			Intent respondIntent = new Intent(this, mainActivity);
			respondIntent.setAction(action);

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, respondIntent);// 快捷方式的动作

			Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
					iconId);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);// 快捷方式的图标

			sendBroadcast(shortcut);
		}
	}

	public void delShortcut(String appName, Class mainActivity) {
		Intent shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);

		String action = "android.intent.action.MAIN";
		Intent respondIntent = new Intent(this, mainActivity);
		respondIntent.setAction(action);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, respondIntent);

		sendBroadcast(shortcut);
	}


	public boolean isInstallShortcut(String app_name) {
		boolean isInstallShortcut = false;
		final ContentResolver cr = this.getContentResolver();
		// Build.VERSION.SDK is the API level as a string, so "10" queries
		// com.android.launcher.settings and "14" queries com.android.launcher2.settings.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		String AUTHORITY = "com.android.launcher.settings";
		if (sdkVersion >= 11) {
			AUTHORITY = "com.android.launcher2.settings";
		}
		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/favorites?notify=true");

		Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" },
				"title=?", new String[] { app_name }, null);

		// The match is by title only, and a null cursor counts as not installed.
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
		// The check looks for the Chinese word for Chinese in the locale's display language; any
		// other language, such as "English", yields EN.
		if (Locale.getDefault().getDisplayLanguage().indexOf("中文") != -1)
			return ZH; // 中文
		else
			return EN; // 不是中文
	}


	public void pushStringToPrefs(String key,String value)
	{
		// The helper adds its key prefix; a missing string reads back as "" and a missing int as
		// 0.
		appHelper.pushStringToPrefs(key,value);
	}

	public String popStringFromPrefs(String key)
	{
		return appHelper.popStringFromPrefs(key);
	}

	public void pushIntToPrefs(String key,int value)
	{
		appHelper.pushIntToPrefs(key,value);
	}


	public int popIntFromPrefs(String key)
	{
		return appHelper.popIntFromPrefs(key);
	}



	/**
	 * 按名称反射调用本类中参数为Object的方法。
	 *
	 * @param method_name
	 *            方法名
	 * @param object
	 *            调用参数
	 * @return 被反射调用后的方法返回结果
	 */
	public Object _LoadAction(String method_name, Object object)
	{
		Object retObj = null;
		try
		{
			// getMethod finds only public methods, inherited ones included, that take exactly one
			// Object parameter. Every failure is printed, reported to Umeng and returns null, the
			// same result as a void method or one that returns null. InvocationTargetException
			// wraps an exception thrown inside the invoked method.
			Method action_init_method = getClass().getMethod(method_name,
					new Class[] { Object.class });
			retObj = action_init_method.invoke(this, object);
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
			MobclickAgent.reportError(this, e.toString());
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
			MobclickAgent.reportError(this, e.toString());
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			MobclickAgent.reportError(this, e.toString());
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
			MobclickAgent.reportError(this, e.toString());
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
			MobclickAgent.reportError(this, e.toString());
		}
		return retObj;
	}

	@Override
	public abstract void initGlobalDBTables(SQLiteDatabase db);

	@Override
	public abstract void initUserDBTables(SQLiteDatabase db);

	@Override
	public abstract void onUpgradeGlobal(SQLiteDatabase db, int oldVersion, int newVersion);

	@Override
	public abstract void onUpgradeUser(SQLiteDatabase db, int oldVersion, int newVersion);

}
