/*
 * Routes JPush broadcasts. onReceive reads "countType" from the push extras into mesType, then
 * branches on the intent action: a received notification becomes an in-app "visible_alert"
 * broadcast, an opened one starts the matching screen through openNotification, and a custom
 * message goes through processCustomMessage. When the cache database is unavailable on open, a
 * one-shot receiver waits for "AutoLogin" and then calls openNotification with the same mesType,
 * so that field is shared by both receivers.
 */
package com.talrotec.tikids.bbt.jpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.activityutils.NullActivity;
import com.talrotec.tikids.bbt.myBaby.todayGeneralSituation.activity.TodayGeneralSituationActivity;
import com.talrotec.tikids.bbt.myspace.act.ToBanZhuRen;
import com.talrotec.tikids.bbt.myspace.act.ToYuanZhang;
import com.talrotec.tikids.bbt.navigation.MainNavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
	private NotificationManager mNotificationManager;
	/**
	 * Set only from non-empty, parsable extras; otherwise it keeps the value from an earlier
	 * onReceive on this instance, or null, and the deferred receiver reads it later.
	 */
	public String mesType;

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (null == mNotificationManager) {
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();

		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		try {
			if (null != extras && extras.length() > 0) {
				// optString gives an empty string when "countType" is absent, which falls through
				// to the default branches below.
				mesType = new JSONObject(extras).optString("countType");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//推送来的消息，用来记录没看过的消息个数
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Intent itent = new Intent("visible_alert");
			itent.putExtra("visible", true);
			// Type "6" marks the moment module for listeners; every other type marks the message
			// home.
			if ("6".equals(mesType)) {
				itent.putExtra("module", "moment");
			} else {
				itent.putExtra("module", "mes_home");
			}
			context.sendBroadcast(itent);
		/**
		 * 用户点击了消息，跳转到相应界面
		 */
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			SQLiteDatabase db = CacheManager.getInstance().getWritableDatabase();
			// A null database means the app is not ready, so a placeholder activity starts and the
			// real target opens only after "AutoLogin" via loginSuccessReceiver.
			if (db == null) {
				loginSuccessReceiver(context);
				Intent intent1 = new Intent(context, NullActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// NEW_TASK is required because a broadcast receiver's context is not an activity.
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent1);
			} else {
				openNotification(context, mesType);
			}
			/**
			 * 收到自定义消息,判断私信界面是否在前台
			 */
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			processCustomMessage(context, bundle);

		}
	}

	/**
	 * 打开通知
	 * 
	 * @param context
	 * @param mesType
	 */
	private void openNotification(Context context, String mesType) {
		if ("5".equals(mesType)) {//更多界面——综合评价
			Intent intent = new Intent(context, TodayGeneralSituationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);

		} else if ("6".equals(mesType)) {// 时光轴
			intentPutExtra(context, "Software");

		} else if ("7".equals(mesType)) {//通知-园长私信
			Intent intent = new Intent(context, ToYuanZhang.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);

		} else if ("8".equals(mesType)) {//通知-班主任私信
			Intent intent = new Intent(context, ToBanZhuRen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);

		} else {
			// Any other or missing type, null included, opens the main navigation on the
			// "Childcare" tab.
			intentPutExtra(context, "Childcare");
		}
	}

	private void intentPutExtra(Context context, String Software) {
		Intent intent = new Intent(context, MainNavigationActivity.class);
		// MainNavigationActivity chooses its tab from "current_tag"; "isJPush" marks a launch from
		// a push.
		intent.putExtra("current_tag", Software);
		intent.putExtra("isJPush", true);
		if (Software.equals("MyBaby")) {
			intent.putExtra("MyBaby_flag", 0);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * 登陆成功后发送广播唤醒
	 */
	public void loginSuccessReceiver(final Context context) {
		IntentFilter filter = new IntentFilter("AutoLogin");
		// Registered on the application context so it outlives this onReceive call.
		CacheManager.getInstance().getApplication().registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent data) {
			openNotification(context, mesType);
			// Unregistering after the first delivery makes the deferred open happen once per
			// registration.
			CacheManager.getInstance().getApplication().unregisterReceiver(receiver);
		}
	};

	/**
	 * 消息推送过来的处理
	 * 
	 * @param context
	 * @param bundle
	 */
	private void processCustomMessage(Context context, Bundle bundle) {
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

		try {
			if (StringUtils.isNotBlank(message)) {
				
				// optInt yields 0 when "type" is missing, so such messages are ignored; malformed
				// JSON is caught below.
				int type = new JSONObject(message).optInt("type");
					System.out.println("message=="+message+"         extras="+extras);
				//消息类型  1.老师消息
				if (type == 1) {

					// The class-teacher screen is checked first; if neither screen is in the
					// foreground the message is dropped.
					if (ToBanZhuRen.isTeacherForeground) {
						System.out.println("ToBanZhuRen.isTeacherForeground=="+ToBanZhuRen.isTeacherForeground);
						Intent msgIntent = new Intent("com.talrotec.tikids.bbt.myspace.act.toban.MESSAGE_RECEIVED_ACTION");
						context.sendBroadcast(msgIntent);
					} else if (ToYuanZhang.isForeground) {
						System.out.println("ToYuanZhang.isForeground =="+ToYuanZhang.isForeground);
						Intent msgIntent = new Intent("com.talrotec.tikids.bbt.myspace.act.yuan.MESSAGE_RECEIVED_ACTION");
						context.sendBroadcast(msgIntent);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("jpush message :" + "Unexpected: extras is not a valid json");
		}

	}
}
