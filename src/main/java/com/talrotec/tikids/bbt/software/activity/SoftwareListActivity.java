/*
 * Lists software items of one type, given by the "fdId" intent extra, in a pull-to-refresh list
 * with a "more" footer. loadData fills the list from the local SoftwareBean table, newest addTime
 * first, then sends a SoftwareListProtocal request. When that request returns rows, the list is
 * reloaded from the table, so the response itself only decides whether anything changed.
 * Pull-to-refresh repeats the request without addTime, and the footer asks for rows older than the
 * last item's addTime. Tapping an item opens SoftwareDetailsActivity with that bean.
 */
package com.talrotec.tikids.bbt.software.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.activity.AbstractActivity;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.PullToRefreshListView;
import com.talrotec.tikids.bbt.software.adapter.SoftwareListAdapter;
import com.talrotec.tikids.bbt.software.bean.SoftwareBean;
import com.talrotec.tikids.bbt.software.protocal.SoftwareListProtocal;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 软件列表页 */
public class SoftwareListActivity extends AbstractActivity {
	Intent intent;
	private PullToRefreshListView listView;
	private List<SoftwareBean> list = new ArrayList<SoftwareBean>();
	private SoftwareListAdapter listadapter;
	/** 所属列表Id **/
	private String fdTypeId = "";
	private int visibleLastIndex = 0;
	private int visibleItemCount;// 当前页面可见item个数
	private View loadMoreView;// 普通加载更多的view
	private TextView loadMoreTextView;

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.software_list);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.software_linearlayout);
		listView = (PullToRefreshListView) LayoutInflater.from(this).inflate(R.layout.software_listview, null);
		linearLayout.addView(listView);
		intent = getIntent();
		// When the extra is missing or empty, loadData returns early and the list stays empty.
		fdTypeId = intent.getStringExtra("fdId");
		loadMoreView = getLayoutInflater().inflate(R.layout.footer_more, null);
		loadMoreTextView = (TextView) loadMoreView.findViewById(R.id.footer_more_textview);
		listView.addFooterView(loadMoreView);
		listadapter = new SoftwareListAdapter(list, this, listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 sits before the items, so item i is at position i + 1; with 5 items
				// the footer is at position 6 and triggers loadMore.
				int size = list.size();
				if (position == size + 1) {
					loadMore();
				} else {
					SoftwareBean softwareBean = list.get(position - 1);
					Intent intent = new Intent(SoftwareListActivity.this, SoftwareDetailsActivity.class);
					intent.putExtra("data", softwareBean);
					startActivity(intent);
				}
			}
		});
		//对listview添加下拉刷新
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 有网络连接的时候才下拉刷新数据
				if (Utils.isHasNetworkInfo(SoftwareListActivity.this)) {
					getDataByProtocal(null);
				} else {
					Toast.makeText(SoftwareListActivity.this, getString(R.string.refresh_no_net_alert), Toast.LENGTH_SHORT).show();
					listView.onRefreshComplete();
				}
			}
		});
		listView.setAdapter(listadapter);
	}

	@Override
	public void fillData() {

	}

	// 加载数据到列表
	@Override
	public void loadData(Intent arg) {
		if (null == fdTypeId || fdTypeId.equals("")) {
			return;
		}
		// 首先读取数据库数据并刷新view，之后去找服务器要数据并且刷新view
		list.clear();
		// Sorting by addTime descending puts the oldest item last, which loadMore uses as the
		// paging cursor.
		list.addAll(new SoftwareBean().queryAll(CacheManager.getInstance().getReadableDatabase(), "type=?",
				new String[] { fdTypeId }, " addTime desc"));
		refreshUI();
		getDataByProtocal(null);
	}

	/** 通过请求协议端口获取数据 */
	private void getDataByProtocal(final String addTime) {
		SoftwareListProtocal detailsProtocal = new SoftwareListProtocal();
		HashMap map = new HashMap();
		map.put("translation", "Android");
		map.put("fdid", fdTypeId);
		if (null != addTime) {
			map.put("addTime", addTime);// 添加时间（只取小于此时间的数据）字段
		}
		NetTask task = new NetTask(detailsProtocal, map) {
			@Override
			protected void onResponse(NetTask task, Object data) {
				List dataList = (List) data;
				// An empty response changes nothing on refresh; for "more" it shows a no-more-data
				// toast.
				if (dataList.size() != 0) {// 服务器端有输出数据时
					list.clear();
					list.addAll(new SoftwareBean().queryAll(CacheManager.getInstance().getReadableDatabase(), " type=?",
							new String[] { fdTypeId }, " addTime desc"));
					refreshUI();
					if (null != addTime) {// 点击更多自动加载更多的时候往下滑一点距离
						// visibleLastIndex - visibleItemCount + 1 is the row that was first
						// visible when "more" was tapped. If rows 4..9 were visible, the count is
						// 6 and the selection returns to 4.
						listView.setSelection(visibleLastIndex - visibleItemCount + 1);
						loadMoreTextView.setText(getResources().getString(R.string.gengduo));
					}
				} else {
					if (null != addTime) {// 更多时数据未更新的提示
						Toast.makeText(SoftwareListActivity.this, getResources().getString(R.string.meiyougengduo), Toast.LENGTH_SHORT)
								.show();
						listView.setSelection(visibleLastIndex - visibleItemCount + 1);
						loadMoreTextView.setText(getResources().getString(R.string.gengduo));
					}
				}
			}
		};
		sendTask(task, false);
	}

	@Override
	public void handleResopnseFinished(int protocolId, Object obj) {
		// Ends the pull-to-refresh indicator and redraws the list once a protocol response has
		// finished.
		listView.onRefreshComplete();
		listadapter.notifyDataSetChanged();
	}

	/* 加载更多方法 */
	private void loadMore() {
		loadMoreTextView.setText(getResources().getString(R.string.jiazaigengduo));
		if (list != null && list.size() > 0) {
			// The last item's addTime is sent so the server returns only older rows; the visible
			// range is saved so the response can restore the scroll position.
			String addTime = list.get(list.size() - 1).addTime;// 获取当前列表数据最后一项的添加时间
			visibleLastIndex = listView.getLastVisiblePosition();
			visibleItemCount = visibleLastIndex - listView.getFirstVisiblePosition() + 1;
			getDataByProtocal(addTime);
		} else {
			// With an empty list there is no cursor, so no request is sent and the label is reset.
			loadMoreTextView.setText(getResources().getString(R.string.gengduo));
		}
	}

	@Override
	public void refreshUI() {
		listadapter.notifyDataSetChanged();
	}

	@Override
	public void refreshUI(Object o) {
		
	}

}
