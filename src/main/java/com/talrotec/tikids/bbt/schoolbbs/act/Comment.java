/*
 * Shows the replies to one topic, whose id comes from the "fdUuId" extra, and lets the user send a
 * new reply. loadData first fills list from the cache and then requests fresh replies. On every
 * response it re-reads the cache, requests the profiles of posters whose type is 0, and rebuilds
 * usermap from all cached users. The adapter reads list for rows and usermap for names. Sending a
 * reply posts the text and closes the screen; the response triggers a broadcast with action
 * "data".
 */
package com.talrotec.tikids.bbt.schoolbbs.act;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.activity.AbstractActivity;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.login.bean.UserInfomation;
import com.talrotec.tikids.bbt.myspace.protocal.AttentionTongYiPro;
import com.talrotec.tikids.bbt.schoolbbs.bean.CommentModel;
import com.talrotec.tikids.bbt.schoolbbs.protocal.CommentProtocal;
import com.talrotec.tikids.bbt.schoolbbs.protocal.FaCommentProtocal;
import com.talrotec.tikids.unicom.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Comment extends AbstractActivity implements View.OnClickListener {
	private EditText content;
	private ListView listView;
	private BaseAdapter adapter;
	/**
	 * Maps user uuids to UserInfomation rows; getView reads it only for replies of type "0".
	 */
	HashMap usermap = new HashMap();
	/**
	 * Holds a row's text views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView name;
		TextView content;
		TextView time;
	}

	private List list = new ArrayList();
	private String UuId;
	private List listdata = new ArrayList();

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.pinglun);
		Button tiwen = (Button) findViewById(R.id.title_btn_right);
		tiwen.setVisibility(View.GONE);
		TextView titlename = (TextView) findViewById(R.id.title_name);
		findViewById(R.id.refresh_image).setVisibility(View.GONE);
		titlename
				.setText(getResources().getString(R.string.huatihuifu));
		content = (EditText) findViewById(R.id.pingluncotent);
		Button fasong = (Button) findViewById(R.id.pinglunfasong);
		fasong.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.pinglunlistView);
		listView.setDivider(getResources().getDrawable(R.drawable.xuxian));
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = (LinearLayout) LayoutInflater.from(Comment.this)
							.inflate(R.layout.pinglundetail, null);
					holder = new ViewHolder();
					holder.name = (TextView) convertView
							.findViewById(R.id.pinglunname);
					holder.content = (TextView) convertView
							.findViewById(R.id.pingluncontent);
					holder.time = (TextView) convertView.findViewById(R.id.pingluntime);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				CommentModel data = (CommentModel) list.get(position);
				String timecre = data.fdCreateDate;
				// Stored dates are expected as "yyyy-MM-dd HH:mm:ss" and are shown without year or
				// seconds. If parsing fails, the time text is left empty.
				SimpleDateFormat sd = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					Date date = sd.parse(timecre);
					SimpleDateFormat sd1 = new SimpleDateFormat("MM-dd HH:mm");
					String time1 = sd1.format(date);
					holder.time.setText(time1);
				} catch (ParseException e) {
					holder.time.setText("");
					e.printStackTrace();
				}
				holder.content.setText(data.fdContent);
				// Replies of type "0" take their name from usermap by userId and leave the name
				// view untouched until that user is loaded. Other types use the nickname stored on
				// the reply.
				if (data.type.equals("0")) {
					UserInfomation user = (UserInfomation) usermap.get(data.userId);
					if (user != null) {
						String fdTitle = user.nickNames;
						holder.name.setText(fdTitle);
					}
				}else{
					String fdTitle = data.nickname;
					holder.name.setText(fdTitle);
				}

				return convertView;
			}

			@Override
			public long getItemId(int position) {

				return position;
			}

			@Override
			public Object getItem(int position) {

				return position;
			}

			@Override
			public int getCount() {
				return list == null ? 0 : list.size();
			}
		};
		listView.setAdapter(adapter);
	}

	@Override
	public void fillData() {

	}

	@Override
	public void loadData(Intent intent) {
		
		// The topic id from the launching intent is used both as the cache selection argument and
		// in the request.
		UuId = getIntent().getStringExtra("fdUuId");

		ArrayList listdata = new CommentModel().queryAll(
				CacheManager.getInstance().getWritableDatabase(),
				"fdTopicId = ?", new String[] { UuId }, "fdCreateDate desc");
		list.clear();
		list.addAll(listdata);
		refreshUI();
		CommentProtocal tzpro = new CommentProtocal();
		HashMap map = new HashMap();
		map.put("reqPageNo", 0);
		map.put("reqPageCount", 0);
		map.put("fdTopicId", UuId);
		NetTask task = new NetTask(tzpro, map) {

			@Override
			protected void onResponse(NetTask netTask, Object data) {
			

				// The response data is not checked, so the cache is re-read and the list redrawn
				// on every response, even an empty one.
				ArrayList listaa = new CommentModel().queryAll(
						CacheManager.getInstance().getWritableDatabase(),
						"fdTopicId = ?", new String[] { UuId },
						"fdCreateDate desc");
				list.clear();
				list.addAll(listaa);
				refreshUI();
				UserInfomation userinfo = new UserInfomation();
				ArrayList userList = new ArrayList();
				// This query covers every cached reply of type 0, not only this topic's. Users are
				// not deduplicated, so a user with 3 replies is sent 3 times, and headImageDate
				// may be null.
				ArrayList listac = new CommentModel().queryAll(
						CacheManager.getInstance().getWritableDatabase(),
						"type = 0", null);
				for (int i = 0; i < listac.size(); i++) {
					HashMap map = new HashMap();
					CommentModel atten = (CommentModel) listac.get(i);
					userinfo.query(CacheManager.getInstance()
							.getWritableDatabase(), "uuids = " + DatabaseUtils.sqlEscapeString(String.valueOf(atten.userId)));
					map.put("uuid", atten.userId);
					map.put("headImageDate", userinfo.headImageDate);
					userList.add(map);
				}
				AttentionTongYiPro typro = new AttentionTongYiPro();

				NetTask task = new NetTask(typro, userList) {

					protected void onResponse(NetTask netTask, Object data) {
						usermap.clear();
						ArrayList listing = new UserInfomation().queryAll(CacheManager.getInstance().getReadableDatabase());
						for (int i = 0; i < listing.size(); i++) {
							UserInfomation user = (UserInfomation) listing.get(i);
							usermap.put(user.uuids, user);
						}
						refreshUI();
					}
				};
				sendTask(task, false);
				
				

			}

		};
		sendTask(task, false);

	}

	@Override
	public void refreshUI() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void refreshUI(Object data) {

	}

	/**
	 * Redraws from the current list and usermap whenever the screen returns to the foreground.
	 */
	protected void onResume() {
		refreshUI();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		FaCommentProtocal tzpro = new FaCommentProtocal();
		String string = content.getText().toString();
		// Blank or whitespace-only text shows a toast and keeps the screen open.
		if (StringUtils.isNotBlank(string)) {
			HashMap map = new HashMap();
			map.put("fdContent", string);
			map.put("fdTopicId", UuId);
			NetTask task = new NetTask(tzpro, map) {
				@Override
				protected void onResponse(NetTask netTask, Object data) {
					// Broadcasts action "data" with the topic's uuid once the server has answered
					// the send request.
					Intent intent = new Intent();
					intent.setAction("data");
					intent.putExtra("uuid", UuId);
					sendBroadcast(intent);
				}
			};
			sendTask(task, false);
			// The screen closes right after the task is queued, without waiting for the response.
			finish();
		} else {
			showToast(getResources().getString(
					R.string.pinglunneirong), Toast.LENGTH_SHORT);
		}

	}

}
