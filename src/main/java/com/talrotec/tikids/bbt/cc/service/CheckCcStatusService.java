/*
 * Background service that, once started, polls every 20 seconds. A timer task reads all stored
 * CcStatus rows and broadcasts the check_cc_status action with each video id, leaving the actual
 * status check to whoever receives the broadcast. The timer and task are created on first start
 * and cancelled in onDestroy.
 */
package com.talrotec.tikids.bbt.cc.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.cc.model.CcStatus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 轮询视频状态Service 
 */
public class CheckCcStatusService extends IntentService {
	private CcStatus ccHandle;
	
	public CheckCcStatusService() {
		super("CheckCcStatusService");
	}

	Timer timer;
	TimerTask myTimerTask = null;

	// 所有启动Service的方式都将调用此回调
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int i = 1;// 返回值1即START_STICKY
		doFreshByTime(i, i);// 延迟1秒后开始，每20秒轮询一次
		return i;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

	}

	// 设置定时更新
	/*
	 * @param imdtTime 首次执行前延迟的秒数 @param interval 轮询间隔，单位为20秒
	 */
	private void doFreshByTime(int imdtTime, int interval) {
		if (timer == null) {
			timer = new Timer();
		}
		if (myTimerTask == null) {
			myTimerTask = new MyTimerTask();
		}
		// Timer.schedule throws IllegalStateException when the same task is already scheduled, as
		// on a second onStartCommand; here that is only logged.
		try {
			// 延迟imdtTime秒后运行，然后每interval*20秒轮询一次
			timer.schedule(myTimerTask, imdtTime * 1000, interval * 20 * 1000);
		} catch (Exception e) {
			Log.d("CheckCcStatuservice", e.toString());
		}
	}

	class MyTimerTask extends TimerTask implements Runnable {
		/**
		 * Runs on the Timer's own background thread, not the main thread.
		 */
		public void run() {
			ccHandle = new CcStatus();
			// 查找需要检查状态的视频
			List DataList = ccHandle.queryAll(CacheManager.getInstance().getReadableDatabase(), null, null, null);
			if (DataList != null) {
				for (int i = 0; i < DataList.size(); i++) {
					CcStatus data = (CcStatus) DataList.get(i);
					// 发送广播，异步调用后台逻辑执行视频状态更新操作
					Intent cc = new Intent("com.talrotec.tikids.check_cc_status.action");
					cc.putExtra("videoId", data.videoId);
					sendBroadcast(cc);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling the timer stops any further polling runs.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
