/*
 * Shows the class board's posts, the cached rows with fdType 1, in a pull-to-refresh list. Every
 * load sends a TieZiMore request, and on a non-null response it re-reads the posts from the local
 * cache into list rather than from the response object. It then sends a second request with the
 * posters' uuids and cached head-image dates, and rebuilds usermap from all cached users for the
 * adapter. loadData shows cached posts first and then calls addLoad or refreshAddload;
 * pull-to-refresh uses refreshAddload, and the footer row uses getMore. Tapping a post opens
 * CommentDetail.
 */
package com.talrotec.tikids.bbt.schoolbbs.act;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.activity.AbstractActivity;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.PullToRefreshListView;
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

public class Class extends AbstractActivity implements
		AdapterView.OnItemClickListener {
	private PullToRefreshListView listView;
	private BbsAdapater adapter;
	/**
	 * The same instance is handed to the adapter, so it is cleared and refilled in place and each
	 * refill is followed by refreshUI to redraw.
	 */
	private List list = new ArrayList();
	private List listdata = new ArrayList();
	/**
	 * Creation date of the oldest shown post, recorded when the footer is tapped; getMore compares
	 * it with the oldest date after reloading.
	 */
	private String fdCreateDate;
	/**
	 * Maps user uuids to UserInfomation rows; the adapter holds this same map, so it is rebuilt in
	 * place rather than replaced.
	 */
	HashMap usermap = new HashMap();
	private String moreCreateDate;
	private int lastItem;
	int flag = 0;
	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.bbs);
		Button tiwen = (Button) findViewById(R.id.title_btn_right);
		tiwen.setBackgroundResource(R.drawable.btn_letf);
		findViewById(R.id.refresh_image).setVisibility(View.GONE);
		tiwen.setVisibility(View.VISIBLE);
		tiwen.setText(getResources().getString(
				R.string.faqihuati));
		// This is -1 when the launching intent has no "biaoji" extra; Bbsmain's tab intent puts 1.
		// The value is passed on unchanged to SendTie.
		flag= getIntent().getIntExtra("biaoji", -1);
		tiwen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Class.this, SendTie.class);
				intent.putExtra("biaoji", flag);
				startActivity(intent);
			}
		});
		TextView titlename = (TextView) findViewById(R.id.title_name);
	
		titlename.setText(getResources().getString(R.string.jiaban));
		listView = (PullToRefreshListView) findViewById(R.id.schoollistView);
		listView.setDivider(getResources().getDrawable(R.drawable.xuxian));
		adapter = new BbsAdapater(list, this, listView,usermap);

		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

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

		// Cached posts are put on screen before any network request is sent, newest first.
		ArrayList listdata = new TieZiModel()
				.queryAll(CacheManager.getInstance().getReadableDatabase(),
						"fdType = 1", null, "fdCreateDate desc");
		list.clear();
		list.addAll(listdata);
		refreshUI();

		
		// An empty cache goes to addLoad, otherwise refreshAddload; both send the same request
		// with an empty lastTime and handle the response identically.
		if (list == null || list.size() == 0) {
			addLoad();
		} else {
			refreshAddload();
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

		// the row after the last post (header included) is the "load more" footer
		if (position == list.size() + 1) {
			if (list.isEmpty()) {
				return;
			}

			// The oldest date is saved before the request so getMore's response can tell whether
			// anything older arrived.
			fdCreateDate = ((TieZiModel) list.get(list.size() - 1)).fdCreateDate;
			TextView more = (TextView) view
					.findViewById(R.id.footer_more_textview);
			more.setText(getResources().getString(
					R.string.jiazaigengduo));
			getMore();
		} else {
			Intent intent = new Intent(this, CommentDetail.class);
			
			// The header row takes position 0, so position p maps to list index p - 1; for
			// example, position 1 opens the newest post.
			TieZiModel tzdata = (TieZiModel) list.get(position -1);
			intent.putExtra("fduuis11",tzdata.fdUuId);
			intent.putExtra("sc", "1");
			intent.putExtra("conutn", tzdata.fdReplyCount);
			startActivity(intent);
		}
	}

	/**
	 * Requests the latest class posts with empty lastTime and classIds. A null response leaves
	 * list and usermap unchanged.
	 */
	private void addLoad() {
		TieZiMore tzpro = new TieZiMore();
		HashMap map = new HashMap();
		
		map.put("fdType", 1);
		map.put("lastTime", "");
		map.put("classIds", "");
		NetTask task = new NetTask(tzpro, map) {

			@Override
			protected void onResponse(NetTask netTask, Object data) {
				if (data != null) {
					ArrayList listaa = new TieZiModel().queryAll(
							CacheManager.getInstance().getReadableDatabase(),
							"fdType = ?", new String[] {"1" },
							"fdCreateDate desc");
					list.clear();
					list.addAll(listaa);
					refreshUI();
					UserInfomation userinfo = new UserInfomation();
					ArrayList userList = new ArrayList();
					// Unlike the displayed list, this query keeps only posts of type 0 and has no
					// ordering; only those posters' profiles are requested.
					ArrayList listac = new TieZiModel().queryAll(
							CacheManager.getInstance().getWritableDatabase(),
							"type = 0 and fdType = 1", null);
					HashMap allmap = new HashMap();
					for (int i = 0; i < listac.size(); i++) {
						HashMap map = new HashMap();
						TieZiModel atten = (TieZiModel) listac.get(i);
						// The single userinfo object is reused for every poster, and the id is
						// escaped with sqlEscapeString before it goes into the selection.
						userinfo.query(CacheManager.getInstance()
								.getWritableDatabase(),
								"uuids = " + DatabaseUtils.sqlEscapeString(String.valueOf(atten.userId)));
						map.put("uuid", atten.userId);
						// When the poster has no cached head-image date, the fixed string
						// "2009-1-1" is sent in its place.
						if (userinfo.headImageDate == null) {
							map.put("headImageDate", "2009-1-1");
						} else {
							map.put("headImageDate", userinfo.headImageDate);
						}
						// Keying by userId sends each poster once; for example, 5 posts by 2 users
						// give 2 entries, and a later post's map replaces an earlier one.
						allmap.put(atten.userId, map);
					}

					Collection vv = allmap.values();
					Iterator it = vv.iterator();
					while (it.hasNext()) {
						HashMap strings = (HashMap) it.next();
						userList.add(strings);
					}
					AttentionTongYiPro typro = new AttentionTongYiPro();
					NetTask task = new NetTask(typro, userList) {

						// The map is rebuilt from every cached user, not only those just
						// requested, and then the list is redrawn so names show.
						protected void onResponse(NetTask netTask, Object data) {
							
							usermap.clear();
							ArrayList listing = new UserInfomation()
									.queryAll(CacheManager.getInstance()
											.getReadableDatabase());
							for (int i = 0; i < listing.size(); i++) {
								UserInfomation user = (UserInfomation) listing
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

	/**
	 * Ends the pull-to-refresh animation and redraws the list once a response has been handled.
	 */
	@Override
	public void handleResopnseFinished(int protocolId, Object obj) {
		listView.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sends the same request and handles the response exactly as addLoad; this method is used for
	 * pull-to-refresh and when the cache already had posts.
	 */
	private void refreshAddload() {
		
		TieZiMore tzpro = new TieZiMore();
		HashMap map = new HashMap();
		map.put("fdType", 1);
		map.put("lastTime", "");
		map.put("classIds", "");
		NetTask task = new NetTask(tzpro, map) {

			@Override
			protected void onResponse(NetTask netTask, Object data) {
				if (data != null) {
					

					ArrayList listaa = new TieZiModel().queryAll(
							CacheManager.getInstance().getReadableDatabase(),
							"fdType = ?", new String[] {"1" },
							"fdCreateDate desc");
					list.clear();
					list.addAll(listaa);
					refreshUI();
					UserInfomation userinfo = new UserInfomation();
					ArrayList userList = new ArrayList();
					ArrayList listac = new TieZiModel().queryAll(
							CacheManager.getInstance().getWritableDatabase(),
							"type = 0 and fdType = 1", null);
					HashMap allmap = new HashMap();
					for (int i = 0; i < listac.size(); i++) {
						HashMap map = new HashMap();
						TieZiModel atten = (TieZiModel) listac.get(i);
						userinfo.query(CacheManager.getInstance()
								.getWritableDatabase(),
								"uuids = " + DatabaseUtils.sqlEscapeString(String.valueOf(atten.userId)));
						map.put("uuid", atten.userId);
						if (userinfo.headImageDate == null) {
							map.put("headImageDate", "2009-1-1");
						} else {
							map.put("headImageDate", userinfo.headImageDate);
						}
						allmap.put(atten.userId, map);
					}

					Collection vv = allmap.values();
					Iterator it = vv.iterator();
					while (it.hasNext()) {
						HashMap strings = (HashMap) it.next();
						userList.add(strings);
					}
					AttentionTongYiPro typro = new AttentionTongYiPro();
					NetTask task = new NetTask(typro, userList) {

						protected void onResponse(NetTask netTask, Object data) {
							usermap.clear();
							ArrayList listing = new UserInfomation()
									.queryAll(CacheManager.getInstance()
											.getReadableDatabase());
							for (int i = 0; i < listing.size(); i++) {
								UserInfomation user = (UserInfomation) listing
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

	/**
	 * Sends the oldest shown post's date as lastTime. This needs a non-empty list, which
	 * onItemClick checks before calling.
	 */
	private void getMore() {
		TieZiMore tzpro = new TieZiMore();
		HashMap map = new HashMap();
		map.put("fdType", 1);
		map.put("lastTime", ((TieZiModel) list.get(list.size() - 1)).fdCreateDate);
		map.put("classIds", "");
		NetTask task = new NetTask(tzpro, map) {

			@Override
			protected void onResponse(NetTask netTask, Object data) {
				if (data != null) {
					
					ArrayList listmore = new TieZiModel().queryAll(
							CacheManager.getInstance().getReadableDatabase(),
							"fdType = ?", new String[] { "1" },
							"fdCreateDate desc");
					// The list is replaced by the whole cached set rather than extended, so older
					// posts appear only if the cache now holds them.
					list.clear();
					list.addAll(listmore);
					// If the oldest date is unchanged, for example still equal to the date saved
					// on the tap, a "no more" toast is shown; the list is still redrawn either
					// way.
					moreCreateDate= ((TieZiModel) listmore.get(listmore.size() -1)).fdCreateDate;
					if(fdCreateDate.equals(moreCreateDate)){
						showToast(getResources().getString(R.string.meiyougengduo), Toast.LENGTH_SHORT);
					}
					refreshUI();
					UserInfomation userinfo = new UserInfomation();
					ArrayList userList = new ArrayList();
					ArrayList listac = new TieZiModel().queryAll(
							CacheManager.getInstance().getWritableDatabase(),
							"type = 0 and fdType = 1", null);
					HashMap allmap = new HashMap();
					for (int i = 0; i < listac.size(); i++) {
						HashMap map = new HashMap();
						TieZiModel atten = (TieZiModel) listac.get(i);
						userinfo.query(CacheManager.getInstance()
								.getWritableDatabase(),
								"uuids = " + DatabaseUtils.sqlEscapeString(String.valueOf(atten.userId)));
						if (userinfo.headImageDate == null) {
							map.put("headImageDate", "2009-1-1");
						} else {
							map.put("headImageDate", userinfo.headImageDate);
						}
						map.put("uuid", atten.userId);
						allmap.put(atten.userId, map);
					}

					Collection vv = allmap.values();
					Iterator it = vv.iterator();
					while (it.hasNext()) {
						HashMap strings = (HashMap) it.next();
						userList.add(strings);
					}
					AttentionTongYiPro typro = new AttentionTongYiPro();
					NetTask task = new NetTask(typro, userList) {

						protected void onResponse(NetTask netTask, Object data) {
							usermap.clear();
							ArrayList listing = new UserInfomation()
									.queryAll(CacheManager.getInstance()
											.getReadableDatabase());
							for (int i = 0; i < listing.size(); i++) {
								UserInfomation user = (UserInfomation) listing
										.get(i);
								usermap.put(user.uuids, user);
							}
							refreshUI();
						}

						// Each of the two requests ends the refresh animation and redraws the list
						// when it finishes.
						protected void onResopnseFinished(int respCode,
								Object obj) {
							listView.onRefreshComplete();
							adapter.notifyDataSetChanged();
						}

					};
					sendTask(task, false);
				}
			}

			protected void onResopnseFinished(int respCode, Object obj) {
				listView.onRefreshComplete();
				adapter.notifyDataSetChanged();
			}
		};
		sendTask(task, false);

	}

}
