/*
 * Shows one private-letter conversation and lets the user send a letter in it. loadData first
 * shows cached PersonalDetailModel rows whose types equals the userId extra. It then requests the
 * conversation, rereads the same rows oldest first and sends a batch request for the senders of
 * type 0 rows, after which usermap is rebuilt from the user table. list and usermap are handed to
 * ConversationAdapter once and refilled in place. Sending from the input box finishes the activity
 * right after the request is queued, while sendMsgForAdapter resends a stored letter and then
 * reloads.
 */
package com.talrotec.tikids.bbt.myspace.act;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.activity.AbstractActivity;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.melvitix.voice.sdk.VoicePlaySdk;
import com.talrotec.tikids.bbt.login.bean.UserInfomation;
import com.talrotec.tikids.bbt.myspace.bean.PersonalDetailModel;
import com.talrotec.tikids.bbt.myspace.protocal.AttentionTongYiPro;
import com.talrotec.tikids.bbt.myspace.protocal.PersonDetailProtocal;
import com.talrotec.tikids.bbt.myspace.protocal.SendPersonal;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 隐私室详情
 */
public class PersonalDetail extends AbstractActivity implements View.OnClickListener{
	private ListView listView;
	private BaseAdapter adapter;
	/**
	 * Rows shown by ConversationAdapter. They are cleared and refilled in place because the
	 * adapter keeps this same list object.
	 */
	private ArrayList list = new ArrayList();
	private String groupId;
	/**
	 * Set from the intent in loadData. It is used as receiverId when sending and as the types
	 * filter when rereading rows.
	 */
	private String userId;
	/**
	 * User records keyed by uuids, given to the adapter and rebuilt after each batch user
	 * response.
	 */
	HashMap usermap = new HashMap();
	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.personadetaill);
		
		Button tiwen = (Button)findViewById(R.id.title_btn_right);
		tiwen.setVisibility(View.GONE);
		
		TextView titlename = (TextView)findViewById(R.id.title_name);
		titlename.setText(getResources().getString(R.string.sixin));
		
		findViewById(R.id.refresh_image).setVisibility(View.GONE);
		Button send = (Button)findViewById(R.id.banzhurenfasongoth);
		send.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.persondetailView);
		listView.setDivider(getResources().getDrawable(R.drawable.toolbar_point0));
		// Rows are drawn from list and usermap. refreshUI only notifies the adapter after these
		// are refilled.
		// Voice letters are downloaded from VOICE_URL plus VOICE_DOWN_PATH and kept under VOICE_PATH.
		VoicePlaySdk voicePlaySdk = new VoicePlaySdk(this);
		voicePlaySdk.setDownloadBaseUrl(CacheManagerApp.VOICE_URL + CacheManagerApp.VOICE_DOWN_PATH);
		voicePlaySdk.setLocalVoiceFileRootPath(CacheManagerApp.VOICE_PATH);
		adapter = new ConversationAdapter(this,list,usermap,voicePlaySdk,this);
		listView.setAdapter(adapter);
	}

	@Override
	public void fillData() {
	}

	@Override
	public void loadData(Intent startIntent) {
		String selection = "types = ?";
		// The extra is read directly because the userId field is not assigned until later in this
		// method.
		String[] selectionArgs = new String[]{getIntent().getStringExtra("userId")};
		String groupOrderBy = "createDate asc";
		// Cached rows with types = userId are shown oldest first, before the network request starts.
		ArrayList listdata = new PersonalDetailModel().queryAll(CacheManager.getInstance().getWritableDatabase(), selection, selectionArgs, groupOrderBy);
		list.clear();
		list.addAll(listdata);
		// The adapter is notified only when at least one row was found.
		if (list != null && list.size() > 0) {
			refreshUI();
		}
		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId");
		userId = intent.getStringExtra("userId");
		PersonDetailProtocal tzpro = new PersonDetailProtocal();
		final HashMap map = new HashMap();
		map.put("reqPageNo", 0);
		map.put("reqPageCount", 0);
		map.put("userId", userId);
		NetTask task = new NetTask(tzpro, map) {
			@Override
			protected void onResponse(NetTask netTask, Object data) {
				
				// The response is not read directly; the same selection and oldest-first order are
				// applied to the database again.
				ArrayList data1 = new PersonalDetailModel().queryAll(CacheManager.getInstance().getWritableDatabase(), "types = ?", new String[]{userId}, "createDate asc");
				list.clear();
				list.addAll(data1);
				if (list != null && list.size() > 0) {
					refreshUI();
				}
				/** 批量获取用户信息 */
				final UserInfomation userinfo = new UserInfomation();
				ArrayList userList = new ArrayList();
				// Senders of type 0 in this conversation are collected so their user records can be
				// fetched in one batch.
				ArrayList arrayList = new PersonalDetailModel().queryAll(CacheManager.getInstance().getWritableDatabase(),"type = 0 and types = ?",new String[]{userId});
				for(int i=0 ;i < arrayList.size();i++){
					PersonalDetailModel atten = (PersonalDetailModel) arrayList.get(i);
					HashMap map = new HashMap();
					// sqlEscapeString quotes the senderId so it can be placed directly in the
					// selection string.
					userinfo.query(CacheManager.getInstance().getWritableDatabase(),"uuids = " + DatabaseUtils.sqlEscapeString(String.valueOf(atten.senderId)));
					map.put("uuid", atten.senderId);
					// A user with no stored headImageDate is requested with a fixed default date.
					if(userinfo.headImageDate == null){
						 map.put("headImageDate", "2009-1-1");
					}else{
						 map.put("headImageDate", userinfo.headImageDate);
					}
					userList.add(map);
				}
				final AttentionTongYiPro typro = new AttentionTongYiPro();
				final NetTask task1 = new NetTask(typro, userList) {
					@Override
					protected void onResponse(NetTask netTask, Object data) {
						// usermap is rebuilt from every stored user, not only the senders in this
						// conversation.
						usermap.clear();
						ArrayList list1 = new UserInfomation().queryAll(CacheManager.getInstance().getReadableDatabase());
						for(int i=0;i<list1.size();i++){
							UserInfomation user = (UserInfomation) list1.get(i);
							usermap.put(user.uuids, user);
						}
						refreshUI();
						
					};
				};
				sendTask(task1, false);
			}
		};
		sendTask(task, false);
	}

	@Override
	public void refreshUI() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void refreshUI(Object obj) {
	}

	@Override
	public void onClick(View v) {
		final EditText content = (EditText) findViewById(R.id.fasongcotentoth);
		// Blank input shows a toast and sends nothing.
		if(StringUtils.isNotBlank(content.getText().toString())){
			SendPersonal tzpro = new SendPersonal();
			HashMap map = new HashMap();
			map.put("receiverId", userId);
			map.put("content", content.getText().toString());
			// Letters typed here are sent with isAnonymity 1, whereas resent letters keep their
			// own flag.
			map.put("isAnonymity", 1);
			NetTask task = new NetTask(tzpro, map) {
				@Override
				protected void onResponse(NetTask netTask, Object data) {
					ArrayList data1 = new PersonalDetailModel().queryAll(CacheManager.getInstance().getWritableDatabase(), "types = ?", new String[]{userId});
					list.clear();
					list.addAll(data1);
					if (list != null && list.size() > 0) {
						refreshUI();
					}
					
				};
			};
			sendTask(task, false);
			// finish runs right after the task is queued, without waiting, so the response
			// handler's reread happens after the screen has closed.
			finish();
		}else{
			showToast(getResources().getString(R.string.situation_message_edit), Toast.LENGTH_SHORT);
		}
	}
	
	/** Sends a letter that failed in the teacher or principal chat again; the stored failed row gives way to the sent one. */
	public void sendMsgForAdapter(final PersonalDetailModel item) {
		HashMap map = new HashMap();
		map.put("receiverId", userId);
		map.put("content", item.content);
		map.put("isAnonymity", item.isAnonymity);
		sendTask(new NetTask(new SendPersonal(), map) {
			@Override
			protected void onResponse(NetTask netTask, Object data) {
				// The stored row is deleted in the response handler. loadData then rereads the
				// cache and requests the conversation again.
				item.deleteById(CacheManager.getInstance().getWritableDatabase(), item._id);
				loadData(getIntent());
			}
		}, false);
	}
}
