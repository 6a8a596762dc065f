/*
 * Shows a paged list of moments read from a local database, with voice playback and video
 * progress. ensureUI builds the list, the adapter and a handler that the adapter is given, and
 * registers a receiver that stops voice playback. loadData first fills page 1 from the database,
 * then sends a network request and reloads page 1 when the reply is non-empty. Scrolling to the
 * last row appends the next page through loadMore1. onResume and a return to the foreground
 * trigger a reload, and refreshData runs the same load with a callback.
 */
package com.talrotec.tikids.bbt.myBaby.splendidMoments.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.adapter.SplendidMomentsAdapter;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.bean.SplendidMomentsBean;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.protocal.SplendidMomentsProtocal;
import com.talrotec.tikids.bbt.navigation.IRefresh;
import com.talrotec.tikids.bbt.navigation.IRefreshCallBack;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.ScreenManager;
import com.talrotec.tikids.bbt.utils.SpecialBaseActivity;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;
import com.melvitix.voice.sdk.VoicePlaySdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SplendidMomentsActivity extends SpecialBaseActivity implements
		IRefresh, OnScrollListener {

	/**
	 * Starts true, so the first onResume does not reload. onResume reloads only when the flag is
	 * false, then sets it back to true.
	 */
	public static boolean isForeground = true;

	private List splendidMomentsList = new ArrayList();

	SplendidMomentsAdapter splendidMomentsAdapter;

	/**
	 * Public and static, and passed to the adapter, so messages posted from outside reach this
	 * activity's handleMessage.
	 */
	public static Handler handler;

	VoicePlaySdk voicePlaySdk;

	private ListView listView;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数

	private RelativeLayout load_data_layout;

	/**
	 * Rows per page passed to queryAll. pageNum is the 1-based page, reset to 1 on each full
	 * reload.
	 */
	private int pageCount = 10;
	private int pageNum = 1;
	/**
	 * Kept by refreshData and invoked after the network reply, so the caller hears back once the
	 * request ends.
	 */
	private IRefreshCallBack callBack;

	@Override
	public void ensureUI(Bundle savedInstanceState) {

		setContentView(R.layout.splendid_moments_list);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.splendis_moments_linearlayout);

		// The list view is inflated on its own and added into the container layout rather than
		// found in the main layout.
		listView = (ListView) LayoutInflater.from(this).inflate(
				R.layout.splendid_moments_listview, null);

		linearLayout.addView(listView);

		load_data_layout = (RelativeLayout) findViewById(R.id.load_data_layout);

		listView.setDivider(getResources().getDrawable(
				R.drawable.school_infrom_xuxian));

		voicePlaySdk = new VoicePlaySdk(this);

		voicePlaySdk.setDownloadBaseUrl(CacheManagerApp.VOICE_URL
				+ CacheManagerApp.VOICE_DOWN_PATH);
		voicePlaySdk.setLocalVoiceFileRootPath(CacheManagerApp.VOICE_PATH);
		// One intent is reused for every progress broadcast, and each message overwrites its
		// "video_percent" extra.
		final Intent intent = new Intent("com.talrotec.tikids.bbt.moment.video");
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 1:
						// Concatenating with "" turns any stored value into text, so a size of 45
						// is sent as "45%".
						String size = msg.getData().get("size") + "";
						intent.putExtra("video_percent", size + "%");
						sendBroadcast(intent);
						// The adapter must exist before a message arrives; it is only created a
						// few lines below.
						splendidMomentsAdapter.notifyDataSetChanged();
						break;
					case -1:
						String error = msg.getData().getString("error");
						Toast.makeText(SplendidMomentsActivity.this, error,
								Toast.LENGTH_LONG).show();
						break;
					}
				}

				super.handleMessage(msg);
			}
		};
		splendidMomentsAdapter = new SplendidMomentsAdapter(
				splendidMomentsList, this, listView, voicePlaySdk, handler);
		listView.setAdapter(splendidMomentsAdapter);
		listView.setOnScrollListener(this);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String imagePath = ((SplendidMomentsBean) splendidMomentsList
						.get(position)).imagePath;
				String videoPath = ((SplendidMomentsBean) splendidMomentsList
						.get(position)).videoPath;
				String commonPath = ((SplendidMomentsBean) splendidMomentsList
						.get(position)).commonPath;
				String name = ((SplendidMomentsBean) splendidMomentsList
						.get(position)).name;
				String content = ((SplendidMomentsBean) splendidMomentsList
						.get(position)).content;
				String shootTime = ((SplendidMomentsBean) splendidMomentsList
						.get(position)).shootTime;

				String shootPlace = ((SplendidMomentsBean) splendidMomentsList
						.get(position)).shootPlace;

				String videoFlag = ((SplendidMomentsBean) splendidMomentsList
						.get(position)).videoFlag;

				String voiceUrl = ((SplendidMomentsBean) splendidMomentsList
						.get(position)).voiceUrl;
				String voiceTime = ((SplendidMomentsBean) splendidMomentsList
						.get(position)).voiceTime;

				// A blank contentType is written back into the bean as "0", so both the extra and
				// the serialized bean carry "0".
				if (StringUtils
						.isBlank(((SplendidMomentsBean) splendidMomentsList
								.get(position)).contentType)) {
					((SplendidMomentsBean) splendidMomentsList.get(position)).contentType = "0";
				}

				String contentType = ((SplendidMomentsBean) splendidMomentsList
						.get(position)).contentType;

				Intent intent = new Intent(SplendidMomentsActivity.this,
						SplendidMomentsDetailActivity.class);

				intent.putExtra("commonPath", commonPath);
				intent.putExtra("name", name);
				intent.putExtra("content", content);
				intent.putExtra("shootTime", shootTime);
				intent.putExtra("shootPlace", shootPlace);
				intent.putExtra("videoFlag", videoFlag);
				intent.putExtra("voiceUrl", voiceUrl);
				intent.putExtra("voiceTime", voiceTime);
				intent.putExtra("contentType", contentType);

				Bundle bundle = new Bundle();
				bundle.putSerializable("bean",
						(SplendidMomentsBean) splendidMomentsList.get(position)); // 序列化

				intent.putExtras(bundle);

				// A video path takes precedence. The image path is sent only when there is no
				// video, and neither extra is set when both are null or empty.
				if (null != videoPath && !videoPath.equals("")) {
					intent.putExtra("videoPath", videoPath);
				} else if (null != imagePath && !imagePath.equals("")) {
					intent.putExtra("imagePath", imagePath);
				}
				startActivity(intent);

			}
		});

		ScreenManager.getScreenManager().pushActivity(this);

		IntentFilter myIntentFilter = new IntentFilter();
		// The receiver must be unregistered in onDestroy to pair with this registration.
		myIntentFilter.addAction("fliper");
		// 注册广播接收
		registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	// 收到 fliper 广播时停止语音播放
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals("fliper") && voicePlaySdk != null) {
				voicePlaySdk.stopPlay();
			}

		}
	};

	@Override
	public void refreshUI() {
		splendidMomentsAdapter.notifyDataSetChanged();

	}

	@Override
	public void refreshUI(Object object) {

	}

	@Override
	protected String getActivityGroupKey() {
		return "SplendidMomentsActivity";
	}

	@Override
	public void loadData(Intent data) {

	}

	/**
	 * Shows cached rows at once, then asks the network for new ones. isRefresh only decides
	 * whether an empty reply shows the "no new message" toast.
	 */
	private void loadData(final boolean isRefresh) {
		pageNum = 1;
		splendidMomentsList.clear();
		splendidMomentsList.addAll(new SplendidMomentsBean().queryAll(
				CacheManager.getInstance().getReadableDatabase(), null, null,
				" shootTime desc", pageCount, pageNum));
		refreshUI();

		SplendidMomentsProtocal splendidMomentsProtocal = new SplendidMomentsProtocal();
		HashMap map = new HashMap();
		// Both request values are passed as 0, as the protocol expects them here.
		map.put("reqPageNo", 0);
		map.put("reqPageCount", 0);
		NetTask netTask = new NetTask(splendidMomentsProtocal, map) {

			@Override
			protected void onResponse(NetTask task, Object rspData) {
				// The reply is cast to a List. A null or empty reply leaves the list as loaded
				// from the database.
				if (rspData != null && ((List) rspData).size() > 0) {
					// Rows loaded further down while the request ran are dropped with the rest.
					pageNum = 1;
					splendidMomentsList.clear();
					splendidMomentsList.addAll(new SplendidMomentsBean()
							.queryAll(CacheManager.getInstance()
									.getReadableDatabase(), null, null,
									" shootTime desc", pageCount, pageNum));
					refreshUI();
				} else if (isRefresh) {
					Toast.makeText(
							SplendidMomentsActivity.this,
							getString(R.string.refresh_no_new_message_alert),
							Toast.LENGTH_SHORT).show();
				}
				// The callback runs for both an empty and a non-empty reply, so a pending refresh
				// is always ended once a reply arrives.
				if (callBack != null) {
					callBack.callBack(CacheManagerApp.V_TAB_MOMENT);
				}

			}

			@Override
			protected void onResopnseFinished(int respCode, Object rspData) {
				super.onResopnseFinished(respCode, rspData);
				// Hides the loading overlay once the request finishes.
				load_data_layout.setVisibility(View.GONE);
			}
		};

		sendTask(netTask, false);
	}

	@Override
	public void fillData() {

	}

	@Override
	public void refreshData(IRefreshCallBack callBack) {
		// Without a network the callback is called right away and no request is sent. The stored
		// callBack field is left unchanged.
		if (!Utils.isHasNetworkInfo(this)) {
			Toast.makeText(this, getString(R.string.refresh_no_net_alert),
					Toast.LENGTH_SHORT).show();
			if (callBack != null) {
				callBack.callBack(CacheManagerApp.V_TAB_MOMENT);
			}
		} else {
			this.callBack = callBack;
			loadData(true);
		}

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Example: with 10 rows, itemsLastIndex is 9. If onScroll last reported first item 4 and 6
		// visible, visibleLastIndex is 9, so an idle or fling state loads the next page.
		int itemsLastIndex = splendidMomentsAdapter.getCount() - 1; // 数据集最后一项的索引

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex) {
			loadMore1();
		} else if (scrollState == OnScrollListener.SCROLL_STATE_FLING
				&& visibleLastIndex == itemsLastIndex) {
			loadMore1();
		}

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		this.visibleItemCount = visibleItemCount;
		// The index of the last visible row, compared against the adapter's last index in
		// onScrollStateChanged.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

	}

	private void loadMore1() {

		// Paging happens only after at least one row is loaded, so an empty cache never advances
		// pageNum.
		if (splendidMomentsList != null && splendidMomentsList.size() > 0) {
			// The page number rises on every call, and the rows of that page are appended after
			// the current ones before the adapter is notified.
			pageNum++;
			splendidMomentsList.addAll(new SplendidMomentsBean().queryAll(
					CacheManager.getInstance().getReadableDatabase(), null,
					null, " shootTime desc", pageCount, pageNum));
			refreshUI();

		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		// Voice playback is stopped whenever the screen leaves the foreground.
		voicePlaySdk.stopPlay();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 刷新界面
		super.onResume();
		// Reloads only when isForeground is false, then resets it to true so the next resume does
		// not reload again.
		if (isForeground) {
			// 不刷新
		} else {
			// 刷新
			loadData(false);
			isForeground = true;
		}
	}

	// 判断当前应用程序处于后台
	public static boolean isBackground(Context context) {
		// Finds this app's process by package name among the running processes.
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				// Returns true only for IMPORTANCE_BACKGROUND. Any other importance, or no
				// matching process, gives false.
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	@Override
	protected void applicationDidEnterBackground() {

	}

	/**
	 * On return to the foreground the list is reloaded from cache and network without the refresh
	 * toast.
	 */
	@Override
	protected void applicationDidEnterForeground() {
		// 前台
		loadData(false);
	}
}
