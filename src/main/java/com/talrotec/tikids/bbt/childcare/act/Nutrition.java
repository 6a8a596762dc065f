/*
 * Shows the cached articles of one type in a pull-to-refresh list, read from the local database
 * with the newest publish date first. Every network path works the same way: a protocol writes
 * server rows into the database, then the response handler queries the database again and refills
 * the shared list before the adapter is notified. Pulling down replaces the type's rows. Tapping
 * the row after the last article asks for older ones. Tapping an article marks it clicked, saves
 * it and opens NutritionDetail.
 */
package com.talrotec.tikids.bbt.childcare.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.activity.AbstractActivity;
import com.framework.activity.IBaseActivity;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.PullToRefreshListView;
import com.talrotec.tikids.bbt.childcare.YuErAdapater;
import com.talrotec.tikids.bbt.childcare.bean.YuErModel;
import com.talrotec.tikids.bbt.childcare.protocal.GetMoreProtocal;
import com.talrotec.tikids.bbt.childcare.protocal.RefreshProtocal;
import com.talrotec.tikids.bbt.childcare.protocal.YuErProtocal;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查看营养
 * 
 */

public class Nutrition extends AbstractActivity implements AdapterView.OnItemClickListener {
	private PullToRefreshListView listView;
	private YuErAdapater adapter;
	/**
	 * Backing rows for the adapter, all YuErModel. It is only refilled in place with clear and
	 * addAll, so the object handed to the adapter in ensureUI stays the one that changes.
	 */
	private List list = new ArrayList();
	private List listdata = new ArrayList();
	private String fdTypeId = "";
	private YuErModel ye;
	private int lastItem;
	private View loadMoreView;
	private TextView loadMoreTextView;
	private int selecteditem = 1;
	/**
	 * Holds the publish date of the last row, captured before a load-more request and compared
	 * after the reload.
	 */
	private String fdCreateDate;// 用于检测有没有数据

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.nutrition);

		listView = (PullToRefreshListView) findViewById(R.id.nutritionlistView);
		listView.setDivider(getResources().getDrawable(R.drawable.xuxian));
		adapter = new YuErAdapater(list, this, listView);
		Button button = (Button) findViewById(R.id.huoqugengduoyuer);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// With no network the pull-to-refresh state is ended here rather than left waiting
				// for a task that is never sent.
				if (!(Utils.isHasNetworkInfo(Nutrition.this))) {
					Toast.makeText(Nutrition.this, getString(R.string.refresh_no_net_alert), Toast.LENGTH_SHORT)
							.show();
					listView.onRefreshComplete();
					return;
				}
				refreshAddload();

			}
		});
		listView.setAdapter(adapter);
	}

	@Override
	public void fillData() {

	}

	@Override
	public void loadData(Intent intent) {
		// The type ID is read from the activity's own intent. When it is absent nothing is queried
		// and the list stays empty.
		fdTypeId = getIntent().getStringExtra("fdTypeId");
		if (fdTypeId != null) {
			ye = new YuErModel();
			ArrayList list = new ArrayList();
			list = (ArrayList) ye.queryAll(CacheManager.getInstance().getGlobalReadableDatabase(), "fdType=?",
					new String[] { fdTypeId }, "fdPublishDate desc");
			this.list.clear();
			this.list.addAll(list);
			if (this.list != null && this.list.size() > 0) {
				refreshUI();
			}
		}

	}

	@Override
	public void refreshUI() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void refreshUI(Object data) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are offset by one. With 5 articles, positions 1 to 5 map to list indices 0 to
		// 4, and position 6 is the load-more row.
		if (position == list.size() + 1) {// 最后一个条目
			if (list.isEmpty()) {
				return;
			}
			// The last row is the oldest because the query sorts by fdPublishDate descending, so
			// its date is sent as the fdUpdateTime cursor.
			fdCreateDate = ((YuErModel) list.get(list.size() - 1)).fdPublishDate;
			TextView more = (TextView) view.findViewById(R.id.footer_more_textview);
			more.setText(getResources().getString(R.string.jiazaigengduo));
			GetMoreProtocal getmore = new GetMoreProtocal();
			ye = new YuErModel();
			HashMap map = new HashMap();
			map.put("fdType", fdTypeId);
			map.put("fdUpdateTime", (((YuErModel) list.get(list.size() - 1)).fdPublishDate));
			// The parsed result is not used. The handler reads the database again, where
			// GetMoreProtocal has already stored the new rows.
			NetTask task = new NetTask(getmore, map) {
				@Override
				protected void onResponse(NetTask task, Object data) {
					ArrayList list = new ArrayList();
					list = (ArrayList) ye.queryAll(CacheManager.getInstance().getGlobalReadableDatabase(), "fdType=?",
							new String[] { fdTypeId }, "fdPublishDate desc");
					Nutrition.this.list.clear();
					Nutrition.this.list.addAll(list);
					String fdCreateDate2 = ((YuErModel) list.get(list.size() - 1)).fdPublishDate;
					// If the oldest date is the same before and after the reload, nothing older
					// came back, so the no-more toast is shown.
					if (fdCreateDate.equals(fdCreateDate2)) {
						showToast(getResources().getString(R.string.meiyougengduo), Toast.LENGTH_SHORT);
					}
					if (Nutrition.this.list != null && Nutrition.this.list.size() > 0) {
						refreshUI();
					}
				}
			};
			((IBaseActivity) getParent()).sendTask(task, false);
		} else {
			YuErModel data = (YuErModel) list.get(position - 1);
			// The article is marked clicked in the database before it opens, and onActivityResult
			// redraws the list so the mark shows.
			data.clickIndex = 1;
			data.saveToDB(CacheManager.getInstance().getGlobalWritableDatabase());
			Intent intent = new Intent(this, NutritionDetail.class);
			intent.putExtra("data", data);
			startActivityForResult(intent, 1);
		}

	}

	@Override
	protected void onResume() {
		refreshUI();
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		adapter.notifyDataSetChanged();
		return;
	}

	@Override
	public void handleResopnseFinished(int commandId, Object response) {
		listView.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unused")
	private void addData() {
		final YuErProtocal yepro = new YuErProtocal();
		NetTask task = new NetTask(yepro, null) {
			@Override
			protected void onResponse(NetTask task, Object data) {
				if (data != null) {
					ArrayList m = (ArrayList) ye.queryAll(CacheManager.getInstance().getGlobalReadableDatabase(),
							"fdType=?", new String[] { fdTypeId }, "fdPublishDate desc");
					list.clear();
					list.addAll(m);

					if (list != null && list.size() > 0) {
						refreshUI();
					}
				}
			}
		};
		((IBaseActivity) this.getParent()).sendTask(task, false);
	}

	/**
	 * Sends RefreshProtocal for the current type through this activity. After the server rows
	 * replace the type's cached rows, the list is reloaded from the database, and
	 * onResopnseFinished closes the refresh header and redraws.
	 */
	private void refreshAddload() {
		RefreshProtocal re = new RefreshProtocal();
		HashMap map = new HashMap();
		map.put("fdType", fdTypeId);
		NetTask task = new NetTask(re, map) {
			@Override
			protected void onResopnseFinished(int statusCode, Object response) {
				listView.onRefreshComplete();
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onResponse(NetTask task, Object data) {
				ye = new YuErModel();
				ArrayList list = new ArrayList();
				list = (ArrayList) ye.queryAll(CacheManager.getInstance().getGlobalReadableDatabase(), "fdType=?",
						new String[] { fdTypeId }, "fdPublishDate desc");
				Nutrition.this.list.clear();
				Nutrition.this.list.addAll(list);
				if (Nutrition.this.list != null && Nutrition.this.list.size() > 0) {
					refreshUI();
				}
			}
		};
		this.sendTask(task, false);
	}
}
