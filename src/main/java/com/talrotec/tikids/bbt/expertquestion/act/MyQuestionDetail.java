/*
 * Shows one of the user's own questions, passed in the launching Intent under "data", with the
 * replies to it, and lets the user reply, reply to a chosen person, or delete their own replies.
 * Replies are always read from a local table filtered by the question's fdId and ordered newest
 * first; after each network response the list is re-read from that table rather than taken from
 * the response. specificQuestionAnswerList is shared by the adapter, the item-click handler and
 * every loader. A pending "reply to" draft lives in taskSyncQueue together with the static flag,
 * and a layout-change broadcast, registered in onResume and unregistered in onPause, makes
 * UIHandler discard that draft.
 */
package com.talrotec.tikids.bbt.expertquestion.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.framework.network.NetTask;
import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.CacheManager;
import com.framework.utils.IImageCallBack;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.PullToRefreshListView;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.expertquestion.bean.EaMyQuestionModel;
import com.talrotec.tikids.bbt.expertquestion.bean.PatriarchDeleteReply;
import com.talrotec.tikids.bbt.expertquestion.bean.PatriarchReplyModel;
import com.talrotec.tikids.bbt.expertquestion.bean.SpecificQuestionAnswerModel;
import com.talrotec.tikids.bbt.expertquestion.protocal.PatriarchDeleteReplyProtocal;
import com.talrotec.tikids.bbt.expertquestion.protocal.PatriarchReplyProtocal;
import com.talrotec.tikids.bbt.expertquestion.protocal.SpecficQuestionAnswerProtocal;
import com.talrotec.tikids.bbt.login.bean.UserInfomation;
import com.talrotec.tikids.bbt.myspace.protocal.AttentionTongYiPro;
import com.talrotec.tikids.bbt.params.ParamsBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.LayoutChangdeBroadCast;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 进入专家回答界面后对应的问题详情界面
 */
public class MyQuestionDetail extends AppAbstractActivity implements
		LayoutChangdeBroadCast.OnLayoutChangedLiastener {
	/**
	 * Log tag, used when unregistering the receiver fails in onPause.
	 */
	public static final String TAG = "MyQuestionDetail";

	/**
	 * Message code for UIHandler; it is posted when the layout-change broadcast arrives, after a
	 * reply is sent, and when the reply popup is cancelled.
	 */
	public static final int INPUT_WINDDOW_HIDEN = 1;

	/**
	 * Adapter that reads specificQuestionAnswerList directly rather than keeping its own copy.
	 */
	private TheQusetionAnswersAdapter adpater;
	/**
	 * Question being shown, read from the Intent in ensureUI; its fdId keys every reply query and
	 * request in this class.
	 */
	EaMyQuestionModel data;
	/**
	 * fdCreateTime of the oldest loaded reply, captured before a load-more so the result can be
	 * compared with it.
	 */
	protected String fdCreateDate;
	private UIHandler handler;
	/**
	 * Receiver for the layout-change action; this activity is its listener.
	 */
	private LayoutChangdeBroadCast lcb;

	private Button replyBtn;

	private PullToRefreshListView listViewAllAnswers;
	private EditText inputWords;
	private ToggleButton isRealNameBtn;
	/**
	 * Load-more footer row, inflated by the adapter; load-more hides it when a page has fewer than
	 * 10 rows.
	 */
	private LinearLayout layout1;
	private LinearLayout no_data_layout;

	/**
	 * Delete popup, built once on first use and reused; its delete button's tag carries the id of
	 * the reply to delete.
	 */
	private PopupWindow popupWindow;
	/**
	 * "Reply to" popup, built once on first use and reused.
	 */
	private PopupWindow popupWindowReply;
	private View view;
	private View viewReply;
	/**
	 * Holds the pending "reply to" draft; created in loadData, and since the item click clears it
	 * before adding, it never holds more than one model.
	 */
	private List<PatriarchReplyModel> taskSyncQueue;
	/**
	 * Avatar bitmaps keyed by fdUserId, filled by the async image callbacks started in getView.
	 */
	private Map<String, Bitmap> cacheImages = new HashMap<String, Bitmap>();
	/**
	 * Last page returned by load-more; its size decides whether the footer stays visible.
	 */
	private ArrayList listadta = new ArrayList();
	/**
	 * Filled by getUserIcon from the AttentionTongYiPro response; usermap indexes those entries by
	 * their uuids.
	 */
	private ArrayList answerUserList = new ArrayList();
	HashMap usermap=new HashMap();

	/**
	 * Set to "0" when the real-name toggle is checked and "1" otherwise; sendReply reads the
	 * toggle itself instead of this string.
	 */
	public String isRealNameStr = "0";
	/**
	 * fdUserId of the person being answered; set on an item click and reset to "" by UIHandler.
	 */
	private String replyUuid = "";
	/**
	 * Hint prefix plus ":  ", e.g. "回复给匿名:  ".
	 */
	public String editeHint = "";
	boolean rePlyFlag = false;

	/**
	 * Reply area, made visible once at least one reply has been loaded.
	 */
	private RelativeLayout question_replay;
	/**
	 * Static, so shared by every instance; true means the next INPUT_WINDDOW_HIDEN message resets
	 * the reply state, and UIHandler sets it back to false.
	 */
	private static boolean flag = false;
	/**
	 * Used only to run queryAll and deleteByWhereClause on the local reply table.
	 */
	SpecificQuestionAnswerModel sqa = new SpecificQuestionAnswerModel();

	/**
	 * Replies newest first, always refilled from the local table.
	 */
	List specificQuestionAnswerList = new ArrayList();

	/**
	 * Binds the views, wires the listeners, and fills the header from the question model; data is
	 * dereferenced directly, so the Intent must carry it.
	 */
	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.questiondetail);
		Intent intent = this.getIntent();
		data = (EaMyQuestionModel) intent.getSerializableExtra("data");
		TextView leibie = (TextView) this.findViewById(R.id.intentleibie);
		TextView contenttitle = (TextView) this.findViewById(R.id.contentintent);
		Button sosBtn = (Button) findViewById(R.id.title_btn_left);
		sosBtn.setBackgroundResource(R.drawable.btn_letf);
		sosBtn.setVisibility(View.GONE);
		no_data_layout = (LinearLayout) findViewById(R.id.expert_answer_no_answer_layout);
		Button tiwen = (Button) findViewById(R.id.title_btn_right);
		question_replay = (RelativeLayout) this
				.findViewById(R.id.relativeLayout2);
		// 匿名回复的问题的回复方式
		isRealNameBtn = (ToggleButton) findViewById(R.id.nimingfou111);
		// Checked means the reply is sent under the real name (fdIsOpen "0"); unchecked means
		// anonymous ("1").
		isRealNameBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isRealNameBtn.setChecked(isChecked);
				if (isChecked) {
					isRealNameStr = "0";
				} else {
					isRealNameStr = "1";
				}
			}
		});
		listViewAllAnswers = (PullToRefreshListView) findViewById(R.id.expert_answer_dajiadehuida_listView);
		adpater = new TheQusetionAnswersAdapter(this);
		listViewAllAnswers.setAdapter(adpater);
		listViewAllAnswers
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Without a network connection the spinner is stopped and the cached list
						// is left as it is.
						if (!Utils.isHasNetworkInfo(MyQuestionDetail.this)) {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.refresh_no_net_alert),
									Toast.LENGTH_SHORT).show();
							listViewAllAnswers.onRefreshComplete();
							return;
						}
						refreshAddload();
					}

				});
		handler = new UIHandler();
		lcb = new LayoutChangdeBroadCast();
		lcb.setListerner(this);
		inputWords = (EditText) findViewById(R.id.replay_cotent);
		replyBtn = (Button) findViewById(R.id.replay_btn);
		replyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank input only shows a toast; nothing is sent.
				if (StringUtils.isNotBlank(inputWords.getText().toString())) {
					// With no draft queued, the reply goes to the question's owner, data.fdUserId.
					if (taskSyncQueue.isEmpty()) {
						PatriarchReplyModel prModelTemp = new PatriarchReplyModel();
						prModelTemp.uuId = data.fdId;
						// 1为匿名
						prModelTemp.fdIsOpen = isRealNameBtn.isChecked() ? "0"
								: "1";
						prModelTemp.content = inputWords.getText().toString();
						prModelTemp.fdUserId = ((MyInfoBean) CacheManager
								.getInstance().getUserBean()).uuid;
						prModelTemp.fdReciverUser = data.fdUserId;
						sendReply(prModelTemp);
					} else {
						// A draft is queued: the typed text is appended to a copy of the queued
						// model. The draft keeps only its prefix until the queue is cleared.
						PatriarchReplyModel getFromTask = taskSyncQueue.get(0);
						PatriarchReplyModel prModelTemp = new PatriarchReplyModel();
						prModelTemp.uuId = getFromTask.uuId;
						prModelTemp.fdIsOpen = getFromTask.fdIsOpen;
						prModelTemp.fdUserId = getFromTask.fdUserId;
						prModelTemp.fdReciverUser = getFromTask.fdReciverUser;
						String content = getFromTask.content;
						prModelTemp.content = content
								+ inputWords.getText().toString();
						sendReply(prModelTemp);
					}
				} else {
					Toast.makeText(
							MyQuestionDetail.this.getApplicationContext(),
							"请输入要回复的内容！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 回复框里有“回复给XX”
		listViewAllAnswers
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position - 1 maps the list-view position to a list index, so clicking
						// position 1 selects reply 0.
						if (specificQuestionAnswerList != null
								&& specificQuestionAnswerList.size() > 0) {
							if (position - 1 < specificQuestionAnswerList
									.size()) {
								SpecificQuestionAnswerModel sqaModel = (SpecificQuestionAnswerModel) specificQuestionAnswerList
										.get(position - 1);
								// The adapter draws row position - 1 as the footer when it is the
								// last row and past 10, so with 12 replies a click at position 12
								// hits the footer and triggers load-more.
								if (position > 10
										&& position == specificQuestionAnswerList
												.size()) {
									// Remembers the oldest loaded time so the later comparison can
									// tell whether anything older arrived.
									fdCreateDate = ((SpecificQuestionAnswerModel) specificQuestionAnswerList
											.get(specificQuestionAnswerList
													.size() - 1)).fdCreateTime;
									TextView more = (TextView) view
											.findViewById(R.id.footer_more_textview);
									if (more != null) {
										more.setText(getResources().getString(
												R.string.jiazaigengduo_loading));
									}
									// 加载更多
									SpecficQuestionAnswerProtocal ampro = new SpecficQuestionAnswerProtocal();
									HashMap map = new HashMap();
									// Same request as refreshAddload, except that fdUpdateTime is
									// the oldest reply's fdCreateTime, which serves as the paging
									// cursor.
									map.put("type", "1");
									map.put("uuId", data.fdId);
									map.put("fdUserId",
											((MyInfoBean) CacheManager
													.getInstance()
													.getUserBean()).uuid);
									map.put(
											"fdUpdateTime",
											((SpecificQuestionAnswerModel) specificQuestionAnswerList
													.get(specificQuestionAnswerList
															.size() - 1)).fdCreateTime);
									NetTask task = new NetTask(ampro, map) {
										@Override
										protected void onResponse(NetTask arg0,
												Object dataParam) {
											// A short page means the end was reached; e.g. 4 rows
											// hide the footer, while 10 or more keep it visible.
											listadta = (ArrayList) dataParam;
											if (listadta != null
													&& listadta.size() < 10) {
												layout1.setVisibility(View.INVISIBLE);
											} else {
												layout1.setVisibility(View.VISIBLE);
											}
											List listmy = new ArrayList();
											// The list is rebuilt from the local table, not from
											// dataParam.
											ArrayList listmy1 = sqa
													.queryAll(
															CacheManager
																	.getInstance()
																	.getReadableDatabase(),
															"uuId=?",
															new String[] { data.fdId },
															"fdCreateTime desc");
											specificQuestionAnswerList.clear();
											specificQuestionAnswerList
													.addAll(listmy1);
											// 最后一条回复的时间
											String moreCreateDate = ((SpecificQuestionAnswerModel) listmy1
													.get(listmy1.size() - 1)).fdCreateTime;
											// If the oldest time is unchanged after the reload, no
											// older reply arrived, so "no more" is shown.
											if (fdCreateDate
													.equals(moreCreateDate)) {
												showToast("没有更多消息", Toast.LENGTH_SHORT);
											}
											if (specificQuestionAnswerList != null
													&& specificQuestionAnswerList
															.size() > 0) {
												refreshUI();
											}
										}
									};
									sendTask(task, false);

								} else {
									if (sqaModel != null) {
										// 不是匿名且回复者是自己时可删除
										if (!(sqaModel.fdIsOpen.equals("1"))
												&& sqaModel.fdUserId
														.equals(((MyInfoBean) CacheManager
																.getInstance()
																.getUserBean()).uuid)) {
											showWindow(view, sqaModel.fdId);
										} else {
											// The hint reads "回复给" followed by "匿名" for anonymous
											// replies or by the author's fdCreator otherwise.
											StringBuffer strBuffer = new StringBuffer(
													"回复给");
											if (sqaModel.fdIsOpen.equals("1")) {
												strBuffer.append("匿名");
											} else {
												strBuffer
														.append(sqaModel.fdCreator);
											}
											inputWords.setHint(strBuffer
													.toString());
											editeHint = strBuffer.toString()
													+ ":  ";
											// 答复对象
											replyUuid = sqaModel.fdUserId;
											inputWords.requestFocus();
											// The draft carries the hint prefix as its content;
											// the reply button later prepends it to the typed
											// text, giving "回复给" + name + ":  " + text.
											PatriarchReplyModel prModelTemp = new PatriarchReplyModel();
											prModelTemp.uuId = data.fdId;
											// 1为匿名
											prModelTemp.fdIsOpen = isRealNameBtn
													.isChecked() ? "0" : "1";
											prModelTemp.content = strBuffer
													.toString() + ":  ";
											prModelTemp.fdUserId = ((MyInfoBean) CacheManager
													.getInstance()
													.getUserBean()).uuid;
											prModelTemp.fdReciverUser = sqaModel.fdUserId;
											// Clearing before adding keeps a single draft, which
											// always targets the most recently clicked reply.
											taskSyncQueue.clear();
											taskSyncQueue.add(prModelTemp);
											// Setting flag lets the next INPUT_WINDDOW_HIDEN
											// message drop this draft and restore the default
											// hint.
											flag = true;
											showWindowReplay();
										}
									}
								}
							}
						}
					}
				});
		tiwen.setVisibility(View.GONE);

		TextView titlename = (TextView) findViewById(R.id.title_name);
		titlename.setText(getResources().getString(R.string.zhuanjia_xiangqing));
		TextView time = (TextView) this.findViewById(R.id.timeintent);
		TextView contentdetail = (TextView) this
				.findViewById(R.id.contentdetail);
		ImageView babypic = (ImageView) this.findViewById(R.id.mybabyph);
		// 读取本地保存的头像
		String imgPath = CacheManagerApp.FILE_PATH + CacheManagerApp.HEAD_IMAGE_NAME;
		Bitmap bitmap = Utils.getImageFromSD(imgPath);
		if (bitmap != null) {
			babypic.setImageBitmap(Utils.toRoundCorner(bitmap, 360));
		} else {
			Bitmap bm = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.expert_answer_default_icon);
			if (bm != null) {
				babypic.setImageBitmap(Utils.toRoundCorner(bm, 360));
			}
		}
		TextView babyname = (TextView) this.findViewById(R.id.babyname);
		babyname.setText("我");
		// The category label comes from the global params table, looked up by the question's
		// fdType.
		ParamsBean pa = new ParamsBean();
		pa.query(CacheManager.getInstance().getGlobalReadableDatabase(),
				data.fdType);
		leibie.setText(CacheManagerApp.getParamValue(pa.fdUuId, pa.fdName));
		contenttitle.setText(data.fdTitle);
		time.setText(formatDate(data.fdCreateTime));
		contentdetail.setText(data.fdContent);
		if (data != null) {
			String count = data.fdAnswerCount;
			if (count != null && count.equals("")) {

			}
		}
		// The initial empty state follows the server's count string; refreshUI later sets it from
		// the loaded list instead.
		if ((data.fdAnswerCount).equals("0")) {
			no_data_layout.setVisibility(View.VISIBLE);
		} else {
			no_data_layout.setVisibility(View.GONE);
		}

	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" and reformats it with Utils.getFormatTimeStr; a ParseException
	 * is printed and "" is returned.
	 */
	public String formatDate(String unformatDate) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String t = "";
		try {
			Date date = sf.parse(unformatDate);
			t = Utils.getFormatTimeStr(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return t;
	}

	public void getData() {

	}

	@Override
	public void fillData() {

	}

	/**
	 * Creates the draft queue used by the reply button and item clicks, then shows the cached
	 * replies and requests fresh ones.
	 */
	@Override
	public void loadData(Intent intent) {
		taskSyncQueue = new ArrayList<PatriarchReplyModel>();
		refreshAddload();
	}

	/**
	 * Shows the empty view only when no replies are loaded, then redraws the list.
	 */
	@Override
	public void refreshUI() {
		if (specificQuestionAnswerList != null
				&& specificQuestionAnswerList.size() > 0) {
			no_data_layout.setVisibility(View.GONE);
		} else {
			no_data_layout.setVisibility(View.VISIBLE);
		}
		adpater.notifyDataSetChanged();
	}

	@Override
	public void refreshUI(Object extra) {

	}

	/**
	 * Builds the popup once; each call rewrites the delete button's tag, so the shared click
	 * listener deletes the reply that was just clicked, read through v.getTag().
	 */
	private void showWindow(View parent, final String uuid) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.group_list, null);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			Button delete = (Button) view.findViewById(R.id.my_reply_delete);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteReply((String) v.getTag());
					popupWindow.dismiss();
				}
			});
			Button cancel = (Button) view.findViewById(R.id.my_reply_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		view.findViewById(R.id.my_reply_delete).setTag(uuid);
		popupWindow.showAtLocation((View) findViewById(R.id.content), Gravity.BOTTOM,
				0, 0); // 设置layout在PopupWindow中显示的位置
	}

	/**
	 * Row count equals the list size; getItem and getItemId both return the position itself.
	 */
	class TheQusetionAnswersAdapter extends BaseAdapter {

		public TheQusetionAnswersAdapter(Context context) {

		}

		@Override
		public int getCount() {
			return specificQuestionAnswerList == null ? 0
					: specificQuestionAnswerList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holder of the row currently being bound, assigned on every getView call.
		 */
		ViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// When there are more than 11 rows, the last position is drawn as a freshly inflated
			// load-more footer; with 12 replies, position 11 becomes the footer.
			if (position > 10 && position == getCount() - 1) {
				layout1 = (LinearLayout) LayoutInflater.from(
						MyQuestionDetail.this).inflate(R.layout.footer_more,
						null);
				if (specificQuestionAnswerList != null
						&& specificQuestionAnswerList.size() != 0) {
					layout1.setVisibility(View.VISIBLE);

				} else {
					layout1.setVisibility(View.INVISIBLE);
				}
				return layout1;
			} else {
				// A recycled view is reused only when its id is R.id.authline; any other view,
				// including a recycled footer, is replaced by a newly inflated item with a fresh
				// holder.
				if (convertView != null
						&& convertView.getId() == R.id.authline) {
					holder = (ViewHolder) convertView.getTag();
				} else {

					convertView = LayoutInflater.from(MyQuestionDetail.this)
							.inflate(
									R.layout.expert_answer_dajiahuida_list_item,
									null);

					holder = new ViewHolder();
					holder.zhuangjiapic = (ImageView) convertView
							.findViewById(R.id.zhuanjiapic);
					holder.answer = (TextView) convertView
							.findViewById(R.id.contentzhuanjia);
					holder.hufutime = (TextView) convertView
							.findViewById(R.id.hufutime);
					holder.zhuanjia_name = (TextView) convertView
							.findViewById(R.id.zhuanjia_name);
					holder.expert_flag = (ImageView) convertView
							.findViewById(R.id.zhuanjia_flag);
					holder.expert_answer_item_layout = (RelativeLayout) convertView
							.findViewById(R.id.expert_answer_item_layout);
					convertView.setTag(holder);
				}
				holder.answer.setVisibility(View.VISIBLE);
				holder.hufutime.setVisibility(View.VISIBLE);
				holder.zhuangjiapic.setVisibility(View.VISIBLE);
				SpecificQuestionAnswerModel sqaModel = null;
				if (position >= 0
						&& position < (specificQuestionAnswerList.size())) {
					sqaModel = (SpecificQuestionAnswerModel) specificQuestionAnswerList
							.get(position);
				}
				if (null != sqaModel) {
					holder.answer.setVisibility(View.VISIBLE);
					holder.hufutime.setVisibility(View.VISIBLE);
					holder.zhuangjiapic.setVisibility(View.VISIBLE);

					holder.answer.setText(sqaModel.fdContent);
					holder.hufutime.setText(formatDate(sqaModel.fdCreateTime));
					// On a cache miss the default icon is shown and an async fetch keyed by
					// fdUserId is started; its callback rounds the bitmap and stores it in
					// cacheImages.
					Bitmap btm = cacheImages.get(sqaModel.fdUserId);
					if (btm == null) {
						Bitmap bm = BitmapFactory.decodeResource(MyQuestionDetail.this.getResources(),
								R.drawable.expert_answer_default_icon);
						if (bm != null) {
							holder.zhuangjiapic.setImageBitmap(Utils
									.toRoundCorner(bm, 360));
						} else {
							holder.zhuangjiapic
									.setImageBitmap(BitmapFactory.decodeResource(MyQuestionDetail.this.getResources(),
											R.drawable.expert_answer_default_icon));
						}
						AsyncGetSimpleCacheImageTask atImg = new AsyncGetSimpleCacheImageTask(
								sqaModel.fdUserId, new IImageCallBack() {

									@Override
									public void imageLoaded(String key,
											Bitmap bitmap) {
										holder.zhuangjiapic
												.setImageBitmap(Utils
														.toRoundCorner(bitmap,
																360));
										cacheImages.put(key, bitmap);
									}
								});
						atImg.setImagePathToGlobal();
						// The name label is chosen in order: anonymous, then the current user
						// (with a highlighted background and the local head image), then the
						// creator's name.
						if (sqaModel.fdIsOpen.equals("1")) {
							holder.zhuanjia_name.setText("匿名");
							holder.zhuangjiapic.setImageResource(R.drawable.expert_answer_anonymity);
						} else if (sqaModel.fdUserId.equals(((MyInfoBean) CacheManager
								.getInstance().getUserBean()).uuid)) {
							holder.zhuanjia_name.setText("我");
							holder.expert_answer_item_layout
									.setBackgroundResource(R.drawable.expert_answer_specific_question_aswers_bg);
							String imgPath = new StringBuilder(
									CacheManagerApp.FILE_PATH).append(
									CacheManagerApp.HEAD_IMAGE_NAME).toString();
							Bitmap bitmap = Utils.getImageFromSD(imgPath);
							if (bitmap != null) {
								holder.zhuangjiapic.setImageBitmap(Utils
										.toRoundCorner(bitmap, 360));
							} else {
								Bitmap m = BitmapFactory.decodeResource(MyQuestionDetail.this.getResources(),
										R.drawable.expert_answer_default_icon);
								if (m != null) {
									holder.zhuangjiapic.setImageBitmap(Utils
											.toRoundCorner(m, 360));
								}
							}
						} else {
							holder.expert_answer_item_layout
									.setBackgroundColor(Color.TRANSPARENT);
							holder.zhuanjia_name.setText(sqaModel.fdCreator);
						}
						// The expert badge is shown only when fdIsExpert is "1".
						if (sqaModel.fdIsExpert.equals("1")) {
							holder.expert_flag.setVisibility(View.VISIBLE);
						} else {
							holder.expert_flag.setVisibility(View.GONE);
						}
					} else {
						holder.zhuangjiapic.setImageBitmap(Utils
								.toRoundCorner(btm, 360));
					}
					// 根据fdUserId取得图片显示在界面上
					String str = CacheManager.getInstance().getAbsoluteKbmcPath(
							false)
							+ sqaModel.fdUserId + "_icon" + ".jpg";
					Bitmap usrimgs = BitmapFactory.decodeFile(str);
					if (usrimgs != null) {
						holder.zhuangjiapic.setImageBitmap(Utils
								.toRoundCorner(usrimgs, 360));
					} else {
						holder.zhuangjiapic.setImageResource(R.drawable.expert_answer_default_icon);
					}
					// Anonymous rows always end with the anonymity icon and name, whatever was set
					// above.
					if ((sqaModel.fdIsOpen).equals("1")) {
						holder.zhuanjia_name.setText("匿名");
						holder.zhuangjiapic.setImageResource(R.drawable.expert_answer_anonymity);
					}
				}
			}
			return convertView;
		}

	}

	/**
	 * Caches the row's child views on convertView through its tag.
	 */
	public static class ViewHolder {
		public TextView answer;
		public TextView hufutime;
		public ImageView zhuangjiapic;
		public TextView zhuanjia_name;
		public ImageView expert_flag;
		public RelativeLayout expert_answer_item_layout;
	}

	/**
	 * toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
	 */
	public void openSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Restores the default hint before leaving, so a "reply to" hint does not remain.
	 */
	@Override
	public void onBackPressed() {
		if (inputWords != null) {
			inputWords.setHint(getResources().getString(
					R.string.replay_hint_str).toString());
		}
		super.onBackPressed();
	}

	/**
	 * The receiver is registered here and unregistered in onPause, so layout-change events are
	 * only handled while the activity is in the foreground.
	 */
	@Override
	protected void onResume() {
		IntentFilter filterLcb = new IntentFilter("com.talrotec.tikids.layoutchangded.action");
		registerReceiver(lcb, filterLcb);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// If unregistering throws, the exception is logged and the activity finishes.
		try {
			unregisterReceiver(lcb);
		} catch (Exception e) {
			Log.d(TAG, "Exception ", e);
			this.finish();
		}
		super.onPause();
	}

	/**
	 * Created in ensureUI, so it runs messages on the thread that called ensureUI.
	 */
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case INPUT_WINDDOW_HIDEN:
					// The reset runs only when flag is set: the hint, the reply target, the hint
					// prefix and the draft queue are cleared together.
					if (flag) {
						inputWords.setHint(getResources()
								.getString(R.string.replay_hint_str).toString());
						replyUuid = "";
						editeHint = "";
						taskSyncQueue.clear();
						flag = false;
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Forwards every layout-change broadcast to UIHandler as INPUT_WINDDOW_HIDEN.
	 */
	@Override
	public void onLayoutChangedLiastener(String message) {
		if (handler != null) {
			handler.sendEmptyMessage(INPUT_WINDDOW_HIDEN);
		}
	}

	/**
	 * Deletes a reply on the server when either network check passes; otherwise it only shows the
	 * no-network toast.
	 */
	public void deleteReply(String uuid) {
		PatriarchDeleteReply pdr = new PatriarchDeleteReply();
		pdr.fdUserId = ((MyInfoBean) CacheManager.getInstance().getUserBean()).uuid;
		pdr.uuId = uuid;
		if (!Utils.isHasNetworkInfo(this) && !Utils.checkWifi(this)) {
			Toast.makeText(this,
					getResources().getString(R.string.refresh_no_net_alert),
					Toast.LENGTH_SHORT).show();
		} else {
			PatriarchDeleteReplyProtocal tiwenpro = new PatriarchDeleteReplyProtocal();
			NetTask paramTask = new NetTask(tiwenpro, pdr) {
				@Override
				protected void onResponse(NetTask task, Object data) {
				}

				@Override
				protected void onResopnseFinished(int respCode, Object packObj) {
					super.onResopnseFinished(respCode, packObj);
					// respCode 1 counts as success: reload, scroll to the top, and show a
					// one-button dialog that cannot be cancelled; any other code shows a failure
					// toast.
					if (respCode == 1) {
						refreshAddload();
						listViewAllAnswers.setSelection(0);
						// 删除成功
						final AlertDialog dlg1 = new AlertDialog.Builder(
								MyQuestionDetail.this).create();
						// 设置对话框不可取消
						dlg1.setCancelable(false);
						dlg1.show();
						Window window1 = dlg1.getWindow();
						View inflate1 = (View) View.inflate(
								MyQuestionDetail.this, R.layout.custom_dialog,
								null);
						window1.setContentView(inflate1);
						TextView tv1 = (TextView) inflate1
								.findViewById(R.id.tv_alertdialog_text);
						tv1.setText(R.string.delete_reply_response);
						Button queding1 = (Button) inflate1
								.findViewById(R.id.btn_ok);
						queding1.setBackgroundResource(R.drawable.btn_long);
						queding1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg1.dismiss();
								refreshAddload();
								listViewAllAnswers.setSelection(0);
							}
						});
						Button quxiao1 = (Button) inflate1
								.findViewById(R.id.btn_cancel);
						quxiao1.setVisibility(View.GONE);
						// 仅从缓存中删除
						sqa.deleteByWhereClause(CacheManager.getInstance()
								.getWritableDatabase(), "_id=?",
								new String[] { uuid });
						// The list is replaced only when rows remain after the delete.
						List list = sqa.queryAll(CacheManager.getInstance()
								.getReadableDatabase(), "uuId=?", new String[] { data.fdId },
								"fdCreateTime desc");
						if (list != null && list.size() > 0) {
							question_replay.setVisibility(View.VISIBLE);
							specificQuestionAnswerList.clear();
							specificQuestionAnswerList.addAll(list);
							refreshUI();
						}
					} else {
						Toast.makeText(MyQuestionDetail.this
								.getApplicationContext(), "删除失败！",
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			sendTask(paramTask, false);
		}
	}

	/**
	 * Sends a reply when either network check passes; fdIsOpen is overwritten here from the
	 * current toggle state, whatever the draft carried.
	 */
	public void sendReply(PatriarchReplyModel prModel) {
		if (!Utils.isHasNetworkInfo(this) && !Utils.checkWifi(this)) {
			Toast.makeText(this,
					getResources().getString(R.string.refresh_no_net_alert),
					Toast.LENGTH_SHORT).show();
		} else {
			prModel.fdIsOpen = isRealNameBtn.isChecked() ? "0" : "1";
			PatriarchReplyProtocal tiwenpro = new PatriarchReplyProtocal();
			NetTask paramTask = new NetTask(tiwenpro, prModel) {
				@Override
				protected void onResponse(NetTask task, Object data) {
				}

				@Override
				protected void onResopnseFinished(int respCode, Object packObj) {
					super.onResopnseFinished(respCode, packObj);
					// On respCode 1 the message is posted before flag is set, but it is handled
					// later on the looper, so flag is already true and the draft is cleared.
					if (respCode == 1) {
						openSoftInput();
						if (handler != null) {
							handler.sendEmptyMessage(INPUT_WINDDOW_HIDEN);
							flag = true;
							refreshAddload();
							listViewAllAnswers.setSelection(0);
						}
						// 发送成功
						final AlertDialog dlg1 = new AlertDialog.Builder(
								MyQuestionDetail.this).create();
						// 设置对话框不可取消
						dlg1.setCancelable(false);
						dlg1.show();
						Window window1 = dlg1.getWindow();
						View inflate1 = (View) View.inflate(
								MyQuestionDetail.this, R.layout.custom_dialog,
								null);
						window1.setContentView(inflate1);
						TextView tv1 = (TextView) inflate1
								.findViewById(R.id.tv_alertdialog_text);
						tv1.setText(R.string.dia);
						Button queding1 = (Button) inflate1
								.findViewById(R.id.btn_ok);
						queding1.setBackgroundResource(R.drawable.btn_long);
						queding1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg1.dismiss();
								openSoftInput();
								if (handler != null) {
									handler.sendEmptyMessage(INPUT_WINDDOW_HIDEN);
									flag = true;
									refreshAddload();
									listViewAllAnswers.setSelection(0);
								}
							}
						});
						Button quxiao1 = (Button) inflate1
								.findViewById(R.id.btn_cancel);
						quxiao1.setVisibility(View.GONE);
						// The input is cleared only after a successful send.
						inputWords.setText("");
					}
				}
			};
			sendTask(paramTask, false);
		}
	}

	/**
	 * Shows the cached replies at once, then requests the first page; an empty fdUpdateTime asks
	 * for the newest replies rather than a page after a cursor.
	 */
	private void refreshAddload() {
		List list = sqa.queryAll(CacheManager.getInstance()
				.getReadableDatabase(), "uuId=?", new String[] { data.fdId },
				"fdCreateTime desc");
		if (list != null && list.size() > 0) {
			question_replay.setVisibility(View.VISIBLE);
			specificQuestionAnswerList.clear();
			specificQuestionAnswerList.addAll(list);
			refreshUI();
		}
		SpecficQuestionAnswerProtocal ampro = new SpecficQuestionAnswerProtocal();
		HashMap map = new HashMap();
		map.put("type", "1");
		map.put("uuId", data.fdId);
		map.put("fdUpdateTime", "");
		map.put("fdUserId", ((MyInfoBean) CacheManager.getInstance()
				.getUserBean()).uuid);
		NetTask paramTask = new NetTask(ampro, map) {
			@Override
			protected void onResponse(NetTask task, Object paraData) {
				// The list is re-read from the local table, and only when a response object came
				// back.
				if (paraData != null) {
					question_replay.setVisibility(View.VISIBLE);
					ArrayList paraData1 = sqa
							.queryAll(CacheManager.getInstance()
									.getReadableDatabase(), "uuId=?",
									new String[] { data.fdId },
									"fdCreateTime desc");
					specificQuestionAnswerList.clear();
					specificQuestionAnswerList.addAll(paraData1);
					if (specificQuestionAnswerList != null
							&& specificQuestionAnswerList.size() > 0) {
						refreshUI();
					}
				}
			}

			@Override
			protected void onResopnseFinished(int respCode, Object packObj) {
				// Called on every finish, so the pull-to-refresh spinner stops whether or not the
				// request succeeded.
				listViewAllAnswers.onRefreshComplete();
				adpater.notifyDataSetChanged();
			}
		};
		sendTask(paramTask, false);
	}

	/**
	 * 根据fdUserId获取云端的头像
	 */
	public void getUserIcon() {
		if (specificQuestionAnswerList != null
				&& specificQuestionAnswerList.size() > 0) {
			ArrayList userList = new ArrayList();
			for (int i = 0; i < specificQuestionAnswerList.size(); i++) {
				SpecificQuestionAnswerModel smodel = (SpecificQuestionAnswerModel) specificQuestionAnswerList
						.get(i);
				HashMap map = new HashMap();
				map.put("uuid", smodel.fdUserId);
				map.put("headImageDate", "2009-01-01");
				userList.add(map);
			}
			AttentionTongYiPro typro = new AttentionTongYiPro();
			NetTask task1 = new NetTask(typro, userList) {
				@Override
				protected void onResponse(NetTask task, Object data) {
					answerUserList = (ArrayList) data;
					for (int i = 0; i < answerUserList.size(); i++) {
						UserInfomation user = (UserInfomation) answerUserList
								.get(i);
						usermap.put(user.uuids, user);
					}
					refreshUI();
				}
			};
			sendTask(task1, false);
		}

	}

	/**
	 * Builds the popup once; reply dismisses it and toggles the keyboard, and cancel posts
	 * INPUT_WINDDOW_HIDEN with flag set so the queued draft is dropped.
	 */
	private void showWindowReplay() {
		if (popupWindowReply == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			viewReply = layoutInflater.inflate(R.layout.popup_replay, null);
			popupWindowReply = new PopupWindow(viewReply,
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			Button reply = (Button) viewReply.findViewById(R.id.my_reply_btn);
			reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowReply.dismiss();
					openSoftInput();
				}
			});
			Button cancel = (Button) viewReply
					.findViewById(R.id.my_reply_cancel_btn);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (handler != null) {
						handler.sendEmptyMessage(INPUT_WINDDOW_HIDEN);
						flag = true;
					}
					popupWindowReply.dismiss();
				}
			});
			popupWindowReply.setFocusable(true);
			popupWindowReply.setAnimationStyle(R.style.popupAnimation);
			popupWindowReply.setOutsideTouchable(true);
			popupWindowReply.setBackgroundDrawable(new BitmapDrawable());
		}
		popupWindowReply.showAtLocation((View) findViewById(R.id.content),
				Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
	}
}
