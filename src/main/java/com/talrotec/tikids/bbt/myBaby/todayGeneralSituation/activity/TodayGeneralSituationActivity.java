/*
 * Shows a pull-to-refresh list of today's general situation entries with voice playback, built on
 * AppHistoryAbstractActivity. ensureUI sets up the layout, the VoicePlaySdk and the adapter, then
 * starts loading. The overridden hooks supply the request protocol, its parameters, the page size,
 * and the currentDate field used as lastTime when paging back. refreshData lets a caller trigger a
 * reload and be notified when the response arrives, and a "fliper" broadcast stops any voice that
 * is playing.
 */
package com.talrotec.tikids.bbt.myBaby.todayGeneralSituation.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.framework.model.AbstractModel;
import com.framework.network.NetTask;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.PullToRefreshListView;
import com.talrotec.tikids.bbt.activity.AppHistoryAbstractActivity;
import com.talrotec.tikids.bbt.myBaby.todayGeneralSituation.adapter.TodayGeneralSituationAdapter;
import com.talrotec.tikids.bbt.myBaby.todayGeneralSituation.bean.TodayGeneralSituationBean;
import com.talrotec.tikids.bbt.myBaby.todayGeneralSituation.protocal.TodayGeneralSituationProtocal;
import com.talrotec.tikids.bbt.navigation.IRefresh;
import com.talrotec.tikids.bbt.navigation.IRefreshCallBack;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.ScreenManager;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;
import com.melvitix.voice.sdk.VoicePlaySdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodayGeneralSituationActivity extends AppHistoryAbstractActivity
		implements IRefresh {

	private RelativeLayout load_data_layout;
	private IRefreshCallBack callBack;

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.today_general_situation_list);
		setTitle(getResources().getString(R.string.myBaby_today_general_situation_title));
		listView = (PullToRefreshListView) findViewById(R.id.today_general_situation_listview);
		load_data_layout = (RelativeLayout) findViewById(R.id.load_data_layout);
		// 初始化语音播放组件 begin
		voicePlaySdk = new VoicePlaySdk(this);
		// Voice files are fetched from VOICE_URL plus VOICE_DOWN_PATH and kept under VOICE_PATH;
		// the adapter receives this same instance for playback in its rows.
		voicePlaySdk.setDownloadBaseUrl(CacheManagerApp.VOICE_URL
				+ CacheManagerApp.VOICE_DOWN_PATH);
		// SD下根目录名
		voicePlaySdk.setLocalVoiceFileRootPath(CacheManagerApp.VOICE_PATH);
		// 组件初始化 end
		mBaseAdapter = new TodayGeneralSituationAdapter(mDataList, this, voicePlaySdk);
		listView.setAdapter(mBaseAdapter);
		initListView();// 加在最后
		ScreenManager.getScreenManager().pushActivity(this);
		loadData();
	}

	VoicePlaySdk voicePlaySdk;

	@Override
	public void refreshUI() {
		setListViewHeightBasedOnChildren(listView);
	}

	public void setListViewHeightBasedOnChildren(
			PullToRefreshListView mListView) {
		// 列表高度填满父布局
		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		// The list is reset to fill its parent on every refreshUI call.
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mListView.setLayoutParams(params);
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

	@Override
	protected String getLastTimeFiledName() {
		return "currentDate";
	}

	@Override
	protected String getLastTimeValue(AbstractModel am) {
		// lastTime的值
		TodayGeneralSituationBean bean = (TodayGeneralSituationBean) am;
		// Pairs with getLastTimeFiledName: the item's currentDate is the value, and
		// getHistoryProtocalMap sends the inherited lastTime under the same key.
		return bean.currentDate;
	}

	@Override
	protected void initSubItemData(List subItemList) {
		// 不需要

	}

	@Override
	protected Map getNewProtocalMap() {
		// 封装参数
		Map map = new HashMap();
		map.put("fdUserId", CacheManagerApp.USER.uuid);
		return map;
	}

	@Override
	protected Map getHistoryProtocalMap() {
		Map historyMap = new HashMap();
		historyMap.put("fdUserId", CacheManagerApp.USER.uuid);
		historyMap.put("currentDate", lastTime);
		return historyMap;
	}

	@Override
	protected AppProtocal getNewProtocal() {
		// New and history requests use the same protocol and differ only in their parameter maps.
		return new TodayGeneralSituationProtocal();
	}

	@Override
	protected AppProtocal getHistoryProtocal() {
		return new TodayGeneralSituationProtocal();
	}

	@Override
	protected int getPageCount() {
		return 10;
	}

	@Override
	protected AbstractModel getListItemModel() {
		return new TodayGeneralSituationBean();
	}

	protected void onResponseCallback(NetTask task, Object result) {
		// Notifies a caller that started refreshData, tagged with V_TAB_TODAY; callBack stays set
		// afterwards.
		if (callBack != null) {
			callBack.callBack(CacheManagerApp.V_TAB_TODAY);
		}
	}

	protected void onResopnseFinishedCallback(int respCode, Object outData) {
		// Hides the loading panel once a response finishes, whatever its code.
		load_data_layout.setVisibility(View.GONE);
	}

	@Override
	public  void  refreshData(IRefreshCallBack cb) {
		// Without a network the callback fires at once, so the caller is still notified although
		// nothing loads; in that branch the callback is not stored.
		if(!Utils.isHasNetworkInfo(this)){
			Toast.makeText(this, getString(R.string.refresh_no_net_alert), Toast.LENGTH_SHORT).show();
			if (cb != null) {
				cb.callBack(CacheManagerApp.V_TAB_TODAY);
			}
		}else{
		this.callBack = cb;
		loadData();
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only "fliper" is registered in onResume; it stops playback, with a null check on the
			// SDK.
			if (action.equals("fliper")) {
				if (voicePlaySdk != null) {
					voicePlaySdk.stopPlay();
				}
			}
		}
	};
	@Override
	protected void onPause() {
		// Playback stops when the screen leaves the foreground, and unregistering here balances
		// the registration in onResume.
		voicePlaySdk.stopPlay();
		unregisterReceiver(mBroadcastReceiver);
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("fliper");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
}
