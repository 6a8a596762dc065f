/*
 * Shows the user's contacts from the local cache in a ListView and keeps them in step with the
 * server. loadData first shows the cached rows, then sends every followed user of type 0 with a
 * head-image date to AttentionTongYiPro; on response it rebuilds usermap from the user table and
 * redraws. list and usermap are handed to the adapter once in ensureUI, so they are changed in
 * place, and ensureUI must run before loadData because refreshUI uses the adapter. A tap picks a
 * contact for ChooseSend only in picker mode; a long press deletes one after confirmation.
 */
package com.talrotec.tikids.bbt.myspace.act;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.activity.AbstractActivity;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.login.bean.UserInfomation;
import com.talrotec.tikids.bbt.myspace.bean.AttentiomModel;
import com.talrotec.tikids.bbt.myspace.protocal.AttentionTongYiPro;
import com.talrotec.tikids.bbt.myspace.protocal.QuXiaoProtocal;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Attention extends AbstractActivity implements
		OnItemClickListener, OnItemLongClickListener {
	/**
	 * Rows shown by the adapter; refilled in place by loadData and shrunk by a confirmed delete.
	 */
	private List list = new ArrayList();
	private AttenAdapater adapter;
	private List listdata = new ArrayList();
	private ListView listView;
	private ArrayList list1 = new ArrayList();
	/**
	 * Maps a user's uuids value to its cached UserInfomation for the adapter; rebuilt after each
	 * AttentionTongYiPro response.
	 */
	HashMap usermap = new HashMap();

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.attention);
		Button tiwen = (Button) findViewById(R.id.title_btn_right);
		tiwen.setText(getResources().getString(R.string.jialianxiren));
		findViewById(R.id.refresh_image).setVisibility(View.GONE);
		tiwen.setBackgroundResource(R.drawable.btn_letf);
		tiwen.setVisibility(View.VISIBLE);
		tiwen.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Attention.this, SouSuo.class);
					startActivity(intent);
				}
			});
		TextView titlename = (TextView) findViewById(R.id.title_name);
		titlename.setText(getResources().getString(R.string.tongxunle));
		listView = (ListView) findViewById(R.id.attentionlistView);
		listView.setDivider(getResources().getDrawable(R.drawable.xuxian));
		adapter = new AttenAdapater(list, this, listView, usermap);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	public void fillData() {

	}

	@Override
	public void loadData(Intent intent) {
		AttentiomModel atte = new AttentiomModel();
		ArrayList lidata = atte.queryAll(CacheManager.getInstance()
				.getWritableDatabase());
		// Clears and refills instead of assigning a new list, because the adapter keeps the
		// reference it got in ensureUI.
		list.clear();
		list.addAll(lidata);
		refreshUI();

		UserInfomation userinfo = new UserInfomation();
		List userList = new ArrayList();		
		// Only type 0 entries are sent to the server, each matched to its cached user row by
		// followId.
		ArrayList arrayList = new AttentiomModel().queryAll(CacheManager
				.getInstance().getWritableDatabase(), "type = 0", null);
		for (int i = 0; i < arrayList.size(); i++) {
			AttentiomModel atten = (AttentiomModel) arrayList.get(i);
			HashMap map = new HashMap();
			// sqlEscapeString quotes the id, so it can be placed directly into the where clause.
			userinfo.query(CacheManager.getInstance().getWritableDatabase(), "uuids = " + DatabaseUtils.sqlEscapeString(String.valueOf(atten.followId)));	
            map.put("uuid", atten.followId);
            if (userinfo.headImageDate == null) {
                // A fixed fallback date is sent when no head-image date is cached for this user.
                map.put("headImageDate", "2009-1-1");
            } else {
                map.put("headImageDate", userinfo.headImageDate);
            }
            
            userList.add(map);
        }
		
		AttentionTongYiPro typro = new AttentionTongYiPro();
		NetTask task1 = new NetTask(typro, userList) {
			
			@Override
			protected void onResponse(NetTask task, Object data) {
				
				// Refilled in place, since the adapter holds this same map object.
				usermap.clear();
				UserInfomation user;
				list1 = new UserInfomation().queryAll(CacheManager.getInstance()	.getReadableDatabase());				
				for (int i = 0; i < list1.size(); i++) {
					user = (UserInfomation) list1.get(i);
					usermap.put(user.uuids, user);
				}
				
				refreshUI();
				
			}
		};
		sendTask(task1, false);
	}

	@Override
	public void refreshUI() {
		adapter.notifyDataSetChanged();

	}

	@Override
	public void refreshUI(Object data) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Picker mode is on only when the starting intent carries "sure" equal to "1", as
		// ChooseSend sets it; otherwise a tap does nothing.
		String sure = getIntent().getStringExtra("sure");
		if (sure != null && sure.equals("1")) {

			AttentiomModel data = ((AttentiomModel) list.get(position));
			String name;
			Intent intent1 = new Intent(Attention.this, ChooseSend.class);
			intent1.putExtra("chooseuuid", data.followId);
			// For type 0 the current nickname is read from the user table; any other type uses the
			// name stored on the row.
			if (data.type.equals("0")) {
				ArrayList al = new UserInfomation().queryAll(CacheManager
						.getInstance().getReadableDatabase(), "uuids = "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(data.followId)), null);
				// Falls back to the row's own nickname when no user row matches the followId.
				name = al.isEmpty() ? data.nickname : ((UserInfomation) al.get(0)).nickNames;
			} else {
				name = data.nickname;
			}
			intent1.putExtra("choosename", name);
			startActivity(intent1);
			// Closes the list so that going back does not return to the picker.
			Attention.this.finish();
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		final AlertDialog dlg1 = new AlertDialog.Builder(Attention.this)
				.create();
		dlg1.show();
		Window window1 = dlg1.getWindow();
		View inflate1 = View.inflate(Attention.this, R.layout.custom_dialog,
				null);
		window1.setContentView(inflate1);
		TextView zhuxiao = (TextView) inflate1
				.findViewById(R.id.tv_alertdialog_text);
		zhuxiao.setText(getResources().getString(R.string.chanchulianxiren));
		Button queding1 = (Button) inflate1.findViewById(R.id.btn_ok);
		queding1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is taken from the position captured when the long press happened.
				final AttentiomModel am = ((AttentiomModel) list.get(position));
				QuXiaoProtocal qxpro = new QuXiaoProtocal();
				HashMap map = new HashMap();

				map.put("followId", am.followId);
				NetTask task1 = new NetTask(qxpro, map) {
					@Override
					protected void onResponse(NetTask task, Object data) {
						// The cached row and the list entry are removed only once the server has
						// answered the cancel request.
						am.deleteById(CacheManager.getInstance()
								.getReadableDatabase(), am._id);
						list.remove(position);
						refreshUI();
					}
				};
				sendTask(task1, false);
				dlg1.dismiss();
			}
		});
		Button quxiao1 = (Button) inflate1.findViewById(R.id.btn_cancel);
		quxiao1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg1.dismiss();
			}

		});

		// Returns true, so the long press is reported as consumed.
		return true;

	}
}
