/*
 * Runs a background service that schedules 23 daily repeating alarm broadcasts and, when started
 * with the start action, polls a server once for pending messages belonging to the user id stored
 * in shared preferences. Results are counted into three categories, added to static counters on
 * the navigation activity, and each non-empty category raises one notification that opens the
 * navigation activity on the matching tab. The synchronized onStart and the worker thread
 * coordinate through the static isAvailable flag and the notificationThread field, guarded by the
 * service's own monitor.
 */
package com.talrotec.tikids.bbt.utils.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.framework.activity.IBaseActivity;
import com.framework.network.NetTask;
import com.framework.utils.KBMCLog;
import com.talrotec.tikids.bbt.navigation.MainNavigationActivity;
import com.talrotec.tikids.bbt.pullMessage.PullMessageReceiver;
import com.talrotec.tikids.bbt.pullMessage.bean.PullMessageBean;
import com.talrotec.tikids.bbt.pullMessage.protocal.PullMessageProtocal;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PullMessageService extends Service implements IBaseActivity{
	private Notification notification;
	private NotificationManager manager;
	private SharedPreferences preferences;
	private String userId;
	private String fdCanSend;
	private NotificationThread notificationThread;
	/**
	 * Reused by initAlarmService: each alarm time is built by overwriting the hour and minute of
	 * this one instance.
	 */
	Calendar calendar = Calendar.getInstance();

	public static final String TAG = "3iKids"; 

	/**
	 * map turns a message type id into a tab tag; mapHour and mapMinute, keyed "1" to "23", hold
	 * the alarm times.
	 */
	private HashMap map,mapHour,mapMinute;
	
	public static final String ACTION_START = "action_start";
	public static final String ACTION_STOP = "action_stop";

	public static final int TYPE_DEFAULT = 0;

	@Override
	public void onCreate() {
		initPreferences();
		initNotificationManager();
		initTypeAndPage();
		initTimeHourAndMinute();

		initAlarmService();
	}

	/**
	 * Static, so it is shared by every service instance and the worker thread; true means a poll
	 * may still run.
	 */
	public static boolean isAvailable = true;

	private void initAlarmService(){
		//控制广播发送
		Intent mIntent = new Intent(PullMessageService.this, PullMessageReceiver.class);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		// Starts from now with seconds and milliseconds zeroed, so each alarm fires on an exact
		// minute.
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // i runs from 1 to 23 to match the string keys; for example i=17 reads "17" from both maps
        // and gives 17:15.
        for(int i=1;i<mapHour.size()+1;i++){
        	calendar.set(Calendar.HOUR_OF_DAY, (Integer)mapHour.get(i+""));
        	calendar.set(Calendar.MINUTE, (Integer)mapMinute.get(i+""));
        	// Request code i keeps the 23 PendingIntents distinct; with the same code and the same
        	// intent, each setRepeating would replace the previous alarm.
        	PendingIntent pi = PendingIntent.getBroadcast(PullMessageService.this, i, mIntent, 0);
    		// Repeats every 86,400,000 ms (one day) on wall-clock time; the first trigger is today
    		// at that hour and minute, even if it has already passed.
    		am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),24* 60 * 60 * 1000, pi);
        }
	}

	/**
	 * launchNotification only passes "1", "7" and "9", which pick the MyBaby, BBS and Expert tabs.
	 */
	private void initTypeAndPage() {
		map = new HashMap();
		map.put("1","MyBaby");
		map.put("2","MyBaby");
		map.put("3","MyBaby");
		map.put("4","MyBaby");
		map.put("5","MyBaby");
		map.put("6","MyBaby");
		map.put("7","BBS");
		map.put("8","BBS");
		map.put("9","Expert");
	}
	
	private void initTimeHourAndMinute() {
		mapHour = new HashMap();
		mapHour.put("1", 7);
		mapHour.put("2", 8);
		mapHour.put("3", 8);
		mapHour.put("4", 8);
		mapHour.put("5", 8);
		mapHour.put("6", 9);
		mapHour.put("7", 10);
		mapHour.put("8", 11);
		mapHour.put("9", 12);
		mapHour.put("10", 12);
		mapHour.put("11", 13);
		mapHour.put("12", 13);
		mapHour.put("13", 14);
		mapHour.put("14", 15);
		mapHour.put("15", 16);
		mapHour.put("16", 17);
		mapHour.put("17", 17);
		mapHour.put("18", 17);
		mapHour.put("19", 17);
		mapHour.put("20", 18);
		mapHour.put("21", 18);
		mapHour.put("22", 19);
		mapHour.put("23", 19);

		mapMinute = new HashMap();
		mapMinute.put("1", 30);
		mapMinute.put("2", 0);
		mapMinute.put("3", 15);
		mapMinute.put("4", 30);
		mapMinute.put("5", 45);
		mapMinute.put("6", 0);
		mapMinute.put("7", 0);
		mapMinute.put("8", 0);
		mapMinute.put("9", 0);
		mapMinute.put("10", 30);
		mapMinute.put("11", 0);
		mapMinute.put("12", 30);
		mapMinute.put("13", 0);
		mapMinute.put("14", 0);
		mapMinute.put("15", 0);
		mapMinute.put("16", 0);
		mapMinute.put("17", 15);
		mapMinute.put("18", 30);
		mapMinute.put("19", 45);
		mapMinute.put("20", 0);
		mapMinute.put("21", 30);
		mapMinute.put("22", 0);
		mapMinute.put("23", 30);
	}

	private void initPreferences() {
	}

	private void initNotificationManager() {
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		// 设置notification icon
		notification.icon = R.drawable.icon;
		// 设置提示信息
		notification.tickerText = getResources().getString(R.string.app_name);
		//获取默认声音
		notification.defaults = Notification.DEFAULT_SOUND;

		notification.defaults = Notification.DEFAULT_ALL;
		// 设置notification 标识
		notification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * NotifiId is both the notification id and the PendingIntent request code; typeId must be a
	 * key of map, or map.get returns null and the equals call throws.
	 */
	private void launchNotification(int NotifiId, String title, String content,String typeId){
		notification.when = System.currentTimeMillis();

		Intent mIntent = new Intent(PullMessageService.this, MainNavigationActivity.class);
		mIntent.putExtra("current_tag", (String)map.get(typeId));
		
		// Only the MyBaby tab gets the extra flag, set to 0.
		if(((String)map.get(typeId)).equals("MyBaby")){
			mIntent.putExtra("MyBaby_flag", 0);
		}

		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so
		// the new extras take effect.
		PendingIntent contentIntent = PendingIntent.getActivity( getApplicationContext(),  
				NotifiId, mIntent,PendingIntent.FLAG_CANCEL_CURRENT );

		// The one shared Notification object is mutated on every call, so its when and event info
		// always reflect the latest call.
		notification.setLatestEventInfo( getApplicationContext(), title, content, contentIntent );
		manager.notify(NotifiId, notification);
	}
	
	
	/**
	 * 线程类
	 */
	class NotificationThread extends Thread {

		@Override
		public void run() {
			// The body runs at most once per thread, because isAvailable is cleared at the end of
			// the first pass.
			while(isAvailable){
				// Preferences are reread on each pass; fdCanSend is stored under the user id
				// itself as its key.
				preferences = getSharedPreferences(TAG, 0);
				userId = preferences.getString("userid", "");
				fdCanSend = preferences.getString(userId, "");
				
				// With no stored user id, no request is sent, but the thread still clears the flag
				// and ends.
				if(!userId.equals("")){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("fdUserId", userId);
					map.put("fdCanSend", fdCanSend);
					
		            PullMessageProtocal pullMessageProtocal = new PullMessageProtocal();
		            NetTask netTask = new NetTask(pullMessageProtocal, map) {

		                @Override
		                protected void onResponse(NetTask task, Object result) {
		                    // A null result raises no notification and changes no counter.
		                    if (result == null) {
		                        return;
		                    }
		                    int num_mybaby = 0;
		                    int num_bbs = 0;
		                    int num_expert = 0;
		                    // After the loop, mesId holds the id of the last message; for example,
		                    // ids 5 then 9 leave 9.
		                    int mesId = 0;
		                    ArrayList<PullMessageBean> mesList = (ArrayList<PullMessageBean>)result;
		                    for(int i=0;i<mesList.size();i++){
		                    	String mesType = mesList.get(i).fdMsgType;
		                    	String fdContent = mesList.get(i).fdContent;
		                    	String fdUserId = mesList.get(i).fdUserId;
		                    	mesId = mesList.get(i).fdId;
		        				// Types 1 to 6 count as MyBaby, 7 and 8 as BBS, and 9 as Expert;
		        				// any other type is skipped.
		        				if(mesType.equals("1")){
		        					MainNavigationActivity.num_mybaby_mes++;
		        					num_mybaby++;
		        				}
		        				else if(mesType.equals("2")){
		        					MainNavigationActivity.num_mybaby_mes++;
		        					num_mybaby++;
		        				}
		        				else if(mesType.equals("3")){
		        					MainNavigationActivity.num_mybaby_mes++;
		        					num_mybaby++;
		        				}
		        				else if(mesType.equals("4")){
		        					MainNavigationActivity.num_mybaby_mes++;
		        					num_mybaby++;
		        				}
		        				else if(mesType.equals("5")){
		        					MainNavigationActivity.num_mybaby_mes++;
		        					num_mybaby++;
		        				}
		        				else if(mesType.equals("6")){
		        					MainNavigationActivity.num_mybaby_mes++;
		        					num_mybaby++;
		        				}
		        				else if(mesType.equals("7")){
		        					MainNavigationActivity.num_interaction_mes++;
		        					num_bbs++;
		        				}
		        				else if(mesType.equals("8")){
		        					MainNavigationActivity.num_interaction_mes++;
		        					num_bbs++;
		        				}
		        				else if(mesType.equals("9")){
		        					MainNavigationActivity.num_ask_mes++;
		        					num_expert++;
		        				}
		        			}
		                    // The three notifications use ids mesId, mesId*2 and mesId*3, for
		                    // example 9, 18 and 27, so they stay separate entries.
		                    if(num_mybaby>0){
		                    	PullMessageService.this.launchNotification(mesId, PullMessageService.this.getResources().getString(R.string.app_name), 
		                    			String.format(PullMessageService.this.getString(R.string.mybaby_messge_num_alert),num_mybaby), "1");
		        			}
		        			if(num_bbs>0){
		        				PullMessageService.this.launchNotification(mesId*2, PullMessageService.this.getResources().getString(R.string.app_name), 
		        						String.format(PullMessageService.this.getString(R.string.interaction_messge_num_alert),num_bbs), "7");
		        			}
		        			if(num_expert>0){
		        				PullMessageService.this.launchNotification(mesId*3, PullMessageService.this.getResources().getString(R.string.app_name), 
		        						String.format(PullMessageService.this.getString(R.string.expert_messge_num_alert),num_expert), "9");
		        			}
		                }
		            };
		            sendTask(netTask);
				}
				isAvailable = false;

        		// Locks the same monitor as onStart and only clears the field if it still points
        		// to this thread, so a newer thread started meanwhile is kept.
        		synchronized (PullMessageService.this) {
        			if(notificationThread == this){
        				notificationThread.interrupt();
        				notificationThread = null;
        			}
        		}
			}
		}
	}

	@Override
	public synchronized void onStart(Intent intent, int startId) {
		if(intent == null){
			KBMCLog.d("PullMessageService", "PullMessageService intent=null");
		}else{
			KBMCLog.d("PullMessageService", "PullMessageService intent is not null........");
			final String action = intent.getAction();
			
			if(action != null){
				if(action.equals(ACTION_START)){  
					// A live thread whose flag is still set is mid-poll, so a repeated start is
					// ignored.
					if(notificationThread != null && notificationThread.isAlive()){
						if(isAvailable){
							return;
						}else{
							// A live thread with the flag down is already finishing, so it is
							// dropped and a fresh one is started below.
							isAvailable = false;

		        			if(notificationThread != null && notificationThread.isAlive()){
		        				notificationThread.interrupt();
		        				notificationThread = null;
		        			}
						}
					}
					isAvailable = true;
					notificationThread = new NotificationThread();
					notificationThread.start();
				}else if(action.equals(ACTION_STOP)){
					// Stopping lowers the shared flag before interrupting, so the loop will not
					// run again.
					if(notificationThread != null && notificationThread.isAlive()){
						isAvailable = false;
						notificationThread.interrupt();
						notificationThread = null;
	        		}
				}
			}
		}
	}

	/**
	 * Both helpers go through startService; onStart then dispatches on the action string.
	 */
	public static void startAction(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, PullMessageService.class);
		intent.setAction(ACTION_START);
		ctx.startService(intent);
	}

	public static void stopAction(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, PullMessageService.class);
		intent.setAction(ACTION_STOP);
		ctx.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private List<NetTask> mBgTaskList = new ArrayList<NetTask>();
	/**
	 * These IBaseActivity callbacks do nothing here; only sendTask has a body.
	 */
	@Override
	public void handleResopnseCodeErr(int taskType, String errMsg) {

	}
	@Override
	public void handleResopnseFinished(int taskType, Object result) {

	}
	@Override
	public void hideProcess(NetTask task) {

	}
	@Override
	public void sendTask(NetTask task) {
		this.mBgTaskList.add(task);
		task.setContext(this);
		task.send();
	}
	@Override
	public void sendTask(NetTask task, boolean showProgress) {

	}
}
