/*
 * Shows a pull-to-refresh list of moment cards, and a tap opens a detail screen, a video player or
 * a monitoring screen. ensureUI builds the view, the voice player, a Handler that turns progress
 * messages into broadcasts and list redraws, and the adapter, then calls loadData. The protected
 * overrides give the base class its protocols, request maps, a page size of 5 and the shootTime
 * field used as the history cursor. Response callbacks report to a stored IRefreshCallBack and end
 * the refresh animation. onResume registers a receiver that stops voice playback on the "fliper"
 * action, and onPause unregisters it, so the two must stay paired.
 */
package com.talrotec.tikids.bbt.myBaby.splendidMoments.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.framework.model.AbstractModel;
import com.framework.network.NetTask;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.PullToRefreshListView;
import com.talrotec.tikids.bbt.activity.VideoViewActivity;
import com.talrotec.tikids.bbt.cc.play.MediaPlayActivity;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.adapter.MomentsCardAdapter;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.bean.SplendidMomentsBean;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.protocal.SplendidMomentsHistoryProtocal;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.protocal.SplendidMomentsProtocal;
import com.talrotec.tikids.bbt.navigation.IRefresh;
import com.talrotec.tikids.bbt.navigation.IRefreshCallBack;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.ScreenManager;
import com.talrotec.tikids.bbt.utils.SpecialBaseActivity;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.dialog.CustomDialog;
import com.talrotec.tikids.unicom.R;
import com.melvitix.voice.sdk.VoicePlaySdk;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MomentCardActivity extends SpecialBaseActivity implements IRefresh {
	/**
	 * Static and shared by every instance; onResume sets it back to true.
	 */
	public static boolean isForeground = true;
	/**
	 * Static, and each ensureUI replaces it, so it points at the newest instance's handler; the
	 * adapter gets the same object.
	 */
	public static Handler handler;
	// 监控链接
	String monitoringUrl;

	VoicePlaySdk voicePlaySdk;

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		this.setContentView(R.layout.splendid_card_moments_list);
		this
				.setTitle(getResources().getString(
						R.string.myBaby_splendid_moments_title));
		// The monitoring button appears only when the camera URL is not blank.
		monitoringUrl = CacheManagerApp.ONLINECAMERAURL;
		if (StringUtils.isNotBlank(monitoringUrl)) {
			Button btnRight = (Button) findViewById(R.id.title_btn_right);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(getResources().getString(
					R.string.moment_monitoring));
			btnRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MomentCardActivity.this,
							MonitoringActivity.class);
					startActivity(intent);
				}

			});
		}

		listView = (PullToRefreshListView) this
				.findViewById(R.id.splendis_moments_listview);
		initListView();
		// Clips download from VOICE_URL plus VOICE_DOWN_PATH and are stored under VOICE_PATH; the
		// adapter shares this player, and it is stopped on pause and on a "fliper" broadcast.
		voicePlaySdk = new VoicePlaySdk(this);
		voicePlaySdk.setDownloadBaseUrl(CacheManagerApp.VOICE_URL
				+ CacheManagerApp.VOICE_DOWN_PATH);
		voicePlaySdk.setLocalVoiceFileRootPath(CacheManagerApp.VOICE_PATH);
		// One intent is reused for every progress message, so each putExtra overwrites the
		// previous video_percent.
		final Intent intent = new Intent("com.talrotec.tikids.bbt.moment.video");
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					// what -1 shows the "error" string from the message data as a long toast.
					case -1:
						String error = msg.getData().getString("error");
						Toast.makeText(MomentCardActivity.this, error,
								Toast.LENGTH_LONG).show();
						break;
					case 1:
						// A message whose size is 40 broadcasts "40%".
						intent.putExtra("video_percent", msg.getData().get("size") + "%");
						sendBroadcast(intent);
						mBaseAdapter.notifyDataSetChanged();
						break;
					}
				}
				super.handleMessage(msg);
			}

		};
		// The adapter shares mDataList, so list changes show up only after notifyDataSetChanged.
		mBaseAdapter = new MomentsCardAdapter(mDataList, this, listView,
				voicePlaySdk, handler);

		listView.setAdapter(mBaseAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Rows are offset by one from the list: with 3 items, positions 1 to 3 map to
				// indexes 0 to 2, and position 4 (size + 1) calls loadMore instead.
				int size = mDataList.size() + 1;

				if (position != size) {
					final SplendidMomentsBean sbean = (SplendidMomentsBean) mDataList
							.get(position - 1);
					if (null != sbean) {
						final String imagePath = sbean.imagePath;
						final String videoPath = sbean.videoPath;
						String commonPath = sbean.commonPath;
						String name = sbean.name;
						String content = sbean.content;
						String shootTime = sbean.shootTime;
						String shootPlace = sbean.shootPlace;
						String videoFlag = sbean.videoFlag;
						String voiceUrl = sbean.voiceUrl;
						String voiceTime = sbean.voiceTime;
						// A blank contentType is written back as "0" before the bean is serialized
						// into the intent.
						if (StringUtils.isBlank(sbean.contentType))
							sbean.contentType = "0";
						String contentType = sbean.contentType;
						final Intent intent = new Intent(MomentCardActivity.this, MomentPicActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("bean", sbean);
						intent.putExtras(bundle);

						// The video path is checked first, so a bean with both paths gets only the
						// videoPath extra.
						if (null != videoPath && !videoPath.equals("")) {
							// Remote URL is FTP_FILE_URL + commonPath + videoPath.
							final String url = (CacheManagerApp.FTP_FILE_URL
									+ sbean.commonPath + sbean.videoPath);
							intent.putExtra("videoPath", videoPath);
							// Off Wi-Fi, a confirm dialog uses the parent activity as context, and
							// OK plays through VideoViewActivity when there is no ccVideoId or
							// through the CC player otherwise; startActivity below runs whether or
							// not the dialog is shown.
							if (!Utils.checkWifi(MomentCardActivity.this)) {
								CustomDialog.showCustomDialog(
										MomentCardActivity.this.getParent(), "",
										getString(R.string.software_down_unwifi_alert), "",
										getString(R.string.dialog_ok),
										getString(R.string.dialog_cancle),
										false, new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												if (sbean.ccVideoId == null
														|| sbean.ccVideoId
																.equals("")) {
													playVdedioOnline(url,
															null);
												} else {
													if (!sbean.ccVideoId
															.equals("")) {
														playByCcPlayer(
																sbean.content,
																sbean.ccVideoId,
																false);
													} else {
														Toast.makeText(
																getApplicationContext(),
																"没有可用的播放器",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											}
										});
							}
						} else if (null != imagePath && !imagePath.equals("")) {
							intent.putExtra("imagePath", imagePath);
						}

						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), "数据为空",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					loadMore();
				}
			}
		});
		ScreenManager.getScreenManager().pushActivity(this);
		loadData();
	}

	/**
	 * Hands videoId, title and the isLocalPlay flag to MediaPlayActivity as extras.
	 */
	public void playByCcPlayer(String title, String videoId, boolean isLocal) {
		Intent intent = new Intent(getApplicationContext(),
				MediaPlayActivity.class);
		intent.putExtra("videoId", videoId);
		intent.putExtra("title", title);
		intent.putExtra("isLocalPlay", isLocal);
		startActivity(intent);
	}

	@Override
	public void refreshUI() {
		mBaseAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean useDefaultSetContentView() {
		return false;
	}

	@Override
	public void refreshUI(Object obj) {

	}

	@Override
	public void loadData(Intent intent) {

	}

	@Override
	public void fillData() {

	}

	/**
	 * Set only when a networked refresh starts; onResponseCallback reports to it.
	 */
	private IRefreshCallBack callBack;

	@Override
	public void refreshData(IRefreshCallBack callBack) {
		// With no network it toasts and reports V_TAB_MOMENT at once, without storing the callback
		// or loading.
		if (!Utils.isHasNetworkInfo(this)) {
			Toast.makeText(this, getString(R.string.refresh_no_net_alert), 0)
					.show();
			if (callBack != null) {
				callBack.callBack(CacheManagerApp.V_TAB_MOMENT);
			}
			return;
		}
		this.callBack = callBack;
		loadData();
	}

	/**
	 * A file named by Utils.getFileName(url) under FILE_CAMERA_PATH replaces the URL when it
	 * exists; the videoPath extra takes precedence over url.
	 */
	protected void playVdedioOnline(String url, String videoPath) {
		Intent intent = new Intent(this, VideoViewActivity.class);
		if (url != null) {
			// 已缓存到本地的视频优先本地播放
			String fileName = Utils.getFileName(url);
			String filePath = CacheManagerApp.FILE_CAMERA_PATH + fileName;
			File tmp = new File(filePath);
			if (tmp.exists()) {
				url = null;
				videoPath = filePath;
			}

		}

		if (videoPath != null)
			intent.putExtra("videoPath", videoPath);
		else
			intent.putExtra("url", url);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		// Must match the registerReceiver in onResume.
		unregisterReceiver(mBroadcastReceiver);
		voicePlaySdk.stopPlay();
		super.onPause();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("fliper"))
				if (voicePlaySdk != null)
					voicePlaySdk.stopPlay();

		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume triggers the base class refresh task before the receiver is registered.
		refreshDataTask();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("fliper");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		if (!isForeground)
			isForeground = true;
	}

	// 退出后台
	@Override
	protected void applicationDidEnterBackground() {

	}

	// 回到前台
	@Override
	protected void applicationDidEnterForeground() {

	}

	/**
	 * Scans running processes for this package's name and returns true only if its importance is
	 * IMPORTANCE_BACKGROUND; it returns false if no process matches.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	@Override
	protected String getActivityGroupKey() {
		return "MomentCardActivity";
	}

	/**
	 * Names the cursor field whose value getLastTimeValue reads from each bean.
	 */
	@Override
	protected String getLastTimeFiledName() {
		return "shootTime";
	}

	@Override
	protected String getLastTimeValue(AbstractModel abstractModel) {
		return ((SplendidMomentsBean) abstractModel).shootTime;
	}

	@Override
	protected AbstractModel getListItemModel() {
		return new SplendidMomentsBean();
	}

	@Override
	protected AppProtocal getHistoryProtocal() {
		return new SplendidMomentsHistoryProtocal();
	}

	/**
	 * The history request sends the base class lastTime value under "lastTime".
	 */
	@Override
	protected Map getHistoryProtocalMap() {
		Map map = new HashMap();
		map.put("lastTime", this.lastTime);
		return map;
	}

	@Override
	protected AppProtocal getNewProtocal() {
		return new SplendidMomentsProtocal();
	}

	/**
	 * The new-items request sends page number 0 and page count 0.
	 */
	@Override
	protected Map getNewProtocalMap() {
		HashMap map = new HashMap();
		map.put(
				"reqPageNo",
				Integer.valueOf(0));
		map.put(
				"reqPageCount",
				Integer.valueOf(0));

		return map;
	}

	@Override
	protected void onResponseCallback(NetTask netTask, Object data) {
		if (callBack != null) {
			callBack.callBack(CacheManagerApp.V_TAB_MOMENT);
		}
	}

	/**
	 * Page size used by the base class paging.
	 */
	@Override
	protected int getPageCount() {
		return 5;
	}

	/**
	 * Only respCode 1 ends the pull-to-refresh animation, after a 2000 ms delay on a new Handler.
	 */
	@Override
	protected void onResopnseFinishedCallback(int respCode, Object data) {
		if (respCode == 1) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					/**
					 * 在这个地方刷新完成
					 */
					listView.onRefreshComplete();
				}
			}, 2000);
		}
	}

}
