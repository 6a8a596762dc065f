/*
 * Lists posts with fdType 0 from the local cache in a pull-to-refresh list, newest first. On start
 * it shows what is cached, then asks the server for posts through TieZiMore; pull-to-refresh
 * repeats that request, and the footer row asks for older posts with getMore. After each post
 * response the list is rebuilt from the local table rather than from the response data. A second
 * request through AttentionTongYiPro then covers the authors, and usermap is refilled from the
 * local user table. list and usermap are the same objects the adapter holds, so they are cleared
 * and refilled in place, followed by notifyDataSetChanged.
 */
package com.talrotec.tikids.bbt.schoolbbs.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.activity.AbstractActivity;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.PullToRefreshListView;
import com.talrotec.tikids.bbt.PullToRefreshListView.OnRefreshListener;
import com.talrotec.tikids.bbt.login.bean.UserInfomation;
import com.talrotec.tikids.bbt.myspace.protocal.AttentionTongYiPro;
import com.talrotec.tikids.bbt.schoolbbs.bean.TieZiModel;
import com.talrotec.tikids.bbt.schoolbbs.protocal.TieZiMore;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class School extends AbstractActivity implements OnItemClickListener {
	private PullToRefreshListView listView;
	/**
	 * Shared with BbsAdapater; each load replaces its whole content with a fresh query result.
	 */
	private List list = new ArrayList<Object>();
	private List<?> listdata = new ArrayList<Object>();
	private BbsAdapater adapter;
	/**
	 * User rows keyed by uuids, shared with the adapter for author names and avatars.
	 */
	HashMap usermap = new HashMap<String, Object>();
	/**
	 * "biaoji" extra (-1 if missing), forwarded to SendTie.
	 */
	int flag = 0;
	private int lastItem;
	/**
	 * Date of the last shown post, saved before getMore so the result can be compared with it.
	 */
	private String fdCreateDate;
	private String moreCreateDate;

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		this.setContentView(R.layout.bbs);
		Button tiwen = (Button) findViewById(R.id.title_btn_right);
		tiwen.setBackgroundResource(R.drawable.btn_letf);
		tiwen.setText(getResources().getString(R.string.faqihuati));// 发起话题
		ImageView img = (ImageView) findViewById(R.id.refresh_image);
		img.setVisibility(View.GONE);
		tiwen.setVisibility(View.VISIBLE);
		flag = getIntent().getIntExtra("biaoji", -1);
		tiwen.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(School.this, SendTie.class);
				intent.putExtra("biaoji", flag);
				startActivity(intent);

			}
		});// 发帖
		TextView titlename = (TextView) findViewById(R.id.title_name);
		titlename.setText(getResources().getString(R.string.jiayuan));// 家园
		listView = (PullToRefreshListView) findViewById(R.id.schoollistView);
		adapter = new BbsAdapater(list, School.this, listView, usermap);
		listView.setDivider(getResources().getDrawable(R.drawable.xuxian));
		listView.setOnItemClickListener(School.this);
		listView.setOnRefreshListener(new OnRefreshListener() {
			// 重写该方法，用来创建任务
				public void onRefresh() {
					refreshAddload();
				}
			});
		listView.setAdapter(adapter);
		// lastItem is never assigned, so 0 is passed, which equals SCROLL_STATE_IDLE, and the
		// initial load always runs.
		onScrollStateChanged(listView, lastItem);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// Cached posts of fdType 0, newest first, shown before any network reply.
			ArrayList<?> first = new TieZiModel().queryAll(CacheManager
					.getInstance().getReadableDatabase(), "fdType = 0", null,"fdCreateDate desc");
			list.clear();
			list.addAll(first);
			if (list != null && list.size() > 0) {

				refreshUI();
			}
			// An empty cache uses addLoad and a filled one uses refreshAddload; both send the same
			// request, but only refreshAddload also ends the pull-to-refresh indicator.
			if (list == null || list.size() == 0) {
				addLoad();
			} else {
				refreshAddload();
			}

		}
	}

	@Override
	public void fillData() {

	}

	@Override
	public void loadData(Intent intent) {

	}

	@Override
	public void refreshUI() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void refreshUI(Object data) {

	}

	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		// The code treats position 0 as the list header, so post i sits at position i+1 and the
		// footer at list.size()+1; with 3 posts, positions 1 to 3 are posts and 4 is the footer.
		if (position == list.size() + 1) {
			// With no posts there is no last date to page from, so the footer does nothing.
			if (list.isEmpty()) {
				return;
			}
			fdCreateDate = ((TieZiModel) list.get(list.size() - 1)).fdCreateDate;
			TextView more = (TextView) v
					.findViewById(R.id.footer_more_textview);
			more.setText(getResources().getString(R.string.jiazaigengduo));// 加载更多
																			// 。。。
			getMore();
		} else {
			Intent intent = new Intent(School.this, CommentDetail.class);

			// Position is shifted by one for the header.
			TieZiModel tzdata = (TieZiModel) list.get(position - 1);
			intent.putExtra("fduuis11", tzdata.fdUuId);// 帖子 id
			intent.putExtra("sc", "0");
			intent.putExtra("conutn", tzdata.fdReplyCount);
			startActivity(intent);
		}
	}

	public void handleResopnseFinished(int protocolId, Object obj) {
		listView.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}

	private void addLoad() {
		TieZiMore tzpro = new TieZiMore();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("fdType", 0);
		// lastTime and classIds are empty here, while getMore sends the last post's date as
		// lastTime.
		map.put("lastTime", "");
		map.put("classIds", "");
		NetTask task = new NetTask(tzpro, map) {

			@Override
			protected void onResponse(NetTask netTask, Object data) {

				// A null response leaves the list and the user info as they are.
				if (data != null) {
					ArrayList<?> data1 = new TieZiModel().queryAll(
							CacheManager.getInstance().getReadableDatabase(),
							"fdType = ?", new String[] { "0" },"fdCreateDate desc");
					list.clear();
					list.addAll(data1);

					refreshUI();
					// ///获取用户 起胆头像 信息 start
					UserInfomation userinfo = new UserInfomation();
					ArrayList userList = new ArrayList();
					ArrayList<?> arrayList = new TieZiModel().queryAll(
							CacheManager.getInstance().getWritableDatabase(),
							"type = 0 and fdType = 0", null);
					HashMap allmap = new HashMap<String, Object>();

					for (int i = 0; i < arrayList.size(); i++) {
						TieZiModel atten = (TieZiModel) arrayList.get(i);

						HashMap<String, String> map = new HashMap<String, String>();
						userinfo
								.query(
										CacheManager.getInstance()
												.getWritableDatabase(),
										"uuids = ?", new String[] { atten.userId });

						// The request carries each author's cached headImageDate, or a fixed
						// default string when none is stored.
						if (userinfo.headImageDate == null) {
							map.put("headImageDate", "2009-1-1");
						} else {
							map.put("headImageDate", userinfo.headImageDate);
						}
						map.put("uuid", atten.userId);
						allmap.put(atten.userId, map);
					}

					// Copies the per-author maps into the request list.
					Collection<TieZiModel> vv = (Collection<TieZiModel>) allmap
							.values();
					Iterator it = vv.iterator();
					while (it.hasNext()) {
						userList.add(it.next());
					}

					AttentionTongYiPro typro = new AttentionTongYiPro();
					NetTask task = new NetTask(typro, userList) {

						@Override
						protected void onResponse(NetTask netTask, Object data) {

							// usermap is rebuilt from every cached user, not just this list's
							// authors.
							usermap.clear();
							ArrayList<?> list = new UserInfomation()
									.queryAll(CacheManager.getInstance()
											.getReadableDatabase());
							for (int i = 0; i < list.size(); i++) {
								UserInfomation user = (UserInfomation) list
										.get(i);
								usermap.put(user.uuids, user);

							}
							refreshUI();

						}

					};
					sendTask(task, false);

				}

			}

		};
		sendTask(task, false);

	}

	
	public void handleResopnseCodeErr(int protocolId, String msg) {
	}

	private void refreshAddload() {
		TieZiMore tzpro = new TieZiMore();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("fdType", 0);
		map.put("lastTime", "");
		map.put("classIds", "");

		NetTask task = new NetTask(tzpro, map) {

			@Override
			protected void onResopnseFinished(int respCode, Object obj) {
				// Ends the pull-to-refresh animation when the post request finishes.
				listView.onRefreshComplete();
				adapter.notifyDataSetChanged();

			}

			@Override
			protected void onResponse(NetTask netTask, Object data) {
				

				if (data != null) {
					ArrayList<?> data1 = new TieZiModel().queryAll(
							CacheManager.getInstance().getReadableDatabase(),
							"fdType = ?", new String[] { "0" },"fdCreateDate desc");
					list.clear();
					list.addAll(data1);

					refreshUI();
					// ///获取用户 起胆头像 信息 start
					UserInfomation userinfo = new UserInfomation();
					ArrayList userList = new ArrayList();
					ArrayList<?> arrayList = new TieZiModel().queryAll(
							CacheManager.getInstance().getWritableDatabase(),
							"type = 0 and fdType = 0", null);
					HashMap allmap = new HashMap<String, Object>();

					for (int i = 0; i < arrayList.size(); i++) {
						TieZiModel atten = (TieZiModel) arrayList.get(i);
						HashMap<String, String> map = new HashMap<String, String>();
						userinfo
								.query(
										CacheManager.getInstance()
												.getWritableDatabase(),
										"uuids = ?", new String[] { atten.userId });

						if (userinfo.headImageDate == null) {
							map.put("headImageDate", "2009-1-1");
						} else {
							map.put("headImageDate", userinfo.headImageDate);
						}
						map.put("uuid", atten.userId);
						allmap.put(atten.userId, map);
					}

					Collection<TieZiModel> vv = (Collection<TieZiModel>) allmap
							.values();
					Iterator it = vv.iterator();
					while (it.hasNext()) {
						userList.add(it.next());
					}

					AttentionTongYiPro typro = new AttentionTongYiPro();
					NetTask task = new NetTask(typro, userList) {

						@Override
						protected void onResponse(NetTask netTask, Object data) {

							usermap.clear();
							ArrayList<?> list = new UserInfomation()
									.queryAll(CacheManager.getInstance()
											.getReadableDatabase());
							for (int i = 0; i < list.size(); i++) {
								UserInfomation user = (UserInfomation) list
										.get(i);
								usermap.put(user.uuids, user);

							}
							refreshUI();

						}

						@Override
						protected void onResopnseFinished(int respCode, Object obj) {
							listView.onRefreshComplete();
							adapter.notifyDataSetChanged();

						}

					};
					sendTask(task, false);

				}

			}

		};
		sendTask(task, false);

	}

	private void getMore() {
		TieZiMore tzpro = new TieZiMore();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("fdType", 0);
		// The last post's date pages backwards; onItemClick has already checked that list is not
		// empty.
		map.put("lastTime", ((TieZiModel) list.get(list.size() - 1)).fdCreateDate);
		map.put("classIds", "");

		NetTask task = new NetTask(tzpro, map) {

			@Override
			protected void onResponse(NetTask netTask, Object data) {

				if (data != null) {
					ArrayList listmore = new TieZiModel().queryAll(
							CacheManager.getInstance().getReadableDatabase(),
							"fdType = ?", new String[] { "0" },"fdCreateDate desc");
					list.clear();
					list.addAll(listmore);
					// The last date after reload is compared with the one saved before; if both
					// are the same date, no older posts arrived and a toast says so.
					moreCreateDate = ((TieZiModel) listmore.get(listmore.size() - 1)).fdCreateDate;
					if (fdCreateDate.equals(moreCreateDate)) {
						showToast(School.this.getResources().getString(
								R.string.meiyougengduo), Toast.LENGTH_SHORT);
					}
					// The rest repeats the author lookup from addLoad.
					refreshUI();
					// ///获取用户 起胆头像 信息 start
					UserInfomation userinfo = new UserInfomation();
					ArrayList userList = new ArrayList();
					ArrayList<?> arrayList = new TieZiModel().queryAll(
							CacheManager.getInstance().getWritableDatabase(),
							"type = 0 and fdType = 0", null);
					HashMap allmap = new HashMap<String, Object>();

					for (int i = 0; i < arrayList.size(); i++) {
						TieZiModel atten = (TieZiModel) arrayList.get(i);
						HashMap<String, String> map = new HashMap<String, String>();
						userinfo
								.query(
										CacheManager.getInstance()
												.getWritableDatabase(),
										"uuids = ?", new String[] { atten.userId });

						if (userinfo.headImageDate == null) {
							map.put("headImageDate", "2009-1-1");
						} else {
							map.put("headImageDate", userinfo.headImageDate);
						}
						map.put("uuid", atten.userId);
						allmap.put(atten.userId, map);
					}

					Collection<TieZiModel> vv = (Collection<TieZiModel>) allmap
							.values();
					Iterator it = vv.iterator();
					while (it.hasNext()) {
						userList.add(it.next());
					}

					AttentionTongYiPro typro = new AttentionTongYiPro();
					NetTask task = new NetTask(typro, userList) {

						@Override
						protected void onResponse(NetTask netTask, Object data) {

							usermap.clear();
							ArrayList<?> list = new UserInfomation()
									.queryAll(CacheManager.getInstance()
											.getReadableDatabase());
							for (int i = 0; i < list.size(); i++) {
								UserInfomation user = (UserInfomation) list
										.get(i);
								usermap.put(user.uuids, user);

							}
							refreshUI();

						}

					};
					sendTask(task, false);

				}

			}

		};
		// The request is queued without waiting; the list updates only from the callbacks.
		sendTask(task, false);

	}
}
