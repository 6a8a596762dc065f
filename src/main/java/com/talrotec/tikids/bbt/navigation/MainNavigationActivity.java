/*
 * Runs the app's five-tab bottom navigation. A RadioGroup drives a TabHost, and every tab except
 * childcare first sends a logged-out user to LoginActivity; the radio id is the request code, and
 * onActivityResult uses it to open the chosen tab. Server polls and local red-spot rows produce
 * "visible_alert" broadcasts, and this activity's own receiver turns them into badge visibility or
 * update dialogs. An accepted update downloads bbt.apk on a background thread, shows progress in
 * notification 0 through mHandler, and opens the installer only if the signatures match. CC video
 * status broadcasts trigger a server query whose result is posted as notification 10.
 */
package com.talrotec.tikids.bbt.navigation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.activity.AbstractTabActivity;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.activity.FindActivity;
import com.talrotec.tikids.bbt.broadcastreceiver.CheckCcStatusBroadCast;
import com.talrotec.tikids.bbt.cc.broadcastreceiver.DownloadedReceiver;
import com.talrotec.tikids.bbt.cc.model.CcStatus;
import com.talrotec.tikids.bbt.cc.protocal.CcHandleStatusProtocal;
import com.talrotec.tikids.bbt.login.act.LoginActivity;
import com.talrotec.tikids.bbt.login.bean.RedSpotAlertBean;
import com.talrotec.tikids.bbt.login.bean.UpdateDataBean;
import com.talrotec.tikids.bbt.login.protocal.RedSpotAlertProtocal;
import com.talrotec.tikids.bbt.myBaby.activity.MyBabyHomeActivity;
import com.talrotec.tikids.bbt.myBaby.camera.MediaRecorderActivity;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.activity.MomentCardActivity;
import com.talrotec.tikids.bbt.setting.act.SettingFace;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.ScreenManager;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.WriteMessageToFile;
import com.talrotec.tikids.unicom.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Listens for clicks on its own dialog buttons, for CC status checks from CheckCcStatusBroadCast
 * and for notification text from DownloadedReceiver.
 */
@SuppressLint("NewApi")
public class MainNavigationActivity extends AbstractTabActivity implements
		View.OnClickListener, CheckCcStatusBroadCast.OnCcCheckNeededListener,
		DownloadedReceiver.OnNotificationChangedListenner {
	RadioButton radioButton;
	RadioGroup radioGroup;
	TabHost tabHost;
	int veiticalTabHeight;
	Handler handler = new Handler();
	/**
	 * Radio id to return to when the mybaby login result has no FTP URL. It is updated after each
	 * tab change unless isGetSchool is false.
	 */
	private int tempGroupId = R.id.radio_childcare;
	/**
	 * One-shot switch that is true by default. onActivityResult sets it false before reverting the
	 * radio selection, so that revert does not overwrite tempGroupId. It is reset to true after
	 * each use.
	 */
	boolean isGetSchool = true;
	private String currentTag = "";
	public int currentCheckedId = 0;//初始化当前选中的项
	public int lastCheckedId = R.id.radio_childcare;// mybaby选中后用于恢复上次选中的项
	/**
	 * Taken from the launching intent's "isJPush" extra and passed on to every LoginActivity
	 * started from here.
	 */
	private boolean isJpush = false;
	public static final String CURRENT_TAG = "current_tag";
	public static final String TAG_CHILDCARE = "Childcare";
	public static final String TAG_SOFTWARE = "Software";
	public static final String TAG_MYBABY = "MyBaby";
	public static final String TAG_EXPERT = "Expert";
	public static final String TAG_BBS = "BBS";
	public static final int TAG_CHECK_ID_MSG_HOME = R.id.radio_childcare;
	public static final int TAG_CHECK_ID_SOFTWARE = R.id.radio_software;
	public static final int TAG_CHECK_ID_MYBABY = R.id.radio_mybaby;
	public static final int TAG_CHECK_ID_EXPERT = R.id.radio_ask;
	public static final int TAG_CHECK_ID_BBS = R.id.radio_interaction;
	/**
	 * Static badge counters shared across instances. Opening the expert tab resets num_ask_mes and
	 * opening the BBS tab resets num_interaction_mes.
	 */
	public static int num_mybaby_mes = 0;
	public static int num_interaction_mes = 0;
	public static int num_ask_mes = 0;
	public static int num_moment_mes = 0;
	public static int num_home_mes = 0;
	/**
	 * When this is 1 and the MyBaby tab is showing, Back sends a "fliper" broadcast instead of
	 * opening the exit dialog.
	 */
	public static int MyBaby_flag = 0;
	private CheckCcStatusBroadCast ccsb;
	private CcStatus ccHandle;
	
	/**
	 * 底部消息提示（用于显示消息小红点）
	 */
	private TextView text_childcare_mes;
	private TextView text_software_mes;
	private TextView text_mybaby_mes;
	private TextView text_interaction_mes;
	private TextView text_ask_mes;
	private AlertDialog dlg1;
	/**
	 * The "what" code of the message sent on handler after login succeeds for the interaction tab.
	 */
	private static final int ISLOGIN = 12;
	/**
	 * 处理底部导航的更新事件
	 */
	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Re-selecting the same id does nothing. currentCheckedId starts at 0, so the first
			// real check always gets through.
			if (currentCheckedId != checkedId) {
				// radio_mybaby is never stored as current, because choosing it only opens the
				// recorder and the selection then reverts.
				if (R.id.radio_mybaby != checkedId) {
					currentCheckedId = checkedId;// 更新当前选中项
				}
				// Login gate: the radio id doubles as the request code, so onActivityResult knows
				// which tab to open once login returns RESULT_OK.
				if (checkedId != R.id.radio_childcare && CacheManagerApp.LOGIN == 0) {
					// 非育儿学堂选中项且未登录时跳转登录页面,登录后返回原选中项
					Intent intent = new Intent(MainNavigationActivity.this,
							LoginActivity.class);
					intent.putExtra("isJPush", isJpush);
					startActivityForResult(intent, checkedId);
				} else {
					switch (checkedId) {
					case TAG_CHECK_ID_SOFTWARE:
						tabHost.setCurrentTabByTag(TAG_SOFTWARE);
						setTitle("益智软件");
						break;
					case TAG_CHECK_ID_EXPERT:
						tabHost.setCurrentTabByTag(TAG_EXPERT);
						// Opening the expert tab also refreshes red-spot data from the server.
						pollingRedSpotData();
						setTitle("专家问答");
						num_ask_mes = 0;
						break;
					case TAG_CHECK_ID_MSG_HOME:
						tabHost.setCurrentTabByTag(TAG_CHILDCARE);
						setTitle("育儿学堂");
						break;
					case TAG_CHECK_ID_MYBABY:// 选中视频模块时恢复上次选中项并打开拍摄页面
						// Detaching the listener lets check(lastCheckedId) revert the selection
						// without running this method again and switching tabs.
						radioGroup.setOnCheckedChangeListener(null);// 不触发选中事件
						radioGroup.check(lastCheckedId);
						radioGroup
								.setOnCheckedChangeListener(checkedChangeListener);// 恢复原来状态
						Intent intent = new Intent(MainNavigationActivity.this,
								MediaRecorderActivity.class);// 去选项页面
						startActivity(intent);
						break;
					case TAG_CHECK_ID_BBS:
						tabHost.setCurrentTabByTag(TAG_BBS);
						setTitle("个人中心");
						num_interaction_mes = 0;
						break;
					}
					// Records the tab that was actually opened as the fallback for a later failed
					// mybaby login.
					if (isGetSchool)
						tempGroupId = checkedId;
					isGetSchool = true;
				}

				// This still runs when a login redirect happened, so lastCheckedId already holds
				// the requested tab while LoginActivity is open.
				if (R.id.radio_mybaby != checkedId) {
					lastCheckedId = checkedId;// 更新上次选中项
				}
			}
		}
	};
	private String updateUrl = "";
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		//判断是否退出后进行回退操作
		if(TIKidsApp.isExit){
			finish();
		}
		if (getIntent().getExtras() != null) {
			currentTag = getIntent().getExtras().getString(CURRENT_TAG);
			isJpush = getIntent().getExtras().getBoolean("isJPush", false);
			if(getIntent().getExtras().getInt("MyBaby_flag")==0){
			 MyBaby_flag = getIntent().getExtras().getInt("MyBaby_flag");
			}
			// A non-empty updateUrl makes the first "visible_alert" broadcast open the forced
			// upgrade dialog (see receiver and upGrade).
			if (getIntent().getExtras().getString("updateUrl") != null) {
				updateUrl = getIntent().getExtras().getString("updateUrl");
			}
		}
		// requestWindowFeature must be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题
		setContentView(R.layout.navigationbottab);
		// loginOut clears CacheManagerApp.ISSHOW only when this flag is 0.
		CacheManagerApp.LOGINFOREXIT = 1;
		// Used by setTabParams to give each of the five radio buttons one fifth of the screen. For
		// example, 1080 px gives 216 px per button.
		CacheManagerApp.WIDTH_PIXELS = getResources().getDisplayMetrics().widthPixels;
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		//CC视频状态的处理
		ccHandle = new CcStatus();
		ccsb = new CheckCcStatusBroadCast();
		// Receives CC status broadcasts (registered in onResume) and calls onCcCheckNeedListener
		// back on this activity.
		ccsb.setListerner(this);
		// The tabs must exist before the listener or onStart call check() or setCurrentTabByTag.
		intiTabHost();
		// 通知内容提示的消息
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		initMessgaAlertTextview();// 初始化相关textview
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);// 设置监听器
		// Non-null only when the activity is recreated from saved state. If the database is gone,
		// stored flag 2 sends the user to login; any other value falls back to the childcare tab.
		if (arg0 != null) {
			if (CacheManager.getInstance().getReadableDatabase() == null) {
				int flag1 = getSharedPreferences("3iKids", Context.MODE_PRIVATE)
						.getInt("flag", -1);
				if (flag1 == 2)
					redirectToLoginActivity(isJpush);
				else
					tabHost.setCurrentTabByTag(TAG_CHILDCARE);
			}
		}

		// Registered for the whole lifetime of the activity and unregistered in onDestroy, unlike
		// the receivers registered in onResume.
		visibleAlertReceiver(this);
		
		ScreenManager.getScreenManager().pushActivity(this);
		// The result is discarded, so this call has no effect on control flow.
		StringUtils.isNotBlank(CacheManagerApp.DOWNURL);
		// 下载状态广播接收器
		downloaedReceiver = new DownloadedReceiver();
		// DownloadedReceiver forwards title, message and flag to onNotificationChangedListenner.
		downloaedReceiver.setOnNotificationChangedListenner(this);
		// Prepares notificationUpdata before any upgrade dialog can call managerUpdata.notify(0,
		// notificationUpdata).
		initNotification();

	}

	
	private Notification notification;
	private NotificationManager notificationManager;
	private DownloadedReceiver downloaedReceiver ;
	private Notification.Builder builder;
	public ProgressDialog pBar;
	
	/**
	 * Builds the download notification: FLAG_NO_CLEAR keeps it from being swiped away, and a
	 * RemoteViews progress layout replaces the default content. Tapping it reopens this activity.
	 * mHandler later writes progress into contentView.
	 */
	private void initNotification() {
		 
		managerUpdata = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationUpdata = new Notification(R.drawable.ic_launcher, "正在下载：",
				System.currentTimeMillis());
		notificationUpdata.flags = Notification.FLAG_NO_CLEAR;

		view = new RemoteViews(getPackageName(),
				R.layout.upload_progressbar);

		intent = new Intent(this, MainNavigationActivity.class);
		pIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notificationUpdata.setLatestEventInfo(this, "正在下载", 0 + "%", pIntent);
		notificationUpdata.contentView = view;
		notificationUpdata.contentIntent = pIntent;
		
	}
	private int updatStatus;
	@Override
	protected void onResume() {
		super.onResume();
		// Runs the update check on every resume. The receiver's tag field makes sure at most one
		// update dialog is shown per instance.
		chechUpdate();// 调用版本升级的接口
		WriteMessageToFile.saveCrashInfo2File();
		TIKidsApp.setPublishMomentToEnd(); // 设置发布心动时刻结束状态

		//注册CC视频状态广播
		 IntentFilter  filterLcb = new  IntentFilter ("com.talrotec.tikids.check_cc_status.action"); 
		 // Registered here and unregistered in onPause, so CC status and download broadcasts are
		 // handled only while in the foreground.
		 this.registerReceiver(ccsb, filterLcb);
			
		this.registerReceiver(downloaedReceiver, new IntentFilter("demo.service.downloading"));
		
		// Any stored red-spot row shows the "find" badge at once, before the server replies.
		// Exceptions from the local query are ignored.
		try {
			ArrayList<RedSpotAlertBean> urList = new RedSpotAlertBean()
					.queryAll(CacheManager.getInstance().getReadableDatabase());
			if (urList != null && urList.size() > 0) {
				Intent itent = new Intent("visible_alert");
				itent.putExtra("visible", true);
				itent.putExtra("module", "find");
				sendBroadcast(itent);
			}
		} catch (Exception e) {
		}
		// 请求服务器获取红点展示内容
		pollingRedSpotData();
	}
	
	//不再进行CC状态监听需要进行注销
	@Override
	protected void onPause() {
		// Must pair with the registrations in onResume; unregistering a receiver that was never
		// registered throws.
		unregisterReceiver(ccsb);
		unregisterReceiver(this.downloaedReceiver);
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A tag from the launch intent is applied once and then cleared, so later onStart calls
		// leave the user's selection alone. MyBaby sets the tab directly, because checking
		// radio_mybaby would open the recorder instead.
		if (currentTag != null && !currentTag.equals("")) {
			if (currentTag.equals(TAG_CHILDCARE)) {
				radioGroup.check(R.id.radio_childcare);
				setAlertIconVisible(text_childcare_mes);
			} else if (currentTag.equals(TAG_SOFTWARE)) {
				radioGroup.check(R.id.radio_software);
				setAlertIconVisible(text_software_mes);
			} else if (currentTag.equals(TAG_MYBABY)) {
				tabHost.setCurrentTabByTag(TAG_MYBABY);
				setAlertIconVisible(text_mybaby_mes);
			} else if (currentTag.equals(TAG_EXPERT)) {
				radioGroup.check(R.id.radio_ask);
				setAlertIconVisible(text_ask_mes);
			} else if (currentTag.equals(TAG_BBS)) {
				radioGroup.check(R.id.radio_interaction);
				setAlertIconVisible(text_interaction_mes);
			}
			currentTag = "";
		}
	}

	// 关闭广播
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with visibleAlertReceiver in onCreate.
		unregisterReceiver(receiver);
	}

	private void setAlertIconVisible(TextView textview) {
		textview.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化消息提示textview
	 */
	private void initMessgaAlertTextview() {
		text_childcare_mes = (TextView) findViewById(R.id.text_childcare_mes);
		text_software_mes = (TextView) findViewById(R.id.text_software_mes);
		text_mybaby_mes = (TextView) findViewById(R.id.text_mybaby_mes);
		text_interaction_mes = (TextView) findViewById(R.id.text_interaction_mes);
		text_ask_mes = (TextView) findViewById(R.id.text_ask_mes);
	}

	public void visibleAlertReceiver(Context context) {
		IntentFilter filter = new IntentFilter("visible_alert");
		registerReceiver(receiver, filter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// requestCode is the radio id passed by the login redirect. Any result other than
		// RESULT_OK falls back to the childcare tab.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case R.id.radio_childcare:
				tabHost.setCurrentTabByTag(TAG_CHILDCARE);
				setTitle("育儿学堂");
				break;
			case R.id.radio_software:
				tabHost.setCurrentTabByTag(TAG_SOFTWARE);
				setTitle("我的空间");
				break;
				
			case R.id.radio_mybaby:
				// Without an FTP URL, this logs in again through the protocol and reverts the
				// radio to tempGroupId. isGetSchool is cleared so that the revert, if it runs the
				// listener, does not record itself as the fallback.
				if (CacheManagerApp.FTP_FILE_URL == null
						|| CacheManagerApp.FTP_FILE_URL.equals("")) {
					CacheManagerApp.loginByProtocal(MainNavigationActivity.this,
							CacheManagerApp.USER);
					radioGroup.check(tempGroupId);
					isGetSchool = false;
					break;
				}
				tabHost.setCurrentTabByTag(TAG_MYBABY);
				setTitle(getResources().getString(R.string.myBaby_title));
				break;
				
			case R.id.radio_ask:
				tabHost.setCurrentTabByTag(TAG_EXPERT);
				setTitle("专家问答");
				break;

			case R.id.radio_interaction:
				tabHost.setCurrentTabByTag(TAG_BBS);
				setTitle(getResources().getString(R.string.shezhi));
				Message msg = Message.obtain();
				msg.what = ISLOGIN;
				// Sent on handler, which this class creates without a handleMessage override.
				handler.sendMessage(msg);
				break;
			}
			// Same fallback bookkeeping as in the listener. If the listener ran during the revert
			// it has already reset isGetSchool to true.
			if (isGetSchool)
				tempGroupId = requestCode;
			isGetSchool = true;
		} else {
			radioButton = (RadioButton) findViewById(R.id.radio_childcare);
			radioButton.setChecked(true);
			tabHost.setCurrentTabByTag(TAG_CHILDCARE);
			setTitle("育儿学堂");
		}
	}

	/**
	 * Sends userId, schoolId and version (null if the package lookup fails) to the red-spot
	 * protocol. The response bean is ignored: the local red-spot table is read again instead, and
	 * any row shows the "find" badge. sendTask is called with false here and in chechUpdate.
	 */
	public void pollingRedSpotData() {
		String version = null;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 1).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		RedSpotAlertProtocal redSpotAlertProtocal = new RedSpotAlertProtocal();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", CacheManagerApp.UUID);
		params.put("schoolId", CacheManagerApp.SCHOOLE_ID);
		params.put("version", version);
		NetTask task = new NetTask(redSpotAlertProtocal, params) {
			@Override
			protected void onResponse(NetTask arg0, Object arg1) {
				UpdateDataBean bean = (UpdateDataBean) arg1;
				ArrayList<RedSpotAlertBean> urList = new RedSpotAlertBean()
						.queryAll(CacheManager.getInstance().getReadableDatabase());

				if (urList != null && urList.size() > 0) {
					Intent itent = new Intent("visible_alert");
					itent.putExtra("visible", true);
					itent.putExtra("module", "find");
					sendBroadcast(itent);
				}
			}
		};
		sendTask(task, false);
	}
	
	/**
	 * Sets ISSHOW, then asks the server for update status and broadcasts it with module
	 * "updateAppSoft" and the bean attached. A null bean or status 0 or 1 gives visible true, and
	 * status 2 gives visible false. The receiver decides from the bean whether to show a dialog.
	 */
	public void chechUpdate() {
		String version = null;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 1).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		CacheManagerApp.ISSHOW = true;
		RedSpotAlertProtocal redSpotAlertProtocal = new RedSpotAlertProtocal();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", CacheManagerApp.UUID);
		params.put("schoolId", CacheManagerApp.SCHOOLE_ID);
		params.put("version", version);
		NetTask task = new NetTask(redSpotAlertProtocal, params) {
			@Override
			protected void onResponse(NetTask arg0, Object arg1) {
				UpdateDataBean bean = (UpdateDataBean) arg1;
				Intent itent = new Intent("visible_alert");
				if (bean != null) {
					if (bean.updateStatus != 0) {
						if (bean.updateStatus == 1) {
							itent.putExtra("visible", true);
						} else if (bean.updateStatus == 2) {
							itent.putExtra("visible", false);
						}
					} else {
						itent.putExtra("visible", true);
					}
				} else {
					itent.putExtra("visible", true);
				}
				itent.putExtra("module", "updateAppSoft");
				itent.putExtra("updateData", bean);
				sendBroadcast(itent);
			}
		};
		sendTask(task, false);
	}

	/**
	 * Adds five tabs whose tags match the TAG_ constants. Childcare and MyBaby both host
	 * MyBabyHomeActivity. The starting tab comes from CacheManagerApp.CURRENT_TAB.
	 */
	private void intiTabHost() {
		tabHost = getTabHost();
		 tabHost.addTab(tabHost.newTabSpec(TAG_CHILDCARE)
         .setIndicator(TAG_CHILDCARE)
         .setContent(new Intent(this,
             MyBabyHomeActivity.class)));

		tabHost.addTab(tabHost.newTabSpec(TAG_SOFTWARE)
				.setIndicator(TAG_SOFTWARE)
				.setContent(new Intent(this, MomentCardActivity.class)));

		tabHost.addTab(tabHost.newTabSpec(TAG_MYBABY)
				.setIndicator(TAG_MYBABY)
				.setContent(new Intent(this, MyBabyHomeActivity.class)));

		tabHost.addTab(tabHost.newTabSpec(TAG_EXPERT)
				.setIndicator(TAG_EXPERT)
				.setContent(new Intent(this, FindActivity.class)));

		tabHost.addTab(tabHost.newTabSpec(TAG_BBS)
				.setIndicator(TAG_BBS)
				.setContent(new Intent(this, SettingFace.class)));

		tabHost.setCurrentTab(CacheManagerApp.CURRENT_TAB);
		tabHost.getCurrentTabView().setBackgroundDrawable(getResources().getDrawable(R.drawable.white));
	}

	/**
	 * Uses WIDTH_PIXELS, so it must run after onCreate has set that value.
	 */
	private void setTabParams(int resId) {
		radioButton = (RadioButton) findViewById(resId);
		radioButton.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		radioButton.getLayoutParams().width = CacheManagerApp.WIDTH_PIXELS / 5;
	}

	public void login() {
		if (CacheManagerApp.LOGIN == 0) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Back is consumed on every action; only the first ACTION_DOWN (repeat 0) acts, either with
	 * the fliper broadcast or the exit dialog. All other keys go to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				if(MyBaby_flag==1&&tabHost.getCurrentTabTag().equals("MyBaby")){
					Intent intent = new Intent();
					intent.setAction("fliper");
					sendBroadcast(intent);
				}else{
					
					dlg1= new AlertDialog.Builder(this).create();
					dlg1.show();
					Window window = dlg1.getWindow();
					View dlgView = View.inflate(this, R.layout.custom_dialog, null);
					window.setContentView(dlgView);
					
					TextView zhuxiao = (TextView) dlgView.findViewById(R.id.tv_alertdialog_text);
					zhuxiao.setText(getString(R.string.alert_exit));
					Button queding = (Button) dlgView.findViewById(R.id.btn_ok);
					Button quxiao = (Button) dlgView.findViewById(R.id.btn_cancel);
					queding.setOnClickListener(this);
					quxiao.setOnClickListener(this);
				}

			}

		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_ok:
			dlg1.dismiss();
			loginOut();
			break;

		case R.id.btn_cancel:
			dlg1.dismiss();
			break;

		default:
			break;
		}

	}
	/**
	 * Clears the "istest" preference and closes every tracked activity. If a user is cached, it
	 * also closes the database, resets LOGIN and drops the user. isExit is set last, so any new
	 * instance of this activity finishes itself in onCreate.
	 */
	public void loginOut() {
		if(CacheManagerApp.LOGINFOREXIT == 0){
			CacheManagerApp.ISSHOW = false;
		}
		SharedPreferences sp = getSharedPreferences("3iKids", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("istest", false);
		editor.commit();
		ScreenManager.getScreenManager().popAllActivityExceptOne(null);
		if (CacheManager.getInstance().getUserBean() != null) {
			if (CacheManager.getInstance().getReadableDatabase().isOpen())
				CacheManager.getInstance().getReadableDatabase().close(); // 关闭数据库连接
			CacheManagerApp.LOGIN = 0;
			CacheManager.getInstance().setUser(null);
		}
		ScreenManager.getScreenManager().popAllActivityExceptOne(null);
		finish();
		TIKidsApp.isExit=true;
	}
	/**
	 * 回到LoginActivity
	 * 
	 * @param isFromJpush
	 */
	private void redirectToLoginActivity(boolean isFromJpush) {
		// Hides this activity while LoginActivity is shown, instead of finishing it.
		setVisible(false);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isJPush", isFromJpush);
		startActivity(intent);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore and save are skipped while the shared database is null, matching the recovery
		// branch in onCreate.
		if (CacheManager.getInstance().getReadableDatabase() != null) {
			super.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (CacheManager.getInstance().getReadableDatabase() != null) {
			super.onSaveInstanceState(outState);
		}
	}

	// 接收红点及版本更新广播
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// tag is checked here and again below, so the forced upgrade dialog and the update
			// dialog together appear at most once per instance.
			if(tag==0&&updateUrl!=null&&!"".equals(updateUrl)){
				tag = 1;
				upGrade(context, updateUrl);
			}
			boolean visible = (Boolean) intent.getExtras().get("visible");
			String module = (String) intent.getExtras().get("module");
			UpdateDataBean updateDataBean = (UpdateDataBean) intent.getSerializableExtra("updateData");

			if (module != null && !module.equals("")) {
				if (visible) {
					if (module.equals("mes_home")) {
						text_childcare_mes.setVisibility(View.VISIBLE);
					} else if (module.equals("moment")) {
						text_software_mes.setVisibility(View.VISIBLE);
					} else if (module.equals("find")) {
						text_interaction_mes.setVisibility(View.VISIBLE);
					}
				} else {
					if (module.equals("mes_home")) {
						text_childcare_mes.setVisibility(View.INVISIBLE);
					} else if (module.equals("moment")) {
						text_software_mes.setVisibility(View.INVISIBLE);
					} else if (module.equals("find")) {
						text_interaction_mes.setVisibility(View.INVISIBLE);
					}
				}
				if(module.equals("updateAppSoft") && (updateDataBean != null)){
					String downLoadPath = null;
					if(updateDataBean.updateUrl != null && !updateDataBean.updateUrl.equals("")){
						downLoadPath = updateDataBean.updateUrl;
					}
					if(updateDataBean.updateStatus != 0 && downLoadPath != null && tag == 0){
						gengxindia(updateDataBean.updateUrl, updateDataBean.updateStatus);
						tag = 1;
					}
				}
			}
		}
	};
	/**
	 * Cancelable update dialog showing CacheManagerApp.REMARK. OK starts downloading from
	 * CacheManagerApp.DOWNURL; Cancel only dismisses.
	 */
	public void gengxindia() {
		final String downLoadPath = CacheManagerApp.DOWNURL;
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		View dlgView = View.inflate(this, R.layout.gengxindia, null);
		window.setContentView(dlgView);
		TextView masaage = (TextView) dlgView.findViewById(R.id.gengxinmes);
		masaage.setText(CacheManagerApp.REMARK);
		Button queding = (Button) dlgView.findViewById(R.id.queding1);
		queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				pBar = new ProgressDialog(MainNavigationActivity.this);
				pBar.setTitle(MainNavigationActivity.this.getResources().getString(
						R.string.zhengzaixiazai));
				pBar.setMessage(MainNavigationActivity.this.getResources().getString(
						R.string.qingxiaohou));
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				downFile(downLoadPath);
			}
		});
		Button quxiao = (Button) dlgView.findViewById(R.id.quxiao1);
		quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				if (pBar != null && pBar.isShowing()) {
					pBar.dismiss();
				}
			}
		});
	}
	/**
	 * Non-cancelable update dialog that downloads from path, not from DOWNURL. With flag 2 the
	 * second button reads exit and logs out; with flag 1 it only dismisses. Any other flag leaves
	 * that button as the layout defines it, with no listener.
	 */
	public void gengxindia(final String path, int flag) {
		final String downLoadPath = CacheManagerApp.DOWNURL;
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		View dlgView = View.inflate(this, R.layout.gengxindia, null);
		window.setContentView(dlgView);
		TextView masaage = (TextView) dlgView.findViewById(R.id.gengxinmes);
		masaage.setText(CacheManagerApp.REMARK);
		Button queding = (Button) dlgView.findViewById(R.id.queding1);
		queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				pBar = new ProgressDialog(MainNavigationActivity.this);
				pBar.setTitle(MainNavigationActivity.this.getResources().getString(
						R.string.zhengzaixiazai));
				pBar.setMessage(MainNavigationActivity.this.getResources().getString(
						R.string.qingxiaohou));
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Shows the progress notification before the thread starts, so mHandler's updates
				// have something to refresh.
				managerUpdata.notify(0, notificationUpdata);
				downFile(path);
			}
		});
		Button quxiao = (Button) dlgView.findViewById(R.id.quxiao1);
		if(flag == 2){
			quxiao.setText("退出");
			quxiao.setVisibility(View.VISIBLE);
			quxiao.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlg.dismiss();
					if (pBar != null && pBar.isShowing()) {
						pBar.dismiss();
					}
					loginOut();
				}
			});
		}else if(flag ==1){
			quxiao.setText("取消");
			quxiao.setVisibility(View.VISIBLE);
			quxiao.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlg.dismiss();
					if (pBar != null && pBar.isShowing()) {
						pBar.dismiss();
					}
				}
			});
		}
	}
	
	/**
	 * Starts at 0 and becomes 1 once any update or upgrade dialog has been shown. It is never
	 * reset within an instance.
	 */
	private int tag = 0;
	/**
	 * Forced upgrade dialog that cannot be dismissed by touch or Back. OK disables itself so a
	 * second tap cannot start a second download. The other button logs out.
	 */
	private void upGrade(Context context, String url){
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.show();
		final String upGradeUrl = url;
		Window window = dlg.getWindow();
		View dlgView = View.inflate(context, R.layout.upgrade_dia, null);
		window.setContentView(dlgView);
		final Button queding = (Button) dlgView.findViewById(R.id.queding1);
		final Button quxiao = (Button) dlgView.findViewById(R.id.quxiao1);
		queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				queding.setEnabled(false);
				pBar = new ProgressDialog(MainNavigationActivity.this);
				pBar.setTitle(MainNavigationActivity.this.getResources().getString(
						R.string.zhengzaixiazai));
				pBar.setMessage(MainNavigationActivity.this.getResources().getString(
						R.string.qingxiaohou));
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				managerUpdata.notify(0, notificationUpdata);
				downFile(upGradeUrl);
			}
		});
		quxiao.setVisibility(View.VISIBLE);
		quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				if (pBar != null && pBar.isShowing()) {
					pBar.dismiss();
				}
				loginOut();
			}
		});
	
	}

	/**
	 * Downloads on a new thread into bbt.apk at the external storage root, overwriting any earlier
	 * file, then hands off to down() on the main thread. Failures are only printed, and the
	 * finally block always shuts down the HTTP connection manager.
	 */
	void downFile(final String url) {
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// HttpEntity reports -1 when the length is unknown. The value is copied to
					// progressMaxLen for mHandler's percentage.
					double length = entity.getContentLength();
					progressMaxLen = length;
					is = entity.getContent();
					if (is != null) {

						File file = new File(
								Environment.getExternalStorageDirectory(), "bbt.apk");
						fileOutputStream = new FileOutputStream(file);
						/* 1M 写出缓冲 */
						byte[] data = new byte[1024 * 1024];
						/* 10K 读取缓冲 */
						byte[] buf = new byte[1024 * 10];
						/* 文件写出缓冲临界值 */
						int thresholdByteToStartCpy = 1000 * 1024;
						/* 文件累积建成缓冲索引 */
						int idx = 0;
						int ch = -1;
						int count = 0;
						// Reads up to 10 KB at a time into the 1 MB buffer. A flush happens once
						// idx reaches 1,024,000, so idx never goes past 1,024,000 + 10,240 =
						// 1,034,240, which still fits in 1,048,576 bytes.
						while ((ch = is.read(buf)) != -1) {
							/* 累积缓冲 */
							System.arraycopy(buf, 0, data, idx, ch);
							/* 缓冲达到临界值时写出文件 */
							idx = idx + ch;
							// Writing in large blocks cuts down on file writes. The remainder is
							// written after the loop.
							if (idx >= thresholdByteToStartCpy) {
								fileOutputStream.write(data, 0, idx);
								idx = 0;
							}
							count += ch;

							progress = count;
							// 读完全部数据时不再更新进度
							if (progress == length)
								continue;
							if (progress > 0) {
								// Sends a tick each time count passes another fortieth of the
								// length. For example, with 4,000,000 bytes a tick goes out at
								// 100,000, 200,000 and so on. readIndex is a field that starts at
								// 1.
								if (progress > (length / 40.0) * readIndex) {
									++readIndex;
									mHandler.sendEmptyMessage(0);
								}
							}

						}
						if (idx > 0)
							fileOutputStream.write(data, 0, idx);
						// Message 1 marks completion, cancels notification 0 and logs out. It is
						// queued before down() posts update(), so it runs first on the main
						// thread.
						if (progress == length) {
							mHandler.sendEmptyMessage(1);
						}

						System.out.println("count-------------------------:" + count);
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					is.close();
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Created on the main thread with the activity, so down() runs its Runnable on the UI thread.
	 */
	private Handler handler1 = new Handler();

	int readIndex = 1;

	/**
	 * pBar is assigned in the button handler before downFile is called, so it is set when this
	 * Runnable runs.
	 */
	void down() {
		handler1.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	/**
	 * Reads the same bbt.apk path that downFile writes. A file that fails the signature check is
	 * deleted; otherwise the package installer opens in a new task.
	 */
	void update() {
		File apkFile = new File(Environment.getExternalStorageDirectory(), "bbt.apk");
		if (!isSignedLikeThisApp(apkFile)) {
			apkFile.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Returns false for an unparsable archive, missing signatures or a different package name.
	 * Otherwise the installed and archive signature arrays must be equal element by element and in
	 * the same order.
	 */
	private boolean isSignedLikeThisApp(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
 	/**
 	 * Holds the list from the latest CC status response.
 	 */
 	private List cCStatusList =  null;
	/**
	 * Without network or Wi-Fi it shows a toast and stops. The one-element array lets the
	 * anonymous task write a result that onResopnseFinished can read. Only the first status is
	 * used, and only when respCode is 1. "1" posts "reviewing"; "2" and "0" delete the local row
	 * for the video id and post failure or success.
	 */
	public void checkCcStatusOnServer(final String  videoId) {
		if ((!Utils.isHasNetworkInfo(this))
				&& (!Utils.checkWifi(this))) {
			Toast toast = Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.refresh_no_net_alert),
					Toast.LENGTH_SHORT);
			toast.show();
			return;
		}

		CcHandleStatusProtocal ccStatusPro = new CcHandleStatusProtocal();
		final List[] statusList = new List[1];

		NetTask paramTask = new NetTask(ccStatusPro, videoId) {

			@Override
			protected void onResponse(NetTask task, Object data) {
				cCStatusList = (ArrayList) data;
				statusList[0] = cCStatusList;
			}

			@Override
			protected void onResopnseFinished(int respCode, Object packObj) {

				super.onResopnseFinished(respCode, packObj);
				if (statusList[0] == null || statusList[0].isEmpty()) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"服务器返回信息为空！", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					CcStatus ccStatus = (CcStatus) statusList[0].get(0);
					if ((respCode == 1) && (ccStatus != null)) {
						if ("1".equals(ccStatus.isVisible)) {
							setUpNotification("你上传的以下视频正在审核中,请稍后查看！", videoId, 0);
						} else if ("2".equals(ccStatus.isVisible)) {
							// 删除数据库中状态信息，并提示审核失败
							ccHandle.deleteByWhereClause(CacheManager
									.getInstance().getWritableDatabase(),
									"_id=?", new String[] { videoId });
							setUpNotification("你上传的以下视频审核失败！", videoId, -1);
						} else if ("0".equals(ccStatus.isVisible)) {
							// 删除数据库中状态信息，并提示审核成功
							ccHandle.deleteByWhereClause(CacheManager
									.getInstance().getWritableDatabase(),
									"_id=?", new String[] { videoId });
							setUpNotification("你上传的以下视频审核成功！", videoId, 1);
						}
					}

					return;
				}

			}
		
		};
		this.sendTask(paramTask, false);
	}
	
	// 发送通知
	private void setUpNotification(String title, String message ,int flag) {
		if(builder == null){
			builder = new Notification.Builder(
					getApplicationContext()).setContentTitle(title)
					.setContent(null).setSmallIcon(R.drawable.notice_upload)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true);
			notification = builder.getNotification();
		}
		switch(flag){
		case 0:
			builder.setSmallIcon(R.drawable.notice_checking);
			break;
		case 1:
			builder.setSmallIcon(R.drawable.notice_ok);
			break;
		case -1:
			builder.setSmallIcon(R.drawable.notice_fail);
			break;
		}
		notification = builder.getNotification();
		notification.setLatestEventInfo(getApplicationContext(),
				title, message, null);
		notificationManager.notify(10, notification);
	}

	@Override
	public void onCcCheckNeedListener(String videoId) {
		// Null or empty video ids are ignored, so no request is sent.
		if (videoId == null || videoId.equals("")) return;
		checkCcStatusOnServer(videoId);		
	}

	@Override
	public void onNotificationChangedListenner(String title, String message, int dataFlag) {
		updateNotificationDone(title, message, dataFlag);	
	}
	
	/**
	 * Builds a new builder on every call. Flag 1 sets the done icon and flag 0 the checking icon;
	 * any other flag sets no small icon. Like setUpNotification, it posts under id 10.
	 */
	private void updateNotificationDone(String message, String voideoId, int flag) {
		//修改通知状态
		Notification.Builder builder = new  Notification.Builder(
					getApplicationContext()).setContentTitle(message)
					.setContent(null);
		if (flag == 1) {//上传完成
			builder.setSmallIcon(R.drawable.notice_ok);
		}else if(flag == 0){
			builder.setSmallIcon(R.drawable.notice_checking);
		}
		builder.setWhen(System.currentTimeMillis()).setAutoCancel(true);
		notification = builder.getNotification();
		notification.setLatestEventInfo(getApplicationContext(),
				message, voideoId, null);
		notificationManager.notify(10, notification);
	}
	
	// 通知设置
	private RemoteViews view = null;
	
	// 通知设置
	private Notification notificationUpdata = new Notification();
	private NotificationManager managerUpdata = null;
	private Intent intent = null;
	private PendingIntent pIntent = null;
	/**
	 * Written by the download thread and read by mHandler on the main thread to compute the
	 * percentage.
	 */
	private double progressMaxLen = 0.0d;
	private double progress = 0.0d;

	
	/**
	 * Runs on the main thread. Case 0 computes progress / progressMaxLen * 100; for example,
	 * 2,500,000 of 4,000,000 gives 62.5, so the bar shows 62 and the text 62.50. Case 1 shows
	 * completion, posts and then cancels notification 0, and logs out.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// progressMaxLen为服务器端文件的总大小
				double i = progress / (double) progressMaxLen * 100;
				notificationUpdata.contentView.setProgressBar(R.id.prgBar, 100,
						(int) i, false);
				DecimalFormat df = new DecimalFormat("0.00");
				notificationUpdata.contentView.setTextViewText(R.id.tv_progress,
						 "下载" + df.format(i)
								+ "%");
				notificationManager.notify(0, notificationUpdata);
				break;
			case 1:
				notificationUpdata.contentView.setTextViewText(R.id.tv_progress,
						"下载" + "完成");
				managerUpdata.notify(0, notificationUpdata);
				managerUpdata.cancel(0);
				loginOut();
				break;
			default:
				break;
			}
		};
	};
}
