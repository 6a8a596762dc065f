/*
 * Application object that boots the app: it keeps a static handle to itself, seeds shared
 * in-memory lists, starts JPush and the CC status service, restores server URLs and version info,
 * and defines the global and per-user SQLite tables. The constructor runs before onCreate and
 * registers a session-invalid handler that opens NullActivity. The overridden table hooks create
 * tables and handle upgrades against the version numbers returned here. User upgrades from below
 * version 9 rebuild every user table, and a fixed set of newer tables is created on every upgrade.
 * Static fields hold process-wide state read elsewhere.
 */
package com.talrotec.tikids.bbt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.framework.activity.IBaseActivity;
import com.framework.base.ibase.AbstractApplication;
import com.framework.model.ParameterBean;
import com.framework.model.SyncTimeStampTableBean;
import com.framework.network.IOnSessionInvalidListener;
import com.framework.network.NetTask;
import com.framework.utils.KBMCLog;
import com.framework.utils.NetworkMonitor;
import com.talrotec.tikids.bbt.activityutils.NullActivity;
import com.talrotec.tikids.bbt.cc.model.CcStatus;
import com.talrotec.tikids.bbt.cc.model.CcUser;
import com.talrotec.tikids.bbt.cc.service.CheckCcStatusService;
import com.talrotec.tikids.bbt.childcare.bean.YuErModel;
import com.talrotec.tikids.bbt.db.DatabaseUpdater;
import com.talrotec.tikids.bbt.db.userdb.DatabaseUpdaterToUserV7;
import com.talrotec.tikids.bbt.db.userdb.DatabaseUpdaterToUserV8;
import com.talrotec.tikids.bbt.expertquestion.bean.AuthorityModel;
import com.talrotec.tikids.bbt.expertquestion.bean.EaMyAnswerModel;
import com.talrotec.tikids.bbt.expertquestion.bean.EaMyQuestionModel;
import com.talrotec.tikids.bbt.expertquestion.bean.ExpertsBean;
import com.talrotec.tikids.bbt.expertquestion.bean.MyQuestionModel;
import com.talrotec.tikids.bbt.expertquestion.bean.PatriarchDeleteReply;
import com.talrotec.tikids.bbt.expertquestion.bean.PatriarchReplyModel;
import com.talrotec.tikids.bbt.expertquestion.bean.SpecificQuestionAnswerModel;
import com.talrotec.tikids.bbt.expertquestion.bean.TiWenModel;
import com.talrotec.tikids.bbt.login.bean.LoginParameterBean;
import com.talrotec.tikids.bbt.login.bean.RedSpotAlertBean;
import com.talrotec.tikids.bbt.login.bean.User;
import com.talrotec.tikids.bbt.login.bean.UserInfomation;
import com.talrotec.tikids.bbt.login.bean.Useryh;
import com.talrotec.tikids.bbt.myBaby.bean.MyBabyHomeBean;
import com.talrotec.tikids.bbt.myBaby.camera.bean.MomentsBean;
import com.talrotec.tikids.bbt.myBaby.goOutAndComeInNote.bean.GoOutAndComeInBean;
import com.talrotec.tikids.bbt.myBaby.growUpFiles.bean.GrowUpFilesBean;
import com.talrotec.tikids.bbt.myBaby.menu.bean.MenuBean;
import com.talrotec.tikids.bbt.myBaby.menu.bean.MenuListBean;
import com.talrotec.tikids.bbt.myBaby.menu.bean.SubMenuBean;
import com.talrotec.tikids.bbt.myBaby.schoolInform.bean.SchoolInformBean;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.bean.SplendidMomentsBean;
import com.talrotec.tikids.bbt.myBaby.syllabus.bean.SyllabusBean;
import com.talrotec.tikids.bbt.myBaby.syllabus.bean.WeeklyActivitiesBean;
import com.talrotec.tikids.bbt.myBaby.syllabus.bean.WeeklyActivitiesSubBean;
import com.talrotec.tikids.bbt.myBaby.todayGeneralSituation.bean.TodayGeneralSituationBean;
import com.talrotec.tikids.bbt.myspace.bean.AttentiomModel;
import com.talrotec.tikids.bbt.myspace.bean.FanListModel;
import com.talrotec.tikids.bbt.myspace.bean.PersonModel;
import com.talrotec.tikids.bbt.myspace.bean.PersonalDetailModel;
import com.talrotec.tikids.bbt.myspace.bean.SouSuoModel;
import com.talrotec.tikids.bbt.myspace.bean.TieZiListModel;
import com.talrotec.tikids.bbt.params.ParamsBean;
import com.talrotec.tikids.bbt.promote.bean.PromoteBean;
import com.talrotec.tikids.bbt.schoolbbs.bean.CommentModel;
import com.talrotec.tikids.bbt.schoolbbs.bean.LastTimeModel;
import com.talrotec.tikids.bbt.schoolbbs.bean.TieZiModel;
import com.talrotec.tikids.bbt.software.bean.SoftwareBean;
import com.talrotec.tikids.bbt.software.bean.SoftwareParameterBean;
import com.talrotec.tikids.bbt.software.myMediaLibrary.bean.MediaLibraryBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.DirectoryHelper;
import com.talrotec.tikids.unicom.R;

import ftp.ConstantUtils;
import ftp.bean.OffLineMainBean;
import ftp.bean.UploadRecordBean;

import java.util.ArrayList;
import java.util.HashMap;

public class TIKidsApp extends AbstractApplication {

	public static boolean isExit = false; // 判断是否退出程序
	public static boolean isLogined = false;
	/**
	 * Set in onCreate, so getInstance returns null before then, including during the constructor.
	 */
	private static TIKidsApp instance;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Type of media picked for a moment; reset to 0 both at startup and after publishing.
	 */
	public static int momentSelectedFileType = 0;
	
	/**手机型号*/
	public static String PHONE_MODEL=android.os.Build.MODEL;
	/** 登陆信息*/
	public static int LOGIN = 0;

	public static TIKidsApp getInstance() {
		return instance;
	}

	/**
	 * 发表动态之后清空缓存*/
	public static void setPublishMomentToEnd(){
		// Fresh lists replace the stored ones rather than emptying them, so code still holding the
		// old list objects will not see the reset; initConstants sets the same three keys.
		momentSelectedFileType = 0;
		ConstantUtils.getInstance().pushObject("media_file_list", new ArrayList<>());
		ConstantUtils.getInstance().pushObject("media_selected_list", new ArrayList<>());
		ConstantUtils.getInstance().pushObject("media_list_by_type", new ArrayList<>());
	}
	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned first so that getInstance works for everything initialised later in this
		// method.
		instance = this;
		
		// Called only to create the cache manager early; the returned instance is not kept.
		CacheManagerApp.getInstance();
		
		//设置JPUSH
		JPushInterface.setDebugMode(false); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush

		// Must run before any screen reads the media lists or soft-reference maps from
		// ConstantUtils.
		initConstants();
		KBMCLog.SHOW_LOG = false;
		// Preferences opened in mode 0 (private); they hold the launch flag, region and server
		// URLs.
		SharedPreferences sp=getSharedPreferences("Lanchur", 0);
		SharedPreferences.Editor e=sp.edit();
		Intent intent0=new Intent();
		intent0.setClass(this, CheckCcStatusService.class);
		// The CC status service is started on every process start.
		startService(intent0);
		int flag = sp.getInt("flaglau", 0);
		// A missing flaglau key reads as 0 and is treated as a first launch: regionId is set to 1
		// and a home-screen shortcut to MainActivity is added.
		if (flag==0) {
			e.putString("regionId", "1");
			e.commit();
			addShortcut(getString(R.string.app_name), R.drawable.icon, MainActivity.class);
		}else {
			sp.getString("regionId", "1");
			// Stored URLs override the defaults in CacheManagerApp; when none are stored, the
			// current defaults are assigned back unchanged.
			String bbtm=sp.getString("bbtm",CacheManagerApp.URL_BBTM);
			String bbts=sp.getString("bbts", CacheManagerApp.URL_IBBS);
			CacheManagerApp.URL_BBTM=bbtm;
			CacheManagerApp.URL_IBBS=bbts;
		}
		
		// Version info is looked up by this literal name, not by getPackageName(), so it reflects
		// whichever installed package has this name.
		String pName = "com.talrotec.tikids.unicom";
		
        try {
			// If the package is not found, the exception is swallowed and versionName and
			// versionCode keep their previous values.
			PackageInfo pinfo = getPackageManager().getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
			CacheManagerApp.versionName = pinfo.versionName;
			// versionCode is stored as text; for example, 23 becomes "23".
			CacheManagerApp.versionCode = String.valueOf(pinfo.versionCode);
		} catch (PackageManager.NameNotFoundException e1) {
		}
	}

	public TIKidsApp() {
		// The returned SD card path is discarded; the call is made only for its side effect.
		DirectoryHelper fileHelper = new DirectoryHelper();
		fileHelper.getSdCardPath();
		// Registered under an empty key; whenever a request reports an invalid session,
		// NullActivity is opened.
		NetTask.addOnSessionInvalidListener("", new IOnSessionInvalidListener() {

			@Override
			public void onSessionInvalidLlistener(IBaseActivity task, NetTask netTask, String message) {
				Intent intent = new Intent(getApplicationContext(), NullActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// NEW_TASK is required because the activity is started from the application
				// context rather than from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initGlobalDBTables(SQLiteDatabase db) {
		// Only three global tables are created here; deleteGlobalDBTables also clears
		// ParameterBean and SyncTimeStampTableBean rows.
		new YuErModel().createTable(db);
		new ParamsBean().createTable(db);
		new Useryh().createTable(db);
	}

	/**
	 * Removes rows only, leaving every table in place.
	 */
	public static void deleteGlobalDBTables(SQLiteDatabase db) {
		new ParameterBean().deleteAll(db);
		new SyncTimeStampTableBean().deleteAll(db);
		new YuErModel().deleteAll(db);
		new ParamsBean().deleteAll(db);
		new Useryh().deleteAll(db);
	}

	@Override
	public void initUserDBTables(SQLiteDatabase db) {

		// Creates every per-user table. It is also called from onUpgradeUser for databases older
		// than version 9, so a new table that existing users need must be added in both places.
		new TodayGeneralSituationBean().createTable(db);
		new GoOutAndComeInBean().createTable(db);
		new SyllabusBean().createTable(db);
		new MenuBean().createTable(db);
		new SplendidMomentsBean().createTable(db);
		new SchoolInformBean().createTable(db);
		new GrowUpFilesBean().createTable(db);
		
		new MyQuestionModel().createTable(db);
		new TiWenModel().createTable(db);
		new TieZiModel().createTable(db);
		new CommentModel().createTable(db);
		new AttentiomModel().createTable(db);
		new FanListModel().createTable(db);
		new PersonModel().createTable(db);
		new TieZiListModel().createTable(db);
		new PersonalDetailModel().createTable(db);
		new UserInfomation().createTable(db);
		new User().createTable(db);
		new SouSuoModel().createTable(db);

		new SoftwareParameterBean().createTable(db);
		new SoftwareBean().createTable(db);
		new LastTimeModel().createTable(db);
		new MediaLibraryBean().createTable(db);
		new MenuListBean().createTable(db);
		new SubMenuBean().createTable(db);
		new PromoteBean().createTable(db);
		new LoginParameterBean().createTable(db);
	// 我的宝贝
		new MyBabyHomeBean().createTable(db);
		new WeeklyActivitiesBean().createTable(db);
		new WeeklyActivitiesSubBean().createTable(db);
		// Seeding must come after the MyBabyHomeBean createTable call, since it writes rows into
		// that table.
		initMyBabyHomeBeanData(db);
		new MomentsBean().createTable(db);
		new UploadRecordBean().createTable(db);
		new ExpertsBean().createTable(db);
		new OffLineMainBean().createTable(db);
		new AuthorityModel().createTable(db);
		new RedSpotAlertBean().createTable(db);

		new SpecificQuestionAnswerModel().createTable(db);
		new PatriarchReplyModel().createTable(db);
		new EaMyAnswerModel().createTable(db);
		new EaMyQuestionModel().createTable(db);
		new PatriarchDeleteReply().createTable(db);
		
		new CcUser().createTable(db);
		new CcStatus().createTable(db);
	}
	
	/**初始化我的宝贝首页数据*/
	private void initMyBabyHomeBeanData(SQLiteDatabase db){
		// Inserts one fixed entry per home type with _id equal to fdType. sortDate drops by one
		// day per row, so sorting by date newest first gives types 10, 8, 7, 1, 4, 5, 2, 3.
		MyBabyHomeBean homeBean = new MyBabyHomeBean();
		homeBean._id = "10";
		homeBean.fdType = "10";
		homeBean.sortDate = "2000-10-17";
		homeBean.readStatus = "1";
		homeBean.saveToDB(db);
		homeBean = new MyBabyHomeBean();
		
		homeBean._id = "8";
		homeBean.fdType = "8";
		homeBean.sortDate = "2000-10-16";
		homeBean.readStatus = "1";
		homeBean.saveToDB(db);
		homeBean = new MyBabyHomeBean();
		
		homeBean._id = "7";
		homeBean.fdType = "7";
		homeBean.sortDate = "2000-10-15";
		homeBean.readStatus = "1";
		homeBean.saveToDB(db);
		homeBean = new MyBabyHomeBean();
		
		homeBean._id = "1";
		homeBean.fdType = "1";
		homeBean.sortDate = "2000-10-14";
		homeBean.readStatus = "1";
		homeBean.saveToDB(db);
		homeBean = new MyBabyHomeBean();
		
		homeBean._id = "4";
		homeBean.fdType = "4";
		homeBean.sortDate = "2000-10-13";
		homeBean.readStatus = "1";
		homeBean.saveToDB(db);
		homeBean = new MyBabyHomeBean();
		
		homeBean._id = "5";
		homeBean.fdType = "5";
		homeBean.sortDate = "2000-10-12";
		homeBean.readStatus = "1";
		homeBean.saveToDB(db);
		homeBean = new MyBabyHomeBean();
		
		homeBean._id = "2";
		homeBean.fdType = "2";
		homeBean.sortDate = "2000-10-11";
		homeBean.readStatus = "1";
		homeBean.saveToDB(db);
		homeBean = new MyBabyHomeBean();
		
		homeBean._id = "3";
		homeBean.fdType = "3";
		homeBean.sortDate = "2000-10-10";
		homeBean.readStatus = "1";
		homeBean.saveToDB(db);
	}

	@Override
	public int getGlobalDBVersion() {
		// Global schema version; onUpgradeGlobal does nothing, so raising this number changes no
		// tables by itself.
		return 6;
	}

	@Override
	public int getUserDBVersion() {
		return 11;
	}

	@Override
	public void onUpgradeGlobal(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onUpgradeUser(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Databases older than 9 get every user table created, plus the seeded MyBabyHome rows.
		// For example, an upgrade from 8 to 11 takes this branch, while one from 10 to 11 does
		// not.
		if (oldVersion < 9) {
			initUserDBTables(db);
		}
		// The tables below are created on every upgrade whatever oldVersion is, so databases at
		// version 9 or later still gain them.
		new MenuListBean().createTable(db);
		new SubMenuBean().createTable(db);
		new PromoteBean().createTable(db);
		new LoginParameterBean().createTable(db);
		new WeeklyActivitiesBean().createTable(db);
		new WeeklyActivitiesSubBean().createTable(db);
		new MomentsBean().createTable(db);
		new UploadRecordBean().createTable(db);
		new ExpertsBean().createTable(db);
		new AuthorityModel().createTable(db);
		new RedSpotAlertBean().createTable(db);

		new SpecificQuestionAnswerModel().createTable(db);
		new PatriarchReplyModel().createTable(db);
		new EaMyAnswerModel().createTable(db);
		new EaMyQuestionModel().createTable(db);
		new PatriarchDeleteReply().createTable(db);
		new SplendidMomentsBean().createTable(db);
		
		new CcUser().createTable(db);
		new CcStatus().createTable(db);
	}

	/***
	 * 初始化基础自变量
	 */
	private void initConstants() {
		ConstantUtils csu = ConstantUtils.getInstance();
		// Empty maps for bitmap and drawable caches, stored under these keys in ConstantUtils.
		csu.pushObject("BitmapSoftReference", new HashMap<>());
		csu.pushObject("DrawableSoftReference", new HashMap<>());
		// Same reset as setPublishMomentToEnd, done here at startup.
		momentSelectedFileType = 0;
		ConstantUtils.getInstance().pushObject("media_file_list", new ArrayList<>());
		ConstantUtils.getInstance().pushObject("media_selected_list", new ArrayList<>());
		ConstantUtils.getInstance().pushObject("media_list_by_type", new ArrayList<>());
	}

	/** 判断网络是否连接 */
	public boolean isNotNetWork() {
		// Returns true only when NetworkMonitor reports type 0; any other type counts as
		// connected.
		int networkType = NetworkMonitor.getSelfNetworkType(this);
		return networkType == 0;
	}

	/**
	 * Builds a chain of updaters, newest first, with one updater per version step.
	 */
	private class UpdaterBuilderToUser {
		public DatabaseUpdater geUpdater(SQLiteDatabase db, int oldVersion, int newVersion) {
			DatabaseUpdater updater = null;
			// Only target versions 7 and 8 map to an updater class.
			switch (newVersion) {
			case 7:
				updater = new DatabaseUpdaterToUserV7(db, newVersion);
				break;
			case 8:
				updater = new DatabaseUpdaterToUserV8(db, newVersion);
				break;
			}
			// For a jump of more than one version, the updater for newVersion wraps the one for
			// the previous step. For example, with old 6 and new 8, V8 is built, then geUpdater(6,
			// 7) gives V7, which is set as its inner updater; the recursion stops because 7 is not
			// greater than 7.
			if (newVersion > oldVersion + 1) {
				updater.setmUpdater(geUpdater(db, oldVersion, newVersion - 1));
			}
			return updater;
		}
	}
}
