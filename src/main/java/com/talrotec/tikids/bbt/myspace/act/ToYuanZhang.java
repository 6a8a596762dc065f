/*
 * Shows a two-way letter conversation with the account in CacheManagerApp.PRESIDENT_ID, using
 * PersonalDetailModel rows in the local database as the single source for the list. Network tasks
 * fetch new or older letters and avatar data. After each one, the rows are re-read from the
 * database into list, which ConversationAdapter renders. A typed or voice letter is saved locally
 * first and then sent with SendPersonal. When the send finishes, the row is rewritten with server
 * ids or marked state 2. lastLetterTime tracks the oldest loaded row so that polling keeps the
 * older pages already shown, and isSending pauses polling while a send is in flight.
 */
package com.talrotec.tikids.bbt.myspace.act;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.PullToRefreshListView;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.login.bean.UserInfomation;
import com.talrotec.tikids.bbt.myspace.bean.PersonalDetailModel;
import com.talrotec.tikids.bbt.myspace.protocal.AttentionTongYiPro;
import com.talrotec.tikids.bbt.myspace.protocal.HistoryToBanAndYuanProtocal;
import com.talrotec.tikids.bbt.myspace.protocal.PersonDetailProtocal;
import com.talrotec.tikids.bbt.myspace.protocal.SendPersonal;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;
import com.melvitix.voice.sdk.IRecordDialog;
import com.melvitix.voice.sdk.IVoiceValueChangedListener;
import com.melvitix.voice.sdk.VoicePlaySdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 
 * 校长信箱，跟校长对话
 */

public class ToYuanZhang extends AppAbstractActivity implements
		View.OnClickListener {
 
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";

	/**
	 * Always a ConversationAdapter; the scroll listener casts it back to call stopVoice.
	 */
	private BaseAdapter adapter;
	private PullToRefreshListView listView;
	/**
	 * Created in each onResume and cleared in onPause, so only one polling loop runs while the
	 * screen is visible.
	 */
	Handler handler;
	Runnable runnable;
	TextView tv_noletter_tishi;

	/**
	 * Static, so other code can check whether this screen is currently in the foreground; it is
	 * true only between onResume and onPause.
	 */
	public static boolean isForeground = false;

	private ToggleButton niming;
	private EditText content;
	private String groupId,userId;

	// 声音播放
	private VoicePlaySdk voicePlaySdk;

	
	/**
	 * PersonalDetailModel rows ordered oldest first; the adapter holds this same instance, so
	 * every clear or addAll here is what it draws after notifyDataSetChanged.
	 */
	private ArrayList list = new ArrayList();
	/**
	 * Rebuilt after each avatar request, keyed by UserInfomation.uuids, and shared with the
	 * adapter.
	 */
	HashMap usermap = new HashMap(); // 头像缓存

	int flag = 1;// 是否匿名

	/**
	 * createDate of the oldest row currently in list; the queries use "createDate >=
	 * lastLetterTime" to keep that window, and refreshLetterDataFromLocal sets it to null when no
	 * row exists.
	 */
	String lastLetterTime = " ";


	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.toyuanzhang);

		content = (EditText) findViewById(R.id.fasongcotent);
		// Caps the input at 500 characters.
		Utils.limitChars(this, content, 500);

		Button tiwen = (Button) findViewById(R.id.title_btn_right);

		// Configures the voice SDK with the same base URL for downloads and uploads and a local
		// folder for cached clips, before the adapter receives it.
		voicePlaySdk = new VoicePlaySdk(this);
		// 设置下载语音的地址前缀
		voicePlaySdk
				.setDownloadBaseUrl(CacheManagerApp.VOICE_URL
						+ CacheManagerApp.VOICE_DOWN_PATH);
		// 设置语音本地存储路径
		voicePlaySdk.setLocalVoiceFileRootPath(CacheManagerApp.VOICE_PATH);

		voicePlaySdk
				.setUploadRequestUrl(CacheManagerApp.VOICE_URL
						+ CacheManagerApp.VOICE_UPLOAD_OP);

		// The custom dialog is shown while recording; RecordDialog updates its image from the
		// input level.
		voicePlaySdk.setVoiceDialog(new RecordDialog());
		tiwen.setVisibility(View.GONE);
		TextView titlename = (TextView) findViewById(R.id.title_name);
		findViewById(R.id.refresh_image).setVisibility(View.GONE);

		titlename.setText(getResources().getString(R.string.toyuanzhang));
		Button send = (Button) findViewById(R.id.yuzhangfasong);
		send.setOnClickListener(this);

		tv_noletter_tishi = (TextView) findViewById(R.id.tv_noletter_tishi);

		listView = (PullToRefreshListView) findViewById(R.id.listViewtoyuzhang);
		listView.setDivider(null);// 去掉分割线
		// The adapter also gets this activity, which lets it call sendMsgForAdapter to resend a
		// row.
		adapter = new ConversationAdapter(this, list, usermap, voicePlaySdk,
				this);
		listView.setTapLabel(getResources().getString(R.string.tap_label));
		listView.setReleaseLabel(getResources()
				.getString(R.string.pull_label));
		listView.setAdapter(adapter);

		// Pulling down loads older letters rather than newer ones.
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				loadMore();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Stops any playing clip as soon as the user starts dragging, so audio does not
				// keep playing for a row that scrolls away.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					((ConversationAdapter) adapter).stopVoice();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		niming = (ToggleButton) findViewById(R.id.nimingfou111);
		niming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				niming.setChecked(isChecked);
				niming.setBackgroundResource(R.drawable.btn_send);
				if (isChecked) {
					content.setHint(getString(R.string.niming_send));
				} else {
					content.setHint(getString(R.string.saywhat));
				}
				// Checked maps to 0 and unchecked to 1; this value is copied into isAnonymity of
				// typed letters, which resend reuses, while voice always puts 1 in the request.
				flag = isChecked ? 0 : 1;
			}

		});

		registerMessageReceiver();
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
		refreshLetterDataFromLocal();
		handler = new Handler();
		// The runnable re-posts itself before loading, so after a first wait of 30 s it polls
		// every 40 s until onPause removes it.
		runnable = new Runnable() {
			@Override
			public void run() {
				handler.postDelayed(this, 40000);
				loadata();
			}
		};
		handler.postDelayed(runnable, 30000);
	}

	@Override
	protected void onPause() {
		voicePlaySdk.stopPlay();
		isForeground = false;
		super.onPause();
		// Without this, the loop would keep polling in the background, and a second one would
		// start on the next resume.
		handler.removeCallbacks(runnable);
	}

	
	/**
	 * While true, loadata does nothing, so a poll cannot rebuild the list in the middle of a send;
	 * sendMsg's finish handler clears it and reloads.
	 */
	boolean isSending = false;

	@Override
	public void fillData() {
	}

	@Override
	public void loadData(Intent intent) {
		loadata();
	}

	/**
	 * In test mode the screen only shows the empty hint. Otherwise it shows local rows at once,
	 * asks the server for updates, and re-reads the database when the server answers.
	 */
	private void loadata() {
		if (!getSharedPreferences("3iKids", Context.MODE_PRIVATE).getBoolean(
				"istest", false)) {

			if (!isSending) {
				refreshLetterDataFromLocal();
                Intent intent = getIntent();
                groupId = intent.getStringExtra("groupId");
                userId = intent.getStringExtra("userId");
				PersonDetailProtocal tzpro = new PersonDetailProtocal();
				HashMap map = new HashMap();
				// Page number and count are both sent as 0; the request is scoped by studentId and
				// the conversation partner id.
				map.put("reqPageNo", 0);
				map.put("reqPageCount", 0);
				map.put("studentId", CacheManagerApp.STUDENT_ID);
				map.put("userId", CacheManagerApp.PRESIDENT_ID);
				NetTask task = new NetTask(tzpro, map) {

					@Override
					protected void onResponse(NetTask netTask, Object data) {

						CacheManager
								.getInstance()
								.getApplicationHelper()
								.pushIntToPrefs(
										"KEY_NEED_REFRESH_INDEX_READ_STATUS",
										1);

						// dataList is checked for null only when lastLetterTime is updated;
						// list.addAll below receives it as is.
						List dataList = null;
						if (StringUtils.isBlank(lastLetterTime)) {// 第一次进入
							dataList = new PersonalDetailModel()
									.queryAll(getUserDb(), "types = ? ",
											new String[] { CacheManagerApp.PRESIDENT_ID },
											"createDate asc", 1);
						} else {
							// Takes every row at or after lastLetterTime, oldest first, so rows
							// already paged in stay however many newer rows arrive.
							dataList = new PersonalDetailModel()
									.queryAll(
											getUserDb(),
											"types = ? and createDate>=?",
											new String[] {
													CacheManagerApp.PRESIDENT_ID,
													lastLetterTime },
											"createDate asc");
						}
						if (dataList != null && dataList.size() > 0) {
							lastLetterTime = ((PersonalDetailModel) dataList
									.get(0)).createDate;
						}
						// oldBottomPosition is the old row count, one past the last index. For
						// example, with 20 rows and last visible position 18, the gap is 2, so the
						// view auto-scrolls; at position 10 the gap is 10, so it stays where the
						// user is reading.
						int oldBottomPosition = 0;
						if (list.size() > 0) {
							oldBottomPosition = list.size();
						}
						if (Math.abs(oldBottomPosition
								- listView.getLastVisiblePosition()) < 3) {
							listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);// 来信息自动到最下方
						} else {
							listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);// 来信息不自动到最下方
						}

						// The list is replaced, not merged, so rows whose state changed in the
						// database show their new state.
						list.clear();
						list.addAll(dataList);


						if (list != null && list.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							tv_noletter_tishi.setVisibility(View.GONE);
							refreshUI();
							if (listView.getTranscriptMode() == ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
								listView.setSelection(list.size() - 1);
							}
						} else {
							listView.setVisibility(View.GONE);
							tv_noletter_tishi.setVisibility(View.VISIBLE);
						}

				            
	 
				        // A single UserInfomation instance is reused for every row's query; only
				        // its uuids and headImageDate are copied into each map.
				        UserInfomation userinfo = new UserInfomation();
				        ArrayList userList = new ArrayList();
		  
				        //取出所有聊天记录的用户 如果信息中没有他们的信息则需要去请求得到

				        ArrayList arrayList = new PersonalDetailModel().queryAll(CacheManager.getInstance().getWritableDatabase(),"type = 0 and types = "+DatabaseUtils.sqlEscapeString(String.valueOf(CacheManagerApp.PRESIDENT_ID)),null);
				        for (int i = 0 ; i < arrayList.size(); i++) {
							PersonalDetailModel atten = (PersonalDetailModel) arrayList.get(i);
							HashMap map = new HashMap();
							userinfo.query(CacheManager.getInstance().getWritableDatabase(), "uuids = "+DatabaseUtils.sqlEscapeString(String.valueOf(atten.senderId)));
							map.put("uuid", atten.senderId);
							map.put("headImageDate", userinfo.headImageDate);
							userList.add(map);
						}
				        
				        // Sends each sender's uuid with the headImageDate stored locally, for the
				        // server to compare against.
				        AttentionTongYiPro typro = new AttentionTongYiPro();
				        NetTask task1 = new  NetTask(typro, userList) {
							
							@Override
							protected void onResponse(NetTask netTask, Object data) {
                               
								// Rebuilt from every locally stored user, not just the senders in
								// the request, once the avatar request succeeds.
								usermap.clear();
								ArrayList list1 = new UserInfomation().queryAll(CacheManager.getInstance().getReadableDatabase());
								for (int i = 0; i < list1.size(); i++) {
									UserInfomation user = (UserInfomation) list1.get(i);
									usermap.put(user.uuids, user);
								}
								refreshUI();
								
							}
							@Override
							protected void onResopnseFinished(int respCode, Object obj) {
								super.onResopnseFinished(respCode, obj);
								// Both tasks end the pull-to-refresh spinner when they finish,
								// whatever the outcome.
								listView.onRefreshComplete();
							}
							
						};
						sendTask(task1, false);

					}

					@Override
					protected void onResopnseFinished(int respCode, Object obj) {
						super.onResopnseFinished(respCode, obj);
						listView.onRefreshComplete();
					}

				};
				sendTask(task, false);

			}
		} else {
			listView.setVisibility(View.GONE);
			tv_noletter_tishi.setVisibility(View.VISIBLE);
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
	public void onClick(View v) {
		// In test mode nothing is stored or sent; the input is cleared after the toast.
		if (getSharedPreferences("3iKids", Context.MODE_PRIVATE).getBoolean(
				"istest", false)) {
			showToast(getResources().getString(R.string.test_tishi), 0);
			content.setText("");
		} else {

			// The bean is built before the blank check, but it is stored only when there is text.
			PersonalDetailModel bean = initLetterBean();

			if (StringUtils.isNotBlank(content.getText().toString())) {

				SendPersonal tzpro = new SendPersonal();
				HashMap map = new HashMap();
				map.put("receiverId", CacheManagerApp.PRESIDENT_ID);
				// With neither a network connection nor Wi-Fi, the letter is stored as state 2
				// (not delivered) and no request is made, so it can be resent later from the list.
				if (!Utils.isHasNetworkInfo(ToYuanZhang.this)
						&& !Utils.checkWifi(ToYuanZhang.this)) {

					bean.content = content.getText().toString();

					bean.voiceFilePath = "";
					bean.isAnonymity = flag;
					bean.duration = "";
					bean.state = 2;
					bean.saveToDB(getUserDb());
					refreshLetterDataFromLocal();
				} else {

					bean.content = content.getText().toString();
					// State 1 marks the letter as in flight; it is saved before the request so it
					// shows in the list at once, and the send's finish handler rewrites it.
					bean.state = 1;
					bean.voiceFilePath = "";
					bean.duration = "";
					bean.isAnonymity = flag;
					bean.saveToDB(getUserDb());
					map.put("isAnonymity", flag);
					map.put("content", bean.content);
					map.put("bean", bean);

					sendMsg(tzpro, map);
				}
				content.setText("");
				content.clearFocus();// 让输入控件失去焦点
			} else {
				showToast(getResources().getString(
						R.string.situation_message_edit), 0);
			}

		}
	}

	/**
	 * Fewer than 10 local older rows means the local history has run out, so the server is asked
	 * for more; for example, 4 rows found locally triggers the history request.
	 */
	private void loadMore() {
		if (loadMoreLocal() < 10) {
			moreLetterDataTask();
		} else {
			listView.onRefreshComplete();
		}
	}


	/**
	 * Prepends up to 10 rows older than lastLetterTime and returns how many were added; the
	 * subquery picks the 10 newest of them, and the outer query orders them oldest first.
	 */
	private int loadMoreLocal() {
		List tmpList = null;
		if (StringUtils.isBlank(lastLetterTime)) {
			tmpList = new PersonalDetailModel().queryAll(getUserDb(),
					"types = ?", new String[] { CacheManagerApp.PRESIDENT_ID },
					"createDate asc", 1);
		} else { 
			tmpList = new PersonalDetailModel()
					.queryAll(
							getUserDb(),
							"_id in (select _id from PersonalDetailModel where types = ? and createDate<?  order by createDate desc limit 10 ) ",
							new String[] { CacheManagerApp.PRESIDENT_ID,
									lastLetterTime }, "createDate");
		}
		if (tmpList == null) {
			tmpList = new ArrayList();
		}

		if (tmpList != null && tmpList.size() > 0) {
			// Moves the window back to the oldest row just added, so the next pull asks for rows
			// before it.
			lastLetterTime = ((PersonalDetailModel) tmpList.get(0)).createDate;
		}

		// Disabled so that prepending does not scroll to the bottom.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		list.size();
		list.addAll(0, tmpList);
		adapter.notifyDataSetChanged();
		if (list.size()>0) {
			listView.setVisibility(View.VISIBLE);
			tv_noletter_tishi.setVisibility(View.GONE);
			// Keeps the view near the previous top; for example, after 10 rows are added,
			// selection 9 is the last new row, just above where the user was.
			listView.setSelection(tmpList.size() - 1);
		}else{
			listView.setVisibility(View.GONE);
			tv_noletter_tishi.setVisibility(View.VISIBLE);
		}
		return tmpList.size();
	}

	public SQLiteDatabase getUserDb() {
		return CacheManager.getInstance().getWritableDatabase();
	}


	/**
	 * Asks the server for history before lastLetterTime, then re-reads from the database, so only
	 * rows that end up in the local table are shown.
	 */
	private void moreLetterDataTask() {
		Map map = new HashMap();
		map.put(HistoryToBanAndYuanProtocal.USERID,
				CacheManagerApp.PRESIDENT_ID);
		map.put("studentId", CacheManagerApp.STUDENT_ID);
		map.put(HistoryToBanAndYuanProtocal.UPDATETIM, lastLetterTime);
		NetTask task = new NetTask(new HistoryToBanAndYuanProtocal(), map) {

			@Override
			protected void onResponse(NetTask netTask, Object obj) {
				if (obj != null) {
					List tp = (List) obj;
					// An empty result leaves the list as is; only the spinner is stopped.
					if (tp.size() > 0) {
						loadMoreLocal();
					}
				}

			}

			@Override
			protected void onResopnseFinished(int respCode, Object obj) {
				super.onResopnseFinished(respCode, obj);
				listView.onRefreshComplete();
			}

		};
		sendTask(task, false);

	}

	
	/**
	 * Reloads every row from lastLetterTime onward, so pages already pulled in stay; when the
	 * table has none, lastLetterTime becomes null.
	 */
	private void refreshLetterDataFromLocal() {
		List listdata = null;
		if (StringUtils.isBlank(lastLetterTime)) {	
			listdata = new PersonalDetailModel().queryAll(getUserDb(),
					"types = ? ",
					new String[] { CacheManagerApp.PRESIDENT_ID },
					"createDate asc", 1);
		} else { 
			listdata = new PersonalDetailModel()
					.queryAll(
							getUserDb(),
							"types = ? and createDate>=?",
							new String[] { CacheManagerApp.PRESIDENT_ID,
									lastLetterTime }, "createDate asc");
		}
		if (listdata != null && listdata.size() > 0) {
			lastLetterTime = ((PersonalDetailModel) listdata.get(0)).createDate;
		} else {
			lastLetterTime = null;
		}

		list.clear();
		list.addAll(listdata);

		if (list != null && list.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			tv_noletter_tishi.setVisibility(View.GONE);
			refreshUI();
		} else {
			listView.setVisibility(View.GONE);
			tv_noletter_tishi.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Fills the fields shared by typed and voice letters; the caller adds content, state and
	 * anonymity.
	 */
	private PersonalDetailModel initLetterBean() {
		PersonalDetailModel bean = new PersonalDetailModel();
		// A random local id identifies the row until the server returns a message id.
		bean.setLocalUuid(UUID.randomUUID().toString());
		bean.senderId = ((MyInfoBean) CacheManager.getInstance().getUserBean()).uuid;
		bean.createDate = Utils.getCurrentDayTime();
		if (list != null && list.size() > 0) {
			// Reuses the group id of the oldest loaded row; with an empty list it falls back to
			// the sender's own id until the server returns a letterGroupId.
			bean.groupId = ((PersonalDetailModel) list.get(0)).groupId;
		} else {
			bean.groupId = bean.senderId;
		}
		bean.receiverId = CacheManagerApp.PRESIDENT_ID;
		// types is set to the partner id so the new row matches every conversation query on this
		// screen.
		bean.types = CacheManagerApp.PRESIDENT_ID;
		// type "0" puts the row into the avatar query in loadata.
		bean.type = "0";
		return bean;
	}

	/**
	 * Shows the stored pending row, forces the list to the bottom and blocks polling, then sends
	 * the bean together with the request map.
	 */
	private void sendMsg(final SendPersonal tzpro, final HashMap map) {
		refreshLetterDataFromLocal();
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		isSending = true;
		tzpro.setBean((PersonalDetailModel) map.get("bean"));
		tzpro.setMap(map);
		NetTask task = new NetTask(tzpro, map) {
			@Override
			protected void onResponse(NetTask netTask, Object data) {
			}

			@Override
			protected void onResopnseFinished(int respCode, Object obj) {
				super.onResopnseFinished(respCode, obj);
				listView.onRefreshComplete();

				// Reads the bean back from the protocol, so the same object that was sent is the
				// one updated here.
				PersonalDetailModel bean = tzpro.getLetterBean();

				String letterLocalId = bean.localId; 
				String serverMesageId = ""; 
				String serverGroupId = ""; 

				int receiverState = 2;
				Map map = tzpro.getResult();

				// A result without receiverState keeps the defaults of empty ids and state 2. A
				// receiverState that is not numeric makes parseInt throw.
				if (map != null && map.get("receiverState") != null) {
					serverMesageId = (String) map.get("messageId");
					serverGroupId = (String) map.get("letterGroupId");
					receiverState = Integer.parseInt((String) map
							.get("receiverState"));
				}

				SQLiteDatabase db = getUserDb();

				// A send counts as delivered only when the response code is 1 and receiverState is
				// 0; receiverState stays 2 when the result has none, so that case is stored as
				// state 2, the same state used for offline sends.
				if (respCode == 1
						&& receiverState == 0) {

					if (StringUtils.isNotBlank(serverMesageId)
							&& StringUtils.isNotBlank(serverGroupId)) {
						bean._id = serverMesageId;
						bean.fdUuId = bean._id;
						bean.localId = bean._id;
						bean.state = 0;
						bean.groupId = serverGroupId;
						// Rewrites the row's key from the local id to the server message id, so
						// later server data for that message refers to the same row.
						String letterSql = "update  PersonalDetailModel  Set  _id=?, fdUuId= ? ,state = 0, localId =? ,groupId = ?  Where _id= ?";

						db.execSQL(letterSql, new Object[] { serverMesageId,
								serverMesageId, serverMesageId, serverGroupId,
								letterLocalId });
					} else {
						bean.state = 2;
						bean.saveToDB(getUserDb());
					}
				} else {
					bean.state = 2;
					bean.saveToDB(getUserDb());
				}
				// Polling resumes only after the row is updated, then the list is reloaded from
				// the database.
				isSending = false;
				loadata();
				refreshUI();

				refreshLetterDataFromLocal();

			}
		};
		sendTask(task, false);
	}

	/**
	 * Routes a resend through handler_toast with what 10, so the adapter's request runs through
	 * the same send path as a new letter.
	 */
	public void sendMsgForAdapter(PersonalDetailModel bean) {
		Message.obtain();
		Message message = Message.obtain();
		message.what = 10;
		message.obj = bean;
		handler_toast.sendMessage(message);
	}

	// 接收推送消息
	private YMessageReceiver mMessageReceiver;


	@Override
	protected void onDestroy() {
		if (mMessageReceiver != null) {
			unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();

	}

	/**
	 * Registered in ensureUI and unregistered in onDestroy. Priority 1000 affects only the order
	 * among receivers of an ordered broadcast.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new YMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(Y_MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public static final String Y_MESSAGE_RECEIVED_ACTION = "com.talrotec.tikids.bbt.myspace.act.yuan.MESSAGE_RECEIVED_ACTION";

	public class YMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with this action makes the screen reload, through handler_toast
			// message 6.
			if (Y_MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				Message message = Message.obtain();
				message.what = 6;
				handler_toast.sendMessage(message);

			}
		}
	}

	/**
	 * These are the what codes of voice results in handler_toast; codes 6 and 10 are used there as
	 * literals.
	 */
	public final int VOICE_SUCCES = 1;
	public final int VOICE_FAIL = 0;
	/**
	 * Separates the fields of the text that is sent as a voice letter's content.
	 */
	String sp = CacheManagerApp.SEPARATOR;

	public Handler handler_toast = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			Bundle data = null;
			String url = "";
			int time = 0;

			switch (msg.what) {
			// A failed upload only reloads local rows, so the letter's stored state decides what
			// the list shows.
			case VOICE_FAIL:
				showToast(
						getResources().getString(R.string.voice_send_failure),
						Toast.LENGTH_SHORT);

				refreshLetterDataFromLocal();
				break;

			case VOICE_SUCCES:
				data = msg.getData();
				url = data.getString("url");
				// The upload result comes in the message Bundle as url and time, and the letter
				// bean comes as msg.obj.
				time = data.getInt("time");

				PersonalDetailModel bean = (PersonalDetailModel) msg.obj;

				SendPersonal tzpro_speak = new SendPersonal();
				HashMap map_speak = new HashMap();
				map_speak.put("receiverId", CacheManagerApp.PRESIDENT_ID);
				map_speak.put("isAnonymity", 1);
				// Content is separator, "1", separator, url, separator, time; for example, with
				// separator S, url u and time 12 it becomes S1SuS12.
				map_speak.put("content", sp + "1" + sp + url + sp + time);

				map_speak.put("bean", bean);

				sendMsg(tzpro_speak, map_speak);

				break;
			case 6:// 来信息刷新
				loadata();
				break;
			case 10:// 重新发送
				// A resend reuses the stored content and isAnonymity of the failed row and passes
				// the same bean, so the finish handler updates that row instead of adding one.
				bean = (PersonalDetailModel) msg.obj;

				SendPersonal tzpro = new SendPersonal();
				HashMap map = new HashMap();
				map.put("receiverId", CacheManagerApp.PRESIDENT_ID);
				map.put("isAnonymity", bean.isAnonymity);
				map.put("content", bean.content);
				map.put("bean", bean);
				sendMsg(tzpro, map);

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Gives the voice SDK its recording dialog and turns level updates into dialog frames.
	 */
	public class RecordDialog implements IRecordDialog {

		private ImageView dialog_img;

		private TextView voice_alert_text;

		@Override
		public Dialog getDialog() {
			// Full screen and without a title; the image and text views are kept for later
			// updates, and until this runs setDialogImage does nothing.
			Dialog dialog = new Dialog(ToYuanZhang.this,
					R.style.lib_voice_dialogStyle);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setContentView(R.layout.my_dialog);

			dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);
			voice_alert_text = (TextView) dialog
					.findViewById(R.id.voice_alert_text);
			return dialog;
		}

		@Override
		public IVoiceValueChangedListener getVoiceValueChangedListener() {
			return new IVoiceValueChangedListener() {

				public void voiceValueChanged(double voiceValue) {

					setDialogImage(voiceValue);
				}
			};
		}

		void setDialogImage(double voiceValue) {

			if (dialog_img != null) {

				voice_alert_text
						.setText(ToYuanZhang.this
								.getString(R.string.move_up_to_cancel));
				// Resets the text and the transparent background on every update, so the red
				// cancel style lasts only while the value stays negative.
				voice_alert_text.setBackgroundColor(0);

				// A negative value shows the cancel prompt on a red background at alpha 50. Levels
				// then map to frames: below 200 to frame 1, 400 to 800 to frame 2, 3200 to 7000 to
				// frame 4, and above 28000 to frame 8. A value exactly on a bound, such as 400,
				// matches no branch and keeps the previous frame.
				if (voiceValue < 0) {
					dialog_img.setImageResource(R.drawable.cancel_voice);
					voice_alert_text
							.setText(ToYuanZhang.this
									.getString(R.string.cancel_voice_send));
					voice_alert_text
							.setBackgroundColor(0xffff0000);
					voice_alert_text.getBackground()
							.setAlpha(50);
				} else if (voiceValue < 200.0) {
					dialog_img.setImageResource(R.drawable.record_animate_1);
				} else if (voiceValue > 200.0 && voiceValue < 400) {
					dialog_img.setImageResource(R.drawable.record_animate_1);
				} else if (voiceValue > 400.0 && voiceValue < 800) {
					dialog_img.setImageResource(R.drawable.record_animate_2);
				} else if (voiceValue > 800.0 && voiceValue < 1600) {
					dialog_img.setImageResource(R.drawable.record_animate_2);
				} else if (voiceValue > 1600.0 && voiceValue < 3200) {
					dialog_img.setImageResource(R.drawable.record_animate_3);
				} else if (voiceValue > 3200.0 && voiceValue < 5000) {
					dialog_img.setImageResource(R.drawable.record_animate_4);
				} else if (voiceValue > 5000.0 && voiceValue < 7000) {
					dialog_img.setImageResource(R.drawable.record_animate_4);
				} else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
					dialog_img.setImageResource(R.drawable.record_animate_5);
				} else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
					dialog_img.setImageResource(R.drawable.record_animate_5);
				} else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
					dialog_img.setImageResource(R.drawable.record_animate_6);
				} else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
					dialog_img.setImageResource(R.drawable.record_animate_6);
				} else if (voiceValue > 20000.0 && voiceValue < 24000.0) {
					dialog_img.setImageResource(R.drawable.record_animate_7);
				} else if (voiceValue > 24000.0 && voiceValue < 28000.0) {
					dialog_img.setImageResource(R.drawable.record_animate_8);
				} else if (voiceValue > 28000.0) {
					dialog_img.setImageResource(R.drawable.record_animate_8);
				}
			}
		}
	}

}
