/*
 * Shows and sends a private message thread, as text or recorded voice, between the signed-in user
 * and the teacher whose id is CacheManagerApp.TEARCHER_ID. Message rows live in the
 * PersonalDetailModel table under types = teacher id. refreshLetterDataFromLocal, loadData and
 * loadMoreLocal read that table into the shared list that ConversationAdapter draws, and
 * lastLetterTime anchors the oldest row shown. Sending saves a row first; sendMsg then posts it
 * and either rewrites the row with the server ids or marks it failed. While the screen is in
 * front, a timer, a broadcast and pull-to-refresh fetch from the server and re-read the database,
 * and isSending holds polling off during a send.
 */
package com.talrotec.tikids.bbt.myspace.act;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.talrotec.tikids.bbt.utils.BaiduStatisticsUtile;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;
import com.melvitix.voice.sdk.IRecordCallback;
import com.melvitix.voice.sdk.IRecordDialog;
import com.melvitix.voice.sdk.IVoiceValueChangedListener;
import com.melvitix.voice.sdk.VoicePlaySdk;
import com.melvitix.voice.sdk.model.VoiceMessageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Also the click listener for the send button; every other button gets its own anonymous listener.
 */
public class ToBanZhuRen extends AppAbstractActivity implements View.OnClickListener {

	TextView tv_noletter_tishi;
	private PullToRefreshListView listView;

	/**
	 * Messages shown, oldest first, as PersonalDetailModel rows. The adapter holds this same list,
	 * so it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList list = new ArrayList();

	// 放联系人的头象信息，避免重复读取数据库
	HashMap usermap = new HashMap();

	private BaseAdapter adapter;
	private String userId;
	private String groupId;
	// 消息编辑
	EditText content;

	/**
	 * True from sendMsg until its response finishes. loadData skips its server fetch while it is
	 * set, so polling cannot replace the list in the middle of a send.
	 */
	private boolean isSending = false;
	String sp = CacheManagerApp.SEPARATOR;

	/**
	 * Created on the main thread in ensureUI, so the upload thread in DefaultRecordCallback posts
	 * VOICE_FAIL or VOICE_SUCCES here to reach the UI.
	 */
	public Handler handler = null;// 语音交互的handler
	public final int VOICE_SUCCES = 1;// 语音成功发送
	public final int VOICE_FAIL = 0;// 语音发送失败

	/**
	 * createDate of the oldest row currently shown; it is empty until the first local read. Later
	 * reads take every row at or after it, and loadMoreLocal moves it back one page at a time.
	 */
	String lastLetterTime = "";
	/**
	 * Polling timer; runnable is rebuilt in each onResume and removed in onPause.
	 */
	Handler handler_timer;
	Runnable runnable;

	// 显示用户选择发送方式的相关控件，包括键盘输入和语音输入。
	private Button voice_btn;
	private Button write_btn;
	// 按住说话按钮
	private Button press_on_speak_btn;
	private View writeMessageView;// 键盘输入
	private View voiceMessageView;// 语音输入
	InputMethodManager imm;
	// alert circle animation
	private ImageView dialog_img;
	private VoicePlaySdk voicePlaySdk;
	private TextView voice_alert_text;// The alert voice cancel animation text.
	/**
	 * Broadcast action that MessageReceiver listens for; on receipt the thread is reloaded through
	 * handler_toast message 6.
	 */
	public static final String T_MESSAGE_RECEIVED_ACTION = "com.talrotec.tikids.bbt.myspace.act.toban.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private MessageReceiver mMessageReceiver;
	/**
	 * Maximum characters for a text message, enforced on the input box by Utils.limitChars.
	 */
	public static final int CONTENT_LENGTH_CN = 500;
	/**
	 * Page size for older messages. It matches the limit 10 in loadMoreLocal's subquery, so a page
	 * shorter than this means local history has run out and the server is asked.
	 */
	public static final int PAGE_COUNT = 10;

	/**
	 * Static so other classes can tell whether this thread is on screen; it is true between
	 * onResume and onPause.
	 */
	public static boolean isTeacherForeground = false;

	/**
	 * Builds the views and wires up the voice SDK, the adapter and the listeners. The broadcast
	 * receiver is registered last and is removed in onDestroy.
	 */
	@Override
	public void ensureUI(Bundle arg0) {
		setContentView(R.layout.toban);

		// The title bar's right button and refresh icon are hidden on this screen.
		Button tiwen = (Button) findViewById(R.id.title_btn_right);
		tiwen.setVisibility(View.GONE);
		content = (EditText) findViewById(R.id.fasongcotentban);
		// 限制EditText的字符长度
		Utils.limitChars(this, content, CONTENT_LENGTH_CN);

		TextView titlename = (TextView) findViewById(R.id.title_name);
		View refresh = findViewById(R.id.refresh_image);
		refresh.setVisibility(View.GONE);
		String teactherName = new String();
		teactherName = getString(R.string.tolaoshi);
		// R.string.tolaoshi is a format string filled with the teacher's name.
		titlename.setText(String.format(teactherName, CacheManagerApp
				.getInstance().TEARCHER_NAME));
		Button send = (Button) findViewById(R.id.banzhurenfasong);
		send.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.listViewtoban);
		listView.setDivider(null);
		tv_noletter_tishi = (TextView) findViewById(R.id.tv_noletter_tishi);
		// The SDK gets its download and upload URLs, a local folder for voice files, the record
		// callback and the record dialog before the press-to-speak button hands it touch events.
		voicePlaySdk = new VoicePlaySdk(this);
		voicePlaySdk.setDownloadBaseUrl(CacheManagerApp.VOICE_URL
				+ CacheManagerApp.VOICE_DOWN_PATH);
		voicePlaySdk.setLocalVoiceFileRootPath(CacheManagerApp.VOICE_PATH);
		voicePlaySdk.setRecordCallback(new DefaultRecordCallback());
		voicePlaySdk.setUploadRequestUrl(CacheManagerApp.VOICE_URL
				+ CacheManagerApp.VOICE_UPLOAD_OP);
		voicePlaySdk.setVoiceDialog(new RecordDialog());
		// The adapter shares list and usermap with this activity and also gets the SDK for
		// playback, so notifyDataSetChanged in refreshUI is all that is needed after either one
		// changes.
		adapter = new ConversationAdapter(this, list, usermap, voicePlaySdk,
				this);
		listView.setTapLabel(getResources().getString(R.string.tap_label));
		listView.setReleaseLabel(getResources().getString(R.string.pull_label));
		listView.setAdapter(adapter);
		// Pulling down asks for older messages, not newer ones; see loadMore.
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadMore();
			}
		});

		// 当发生滑动的时候，停止语音播放
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll stops playback; flings and the idle state leave the
				// clip playing.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					((ConversationAdapter) adapter).stopVoice();
				default:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		voice_btn = (Button) findViewById(R.id.voice_btn);
		write_btn = (Button) findViewById(R.id.write_btn);
		press_on_speak_btn = (Button) findViewById(R.id.press_on_speak_btn);
		writeMessageView = findViewById(R.id.rel1);
		voiceMessageView = findViewById(R.id.rel2);

		voice_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isVoice = true;
				ChangeMessageWayOnclick(isVoice, writeMessageView,
						voiceMessageView);
			}
		});
		write_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isVoice = false;
				ChangeMessageWayOnclick(isVoice, writeMessageView,
						voiceMessageView);
			}
		});
		// Recording is driven entirely by the SDK's touch listener, which calls
		// DefaultRecordCallback and shows the RecordDialog.
		press_on_speak_btn.setOnTouchListener(voicePlaySdk
				.getRecordOnTouchListener());
		imm = (InputMethodManager) content.getContext().getSystemService(
				INPUT_METHOD_SERVICE);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Upload failed. The row was already saved with state 2 on the worker thread, so a
				// local reload shows it as unsent.
				case VOICE_FAIL:
					showToast(getResources().getString(
							R.string.voice_send_failure), Toast.LENGTH_SHORT);
					refreshLetterDataFromLocal();
					break;
				// Upload succeeded. The content is rebuilt as separator, 1, separator, URL,
				// separator, length; with separator S, URL u and 7 seconds it is S1SuS7. sendMsg
				// then posts it with the bean already saved as state 1.
				case VOICE_SUCCES:
					String url = msg.getData().getString("url");
					int time = msg.getData().getInt("time");
					PersonalDetailModel bean = (PersonalDetailModel) msg.obj;
					SendPersonal tzpro = new SendPersonal();
					HashMap map = new HashMap();
					map.put("receiverId", CacheManagerApp.TEARCHER_ID);
					map.put("isAnonymity", 1);

					String content = sp + "1" + sp + url + sp + time;
					map.put("content", content);
					map.put("bean", bean);
					sendMsg(tzpro, map);

					break;
				}
				super.handleMessage(msg);
			}
		};
		// 注册通知栏消息接收广播
		registerMessageReceiver();
	}

	/**
	 * Marks the thread as in front and redraws from the database at once. It then polls the
	 * server, first after 30 seconds and every 40 seconds after that.
	 */
	@Override
	protected void onResume() {
		isTeacherForeground = true;
		super.onResume();

		refreshLetterDataFromLocal();
		handler_timer = new Handler();
		runnable = new Runnable() {

			@Override
			public void run() {
				// Reposting itself before loadData keeps the cycle running; removeCallbacks in
				// onPause stops it.
				handler_timer.postDelayed(this, 1000 * 40);
				loadData();

			}
		};
		handler_timer.postDelayed(runnable, 1000 * 30);
	}

	@Override
	public void fillData() {

	}

	/**
	 * Framework entry that runs the same fetch as the timer.
	 */
	@Override
	public void loadData(Intent arg0) {
		loadData();
	}

	/**
	 * Stops playback, clears the foreground flag and cancels the pending poll. handler_timer is
	 * set here because onResume runs before onPause.
	 */
	@Override
	protected void onPause() {
		// 停止语音播放
		voicePlaySdk.stopPlay();
		isTeacherForeground = false;
		super.onPause();
		handler_timer.removeCallbacks(runnable);
	}

	/**
	 * Switches the input bar between the text row and the press-to-speak row. Voice mode hides the
	 * keyboard using the focused view's window token. Text mode toggles the keyboard and focuses
	 * the text box.
	 */
	private void ChangeMessageWayOnclick(boolean isVoice, View writeMessages,
			View voices) {
		if (isVoice) {
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			writeMessageView.setVisibility(View.GONE);
			voiceMessageView.setVisibility(View.VISIBLE);
		} else {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			voiceMessageView.setVisibility(View.GONE);
			writeMessageView.setVisibility(View.VISIBLE);
			content.requestFocus();
		}
	}

	/**
	 * Server refresh of the thread. Test mode (preference istest in 3iKids) shows only the
	 * empty-state text, and nothing is fetched while a send is in flight. Otherwise the local rows
	 * are shown first and the server is asked for page 0. On response the local window is re-read,
	 * and avatars are refreshed with a second request.
	 */
	private void loadData() {
		boolean istest = getSharedPreferences("3iKids", 0)
				.getBoolean("istest", false);
		if (!istest) {
			if (!isSending) {
				refreshLetterDataFromLocal();
				PersonDetailProtocal tzpro = new PersonDetailProtocal();
				HashMap save = new HashMap();
				save.put("reqPageNo", 0);
				save.put("reqPageCount", 0);
				save.put("userId", CacheManagerApp.TEARCHER_ID);
				save.put("studentId", CacheManagerApp.STUDENT_ID);
				NetTask task = new NetTask(tzpro, save) {

					@Override
					protected void onResponse(NetTask arg0, Object arg1) {
						// Stores 1 under KEY_NEED_REFRESH_INDEX_READ_STATUS in the app preferences
						// after every response.
						CacheManager
								.getInstance()
								.getApplicationHelper()
								.pushIntToPrefs(
										"KEY_NEED_REFRESH_INDEX_READ_STATUS",
										1);

						List tmpList = new ArrayList<PersonalDetailModel>();

						// Same window query as refreshLetterDataFromLocal, run again so the list
						// reflects the database after the response.
						if (StringUtils.isBlank(lastLetterTime)) {
							tmpList = new PersonalDetailModel()
									.queryAll(
											getUserDb(),
											"types = ?",
											new String[] { CacheManagerApp.TEARCHER_ID },
											"createDate asc", 1);
						} else {
							tmpList = new PersonalDetailModel()
									.queryAll(
											getUserDb(),
											"types = ? and createDate>=?",
											new String[] {
													CacheManagerApp.TEARCHER_ID,
													lastLetterTime },
											"createDate asc");
						}
						// Decides whether to follow new messages. If the last visible position is
						// within 3 of the old list size, the list scrolls to the end. For example,
						// 20 rows with position 18 visible gives 2, so it follows; position 10
						// gives 10, so the view stays put.
						int oldBottomPosition = 0;
						if (list.size() > 0) {
							oldBottomPosition = list.size();
						}
						if (Math.abs(oldBottomPosition
								- listView.getLastVisiblePosition()) < 3) {
							listView.setTranscriptMode(listView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						} else {
							listView.setTranscriptMode(listView.TRANSCRIPT_MODE_DISABLED);
						}

						// Keeps the anchor on the oldest row read; an empty result leaves it
						// unchanged.
						if (tmpList != null && tmpList.size() > 0) {
							lastLetterTime = ((PersonalDetailModel) tmpList
									.get(0)).createDate;
						}

						list.clear();
						list.addAll(tmpList);
						if (list != null && list.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							tv_noletter_tishi.setVisibility(View.GONE);
							refreshUI();
							// The jump to the last row happens only when the check above chose to
							// follow.
							if (listView.getTranscriptMode() == listView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
								listView.setSelection(list.size() - 1);
							}
						} else {
							listView.setVisibility(View.GONE);
							tv_noletter_tishi.setVisibility(View.VISIBLE);
						}

						// Builds the AttentionTongYiPro request body: one entry per type 0 row in
						// this thread, so a sender appears once per message. Each entry holds the
						// sender's uuid and the headImageDate held by the reused userinfo after
						// its query.
						UserInfomation userinfo = new UserInfomation();

						ArrayList userList = new ArrayList();
						ArrayList aa = new PersonalDetailModel().queryAll(
								CacheManager.getInstance()
										.getWritableDatabase(), "type = 0 "
										+ "and types ="
										+ DatabaseUtils.sqlEscapeString(String
												.valueOf(CacheManagerApp.TEARCHER_ID)),
								null);
						for (int i = 0; i < aa.size(); i++) {
							PersonalDetailModel atten = ((PersonalDetailModel) aa
									.get(i));

							HashMap map = new HashMap();
							userinfo.query(CacheManager.getInstance()
									.getWritableDatabase(),
									"uuids =" + " " + DatabaseUtils.sqlEscapeString(String
											.valueOf(atten.senderId)));

							map.put("uuid", atten.senderId);
							map.put("headImageDate", userinfo.headImageDate);
							userList.add(map);
						}
						AttentionTongYiPro typro = new AttentionTongYiPro();
						NetTask task1 = new NetTask(typro, userList) {
							@Override
							protected void onResponse(NetTask arg0, Object arg1) {
								// Rebuilds the uuid-to-user map from every UserInfomation row, so
								// the adapter's avatars match the database after the request.
								usermap.clear();
								ArrayList asd = new UserInfomation()
										.queryAll(CacheManager.getInstance()
												.getReadableDatabase());
								for (int i = 0; i < asd.size(); i++) {
									UserInfomation user = (UserInfomation) asd
											.get(i);
									usermap.put(user.uuids, user);
								}
								refreshUI();
							}

							@Override
							protected void onResopnseFinished(int respCode,
									Object obj) {
								super.onResopnseFinished(respCode, obj);
								// Ends the pull-to-refresh spinner when this request finishes.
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
			// Test mode shows only the empty-state text.
			listView.setVisibility(View.GONE);
			tv_noletter_tishi.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void refreshUI() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void refreshUI(Object arg0) {

	}

	/**
	 * Registered only on the send button. It keeps focus and the keyboard on the text box, then
	 * sends the typed text.
	 */
	@Override
	public void onClick(View v) {
		content.setFocusable(true);
		content.requestFocus();
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		sendMessagePro(false, "", -1);
	}

	/**
	 * Text send path; onClick always passes isVoice false. A blank box shows a hint and returns
	 * without clearing it. With a network the row is saved and handed to sendMsg; without one it
	 * is saved as unsent and only redrawn. After either case the box is cleared.
	 */
	private void sendMessagePro(boolean isVoice, String url, int time) {
		boolean istest = getSharedPreferences("3iKids", 0)
				.getBoolean("istest", false);
		if (!istest) {
			final PersonalDetailModel bean = initLetterBean();
			SendPersonal tzpro = new SendPersonal();
			HashMap map = new HashMap();
			map.put("receiverId", CacheManagerApp.TEARCHER_ID);
			map.put("isAnonymity", 1);
			if (isVoice) {
				String content = sp + "1" + sp + url + sp + time;
				map.put("content", content);
			} else {
				if (StringUtils.isNotBlank(content.getText().toString())) {
					// Passing either check counts as online.
					if (Utils.isHasNetworkInfo(this)
							|| Utils.checkWifi(this)) {
						bean.content = content.getText().toString();

						// Row states used here: 1 while sending, 0 once the server confirms, 2
						// when unsent or failed.
						bean.state = 1;
						bean.voiceFilePath = "";
						bean.duration = "";
						bean.saveToDB(getUserDb());
						map.put("content", bean.content);
						map.put("bean", bean);
						sendMsg(tzpro, map);
					} else {
						bean.content = content.getText().toString();
						bean.voiceFilePath = "";
						bean.duration = "";
						bean.state = 2;
						bean.saveToDB(getUserDb());
						map.put("bean", bean);
						refreshLetterDataFromLocal();
					}
				} else {
					showToast(
							getResources().getString(
									R.string.situation_message_edit),
							Toast.LENGTH_SHORT);
					return;
				}
			}
			if (!isVoice)
				content.setText("");
		} else {
			showToast(getResources().getString(R.string.test_tishi),
					Toast.LENGTH_SHORT);
			content.setText("");
		}
	}

	/**
	 * Posts one message. map must hold bean, a row already saved locally. The bean is also stored
	 * on the protocol with setBean, and the response is read back through getLetterBean and
	 * getResult. The method forces scroll-to-bottom so the new row is in view, and it keeps
	 * isSending set until the response finishes.
	 */
	private void sendMsg(final SendPersonal tzpro, HashMap map) {
		refreshLetterDataFromLocal();
		listView.setTranscriptMode(listView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		isSending = true;

		tzpro.setBean((PersonalDetailModel) map.get("bean"));
		tzpro.setMap(map);
		NetTask task = new NetTask(tzpro, map) {

			@Override
			protected void onResponse(NetTask arg0, Object arg1) {
			}

			@Override
			protected void onResopnseFinished(int respCode, Object obj) {
				super.onResopnseFinished(respCode, obj);
				listView.onRefreshComplete();

				// letterLocalId is taken before bean.localId is overwritten below, because the
				// UPDATE finds the row by that old id.
				PersonalDetailModel bean = tzpro.getLetterBean();
				String letterLocalId = bean.localId;
				String serverMesageId = "";
				String serverGroupId = "";
				int receiverState = 2;
				// receiverState starts at 2 so that a result without it (a failed send) counts as a
				// failure. Only respCode 1 together with receiverState 0 counts as delivered.
				Map result_0 = tzpro.getResult();
				if (result_0 != null && result_0.get("receiverState") != null) {
					serverMesageId = (String) result_0.get("messageId");
					serverGroupId = (String) result_0.get("letterGroupId");
					receiverState = Integer.parseInt((String) result_0
							.get("receiverState"));
				}
				SQLiteDatabase db = getUserDb();
				if ((respCode == 1) && (receiverState == 0)) {

					// If the server reports success without both ids, nothing is written and the
					// row keeps its current state.
					if (StringUtils.isNotBlank(serverMesageId)
							&& StringUtils.isNotBlank(serverGroupId)) {
						// The row is rewritten in place: _id, fdUuId and localId all become the
						// server message id, groupId becomes the server group, and state becomes
						// 0. The WHERE clause matches _id against the old local id.
						bean._id = serverMesageId;
						bean.fdUuId = bean._id;
						bean.localId = bean._id;
						bean.state = 0;
						bean.groupId = serverGroupId;

						String letterSql = "update "
								+ " PersonalDetailModel"
								+ "  Set  _id=?, "
								+ "fdUuId= ? ,"
								+ "state = 0, localId =? ,"
								+ "groupId = ?"
								+ "  Where _id= ?";
						db.execSQL(letterSql, new Object[] { serverMesageId,
								serverMesageId, serverMesageId, serverGroupId,
								letterLocalId });
					}
				} else {
					// Any other outcome, including a missing receiverState, marks the row as
					// failed with state 2.
					bean.state = 2;
					bean.saveToDB(getUserDb());
				}
				// The flag is cleared before the reload so the next poll can run.
				isSending = false;
				refreshUI();
				refreshLetterDataFromLocal();
			}

		};
		sendTask(task, false);
	}

	/**
	 * 从本地db中获取最新的消息数据，用于展示
	 */
	private void refreshLetterDataFromLocal() {
		List tmpList = new ArrayList<PersonalDetailModel>();

		// With no anchor yet, this query seeds the window, and its first row then becomes the
		// anchor.
		if (StringUtils.isBlank(lastLetterTime)) {
			tmpList = new PersonalDetailModel()
					.queryAll(getUserDb(), "types = ?",
							new String[] { CacheManagerApp.TEARCHER_ID },
							"createDate asc", 1);
		} else {
			// The window is every row with createDate at or after the anchor, shown oldest
			// first. The anchor is lastLetterTime, so the window keeps all rows already paged
			// in, however many newer rows arrive.
			tmpList = new PersonalDetailModel()
					.queryAll(
							getUserDb(),
							"types = ? and createDate>=?",

							new String[] { CacheManagerApp.TEARCHER_ID,
									lastLetterTime }, "createDate asc");

		}
		// The anchor follows the oldest row in the window. If nothing is found, the anchor keeps
		// its old value and the empty-state text is shown.
		if ((tmpList != null) && (tmpList.size() > 0)) {
			lastLetterTime = ((PersonalDetailModel) tmpList.get(0)).createDate;
		}

		list.clear();
		list.addAll(tmpList);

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
	 * Pull-to-refresh handler. A full local page of 10 means more rows may be on disk, so the
	 * spinner just stops. A shorter page means local history ran out, so the server is asked for
	 * older rows and that task ends the spinner.
	 */
	private void loadMore() {
		int loadMoreLocalSize = loadMoreLocal();

		if (loadMoreLocalSize < PAGE_COUNT) {
			moreLetterDataTask();
		} else {
			listView.onRefreshComplete();
		}

	}

	/**
	 * 滑动的时候，从本地db中获取更多的消息数据
	 */
	private int loadMoreLocal() {

		List tmpList = new ArrayList<PersonalDetailModel>();
		String lastLetterTime = this.lastLetterTime;

		if (StringUtils.isBlank(this.lastLetterTime)) {
			tmpList = new PersonalDetailModel()
					.queryAll(getUserDb(), "types = ?",
							new String[] { CacheManagerApp.TEARCHER_ID },
							"createDate asc", 1);
		} else {
			// Reads up to 10 rows older than the anchor. The subquery picks the newest 10 below
			// lastLetterTime, and the outer query returns them oldest first. For example, with
			// rows at times 1 to 25 and anchor 16, it returns 6 to 15 and the anchor becomes 6.
			tmpList = new PersonalDetailModel()
					.queryAll(
							getUserDb(),
							"_id in (select _id from PersonalDetailModel where types = ? and createDate< ? " +

							" order by createDate desc limit 10 )",
							new String[] { CacheManagerApp.TEARCHER_ID,
									this.lastLetterTime }, "createDate asc");

		}
		// A null result is treated as an empty page, so the count returned is 0.
		if (tmpList == null) {
			tmpList = new ArrayList<PersonalDetailModel>();
		}
		if (tmpList.size() > 0) {
			this.lastLetterTime = ((PersonalDetailModel) tmpList.get(0)).createDate;
		}
		// Transcript mode is turned off so that prepending rows does not jump the view to the
		// bottom.
		listView.setTranscriptMode(listView.TRANSCRIPT_MODE_DISABLED);
		list.size();

		// Older rows go in front. setSelection on the last new row keeps the view next to where
		// the user was reading.
		list.addAll(0, tmpList);

		adapter.notifyDataSetChanged();

		if (list.size() > 0) {
			tv_noletter_tishi.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setSelection(tmpList.size() - 1);
		} else {
			listView.setVisibility(View.GONE);
			tv_noletter_tishi.setVisibility(View.VISIBLE);
		}
		// Page size that loadMore compares with PAGE_COUNT.
		return tmpList.size();
	}

	/**
	 * Database handle used for the message rows read and written here.
	 */
	public SQLiteDatabase getUserDb() {
		return CacheManager.getInstance().getWritableDatabase();
	}

	/**
	 * Asks the server for this teacher's and student's history, passing lastLetterTime as
	 * UPDATETIM. A non-empty response re-runs loadMoreLocal to prepend the next page from the
	 * database; an empty one only ends the spinner.
	 */
	private void moreLetterDataTask() {

		Map save = new HashMap();
		save.put(HistoryToBanAndYuanProtocal.USERID,
				CacheManagerApp.TEARCHER_ID);
		save.put("studentId", CacheManagerApp.STUDENT_ID);
		save.put(HistoryToBanAndYuanProtocal.UPDATETIM, lastLetterTime);
		NetTask task = new NetTask(new HistoryToBanAndYuanProtocal(), save) {

			@Override
			protected void onResponse(NetTask nettask, Object obj) {

				if (obj != null) {
					List tp = (List) obj;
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
	 * Creates an unsaved outgoing message with a new random local uuid, the current user as sender
	 * and the current time. groupId comes from the oldest shown row, or from the sender id when
	 * the list is empty. types holds the teacher id, the key every query here filters on.
	 */
	private PersonalDetailModel initLetterBean() {
		PersonalDetailModel bean = new PersonalDetailModel();
		bean.setLocalUuid(UUID.randomUUID().toString());
		bean.senderId = ((MyInfoBean) CacheManager.getInstance().getUserBean()).uuid;
		bean.isAnonymity = 1;
		bean.createDate = Utils.getCurrentDayTime();
		if (list != null && list.size() > 0) {
			bean.groupId = ((PersonalDetailModel) list.get(0)).groupId;
		} else {
			bean.groupId = bean.senderId;
		}
		bean.receiverId = CacheManagerApp.TEARCHER_ID;
		bean.types = CacheManagerApp.TEARCHER_ID;
		bean.type = "0";
		return bean;
	}

	/**
	 * Public entry for re-sending an existing bean. It posts message 10 to handler_toast, which
	 * rebuilds the request from bean.content and calls sendMsg.
	 */
	public void sendMsgForAdapter(PersonalDetailModel bean) {
		Message msg = Message.obtain();

		msg = Message.obtain();
		msg.what = 10;
		msg.obj = bean;
		handler_toast.sendMessage(msg);
	}

	/**
	 * Main-thread handler. Code 6 reloads the thread (sent by MessageReceiver), code 10 re-sends a
	 * bean (sent by sendMsgForAdapter), and other codes are ignored.
	 */
	public Handler handler_toast = new Handler() {
		public void handleMessage(Message msg) {
			PersonalDetailModel bean;
			SendPersonal tzpro;
			HashMap map;
			switch (msg.what) {
			case 6:
				loadData();
				break;
			case 10:
				bean = (PersonalDetailModel) msg.obj;
				tzpro = new SendPersonal();
				map = new HashMap();
				map.put("receiverId", CacheManagerApp.TEARCHER_ID);
				map.put("isAnonymity", 1);
				map.put("content", bean.content);
				map.put("bean", bean);
				sendMsg(tzpro, map);
				break;
			}
		}

	};

	/**
	 * 接收新消息广播，重新加载数据。
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Other actions are ignored; the reload goes through handler_toast message 6 rather
			// than calling loadData directly.
			if (T_MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				Message message = Message.obtain();
				message.what = 6;
				handler_toast.sendMessage(message);
			}
		}

	}

	/**
	 * Unregisters the receiver registered in ensureUI; the null check covers a destroy before
	 * ensureUI ran.
	 */
	@Override
	protected void onDestroy() {
		if (mMessageReceiver != null) {
			unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 注册通知栏消息接收广播。
	 */
	public void registerMessageReceiver() {
		// IntentFilter.SYSTEM_HIGH_PRIORITY places this receiver ahead of lower-priority receivers
		// for ordered broadcasts of this action.
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(T_MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);

	}

	/**
	 * VoicePlaySdk用来回调语音录制开始和结束的接口
	 */
	public class DefaultRecordCallback implements IRecordCallback {

		/**
		 * Stops any playing clip before recording and switches the button to its release-to-send
		 * look.
		 */
		@Override
		public void recordBegin() {// 录制开始的时候调用
			// 录制开始时停止语音播放
			voicePlaySdk.stopPlay();

			// change the button's background.
			// 录制开始，改变按钮的背景
			press_on_speak_btn
					.setBackgroundResource(R.drawable.speak_message_pressed);
			press_on_speak_btn.setText(R.string.release_to_send);
		}

		@Override
		public void recording(final double voiceValue) {// 录制过程中voiceValue为实时音量值
		}

		/**
		 * In test mode this only resets the button and shows a hint. Otherwise a recording longer
		 * than 0 with a path becomes a message whose content is separator, 1, separator, local
		 * path, separator, seconds, first held as state 2. Online, the upload runs on a new thread
		 * because upload returns only when it is done, and results come back through handler.
		 * Offline, the row is saved as unsent.
		 */
		@Override
		public void recordEnd(final String filePath, final int recordTime) {// 录制结束的时
																			// filePath
																			// 语音录制成功的本地路径

			boolean istest = getSharedPreferences("3iKids", 0)
					.getBoolean("istest", false);
			if (!istest) {
				press_on_speak_btn
						.setBackgroundResource(R.drawable.speak_message_unpress);
				press_on_speak_btn.setText(R.string.hold_to_talk);
				// 按下说话按钮，松开之后判断
				if (recordTime > 0) {// 录制时间大于0，才发送
					// A missing or empty path saves nothing, though the redraw below still runs.
					if (filePath != null && !filePath.equals("")) {
						final PersonalDetailModel bean = initLetterBean();

						bean.content = sp + "1" + sp + filePath + sp
								+ recordTime;
						bean.voiceFilePath = filePath;
						bean.duration = "" + recordTime;
						bean.state = 2;
						if (Utils.isHasNetworkInfo(ToBanZhuRen.this)
								|| Utils.checkWifi(ToBanZhuRen.this)) {
							new Thread() {
								@Override
								public void run() {
									VoiceMessageBean vb = voicePlaySdk
											.upload(filePath);// 上传语音
									Message msg = Message.obtain();
									// On failure the local-path row is saved as state 2 before
									// VOICE_FAIL triggers the reload.
									if (vb == null) {
										// 语音上传失败
										bean.saveToDB(getUserDb());
										msg.what = VOICE_FAIL;
										handler.sendMessage(msg);
									} else {
										// 语音上传成功
										bean.content = sp + "1" + sp
												+ vb.fdUrl + sp + vb.fdLen;// 语音地址
										bean.state = 1;
										bean.voiceFilePath = "";
										bean.duration = "";
										bean.saveToDB(getUserDb());
										msg = Message.obtain();
										msg.what = VOICE_SUCCES;
										msg.obj = bean;
										Bundle data = new Bundle();
										data.putString("url", vb.fdUrl);
										data.putInt("time", vb.fdLen);
										msg.setData(data);
										handler.sendMessage(msg);
										BaiduStatisticsUtile
												.voiceSendStatistics(ToBanZhuRen.this);
									}
								}
							}.start();
						} else {
							bean.saveToDB(getUserDb());
							refreshLetterDataFromLocal();
						}
					}
					// Redraws straight away. During an upload the row may not be saved yet, so the
					// later handler message redraws again.
					refreshUI();
					refreshLetterDataFromLocal();
				}
			} else {
				showToast(getResources().getString(R.string.test_tishi),
						Toast.LENGTH_SHORT);
				content.setText("");
				press_on_speak_btn
						.setBackgroundResource(R.drawable.speak_message_unpress);
				press_on_speak_btn.setText(R.string.hold_to_talk);
			}
		}

		@Override
		public void recordCancel() {// 录制被取消
		}
	}

	/**
	 * IRecordDialog用来实现对录制过程进行点缀的动画。完全由调用方定义界面
	 */
	public class RecordDialog implements IRecordDialog {

		/**
		 * Builds a full-screen dialog with no title from my_dialog. Its image and text views are
		 * kept in fields for setDialogImage, and each call replaces those references.
		 */
		@Override
		public Dialog getDialog() {
			// Use the custom dialog layout file
			final Dialog dialog = new Dialog(ToBanZhuRen.this,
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
			return new IVoiceValueChangedListener() {// 实时听音量的变化，调用方来实现动态的改变dialog内容
				@Override
				public void voiceValueChanged(final double voiceValue) {// voiceValue是录音的实时音量
					setDialogImage(voiceValue);// 变化dialog内的图像
				}
			};

		}

		/**
		 * Set the dialog image for animation.
		 * 
		 * @param voiceValue
		 *            is record voice value.
		 */
		void setDialogImage(double voiceValue) {
			// A negative value shows the cancel image and text on a red banner at alpha 50 of 255.
			// Otherwise the level picks one of frames 1 to 8; for example, 1000 gives
			// record_animate_2 and 25000 gives record_animate_8. The text and background are reset
			// first so that leaving the cancel state restores them.
			if (dialog_img != null) {
				voice_alert_text.setText(R.string.move_up_to_cancel);
				voice_alert_text.setBackgroundColor(0);
				if (voiceValue < 0.0) {
					dialog_img.setImageResource(R.drawable.cancel_voice);
					voice_alert_text.setText(R.string.cancel_voice_send);
					voice_alert_text.setBackgroundColor(Color.RED);
					voice_alert_text.getBackground().setAlpha(50);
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
