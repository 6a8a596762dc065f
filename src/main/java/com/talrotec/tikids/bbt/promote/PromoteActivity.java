/*
 * Shows a pull-to-refresh list of promotion items and opens PromoteDetailActivity for the tapped
 * item. The inherited history activity drives loading and paging through the hooks here.
 * PromoteListProtocal fetches new items and PromoteMoreProtocal fetches older ones from lastTime,
 * with sendDate as the paging time field and a page count of 5. ensureUI builds the list, then
 * calls initListView and loadData in that order.
 */
package com.talrotec.tikids.bbt.promote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.framework.model.AbstractModel;
import com.framework.network.NetTask;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.PullToRefreshListView;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.activity.AppHistoryAbstractActivity;
import com.talrotec.tikids.bbt.navigation.IRefresh;
import com.talrotec.tikids.bbt.navigation.IRefreshCallBack;
import com.talrotec.tikids.bbt.promote.adapter.PromoteAdapter;
import com.talrotec.tikids.bbt.promote.bean.PromoteBean;
import com.talrotec.tikids.bbt.promote.protocal.PromoteListProtocal;
import com.talrotec.tikids.bbt.promote.protocal.PromoteMoreProtocal;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromoteActivity extends AppHistoryAbstractActivity implements IRefresh {

	@Override
	public void refreshUI() {

	}

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.promote_main);

		setTitle(getResources().getString(R.string.fromote_title));

		// Stores the display size in static TIKidsApp fields each time the UI is built.
		TIKidsApp.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		TIKidsApp.screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		listView = (PullToRefreshListView) findViewById(R.id.lv_promote_main);

		mBaseAdapter = new PromoteAdapter(mDataList,this);
		listView.setAdapter(mBaseAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

				// The list's position runs one ahead of mDataList, so a tap on position 1 opens
				// item 0.
				final PromoteBean bean = (PromoteBean) mDataList.get(position - 1);
				
				Intent intent =  new Intent(PromoteActivity.this, PromoteDetailActivity.class);
				intent.putExtra("subBean", bean);
				startActivity(intent);
			}
		});
		
		initListView();
		
		loadData();
	}

	@Override
	public void loadData(Intent intent) {

	}

	@Override
	public void fillData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Fetches the newest list only when a network is available and it is WiFi. Otherwise it
	 * returns early, before any request is sent, and the refresh header is left as it is.
	 */
	private void loadDateForNet() {

		if (!Utils.isHasNetworkInfo(this)) {
			return;// 无网络连接
		}

		if (!Utils.checkWifi(this)) {
			return;// 未连接WiFi
		}

		PromoteListProtocal typro = new PromoteListProtocal();
		NetTask task1 = new NetTask(typro, null) {
			@Override
			protected void onResponse(NetTask task, Object data) {

			}

			@Override
			protected void onResopnseFinished(int respCode, Object obj) {
				super.onResopnseFinished(respCode, obj);

				// Closes the pull-to-refresh header when the request finishes, whatever the
				// response code.
				listView.onRefreshComplete();
			}
		};
		sendTask(task1, false);
	}

	@Override
	protected void onResopnseFinishedCallback(int respCode, Object obj) {
		// Only for respCode 1, the header is closed two seconds later through a Handler bound to
		// the current thread's looper.
		if (respCode == 1) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			}, 2000);
		}
	}

	@Override
	protected void initSubItemData(List dataList) {
	}

	@Override
	public void refreshUI(Object data) {
		
	}

	@Override
	public void refreshData(IRefreshCallBack callback) {
		
	}

	@Override
	protected AppProtocal getHistoryProtocal() {
		return new PromoteMoreProtocal();
	}

	@Override
	protected Map<String, String> getHistoryProtocalMap() {
		// Asks for older items: OPERDATE carries the inherited lastTime, and OPERTYPE is fixed at
		// "1".
		Map protocalMap = new HashMap<String, String>();
		protocalMap.put(PromoteMoreProtocal.OPERDATE, lastTime);
		protocalMap.put(PromoteMoreProtocal.OPERTYPE, "1");
		return protocalMap;
	}

	@Override
	protected AppProtocal getNewProtocal() {
		return new PromoteListProtocal();
	}

	@Override
	protected Map<?, ?> getNewProtocalMap() {
		// Returns null, so the new-items request gets no parameter map.
		return null;
	}

	@Override
	protected String getLastTimeFiledName() {
		// Names the paging time field; getLastTimeValue reads the matching sendDate from each
		// PromoteBean.
		return "sendDate";
	}

	@Override
	protected String getLastTimeValue(AbstractModel t) {
		return ((PromoteBean) t).sendDate;
	}

	@Override
	protected AbstractModel getListItemModel() {
		return new PromoteBean();
	}

	@Override
	protected int getPageCount() {
		return 5;
	}
}
