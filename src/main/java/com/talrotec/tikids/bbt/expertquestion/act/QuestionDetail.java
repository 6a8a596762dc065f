/*
 * Shows one question passed in the launching intent (author icon, category, time and text) above a
 * pull-to-refresh list of its replies. The replies are read from a local table filtered by the
 * question's fdId and ordered newest first. refreshAddload fills the list from that table at once,
 * then asks the server and re-reads the table when the response comes back. Tapping someone else's
 * or an anonymous reply queues a reply model addressed to that person in taskSyncQueue, and
 * tapping one's own named reply offers deletion. The reply button sends the queued model, or else
 * a new one aimed at the question's author. A layout-changed broadcast routed through UIHandler
 * clears the queued target whenever flag is set; taskSyncQueue is created only in loadData, so the
 * click handlers rely on loadData having run.
 */
package com.talrotec.tikids.bbt.expertquestion.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.talrotec.tikids.bbt.expertquestion.bean.AuthorityModel;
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
 * Implements the layout-changed listener so that lcb, registered in onResume and unregistered in
 * onPause, can call onLayoutChangedLiastener.
 */
public class QuestionDetail extends AppAbstractActivity implements LayoutChangdeBroadCast.OnLayoutChangedLiastener {
	
	/**
	 * Holds no list of its own; it reads specificQuestionAnswerList directly, so that list must be
	 * changed before notifyDataSetChanged is called.
	 */
	private TheQusetionAnswersAdapter adpater ;
	/**
	 * Avatars keyed by the key the async image callback returns; getView uses a hit instead of
	 * starting another load.
	 */
	private Map<String, Bitmap> cacheImages = new HashMap<String, Bitmap>();
	/**
	 * Last page returned by the load-more request; only its size is used, to show or hide the
	 * footer.
	 */
	private ArrayList listadta = new ArrayList();//更多的数据集合
	/**
	 * Filled by getUserIcon's response; each UserInfomation is then put into usermap under its
	 * uuids.
	 */
	private ArrayList answerUserList = new ArrayList();//获取用户时用的集合
	HashMap usermap = new HashMap();
	/**
	 * The toggle listener writes "0" when checked and "1" when unchecked, the same mapping
	 * sendReply uses for fdIsOpen.
	 */
	public String isRealNameStr = "0";
	private String replyUuid = "";//回复人的uuid
	/**
	 * Set on item click to the target prefix followed by a colon and two spaces; the reply button
	 * puts it in front of the typed text.
	 */
	public String editeHint = "";//回复人的姓名
	boolean rePlyFlag = false;
	private LinearLayout layout1;
	/**
	 * Used as a handle for queries and deletes on the local reply table, not as a reply row.
	 */
	SpecificQuestionAnswerModel sqa = new SpecificQuestionAnswerModel();
	/**
	 * Replies for this question, newest first; each refresh replaces it wholesale with clear and
	 * addAll.
	 */
	List specificQuestionAnswerList = new ArrayList();	
	private LayoutChangdeBroadCast lcb;
	/**
	 * True while a reply target is pending; UIHandler resets the target only when it is true and
	 * then sets it back to false.
	 */
	private static boolean flag = false;
	public static final String TAG = "MyQuestionDetail";
	
	
	private Button replyBtn;
	private EditText inputWords;
	private LinearLayout no_data_layout;//没有数据时显示的视图
	AuthorityModel data;
	private PullToRefreshListView listViewAllAnswers;
	private RelativeLayout question_replay;
	ImageView babypic;
	/**
	 * Holds at most one pending reply model, because the item-click path clears it before adding
	 * and the handler clears it on reset.
	 */
	private List<PatriarchReplyModel> taskSyncQueue;
	private View view;
	protected String fdCreateDate;
	private PopupWindow popupWindow;
	private View viewReply;
	private PopupWindow popupWindowReply;
	private ToggleButton isRealNameBtn;
	/**
	 * Message id handled by UIHandler to drop the pending reply target.
	 */
	public static final int INPUT_WINDDOW_HIDEN = 1;
	private  UIHandler handler;
	
	/**
	 * Posting INPUT_WINDDOW_HIDEN while flag is false does nothing, which is why each sender sets
	 * flag to true right after posting; sendEmptyMessage only queues the message, so the value is
	 * read later, when handleMessage runs.
	 */
	class UIHandler extends Handler{
	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		
			if(msg != null){
				switch (msg.what) {
				case INPUT_WINDDOW_HIDEN:
					if(flag==true){
						inputWords.setHint(getResources().getString(R.string.replay_hint_str).toString());
						replyUuid = "";
						editeHint="";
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

	@Override
	public void ensureUI(Bundle arg0) {
			
		setContentView(R.layout.questiondetail);
		// Every reply query and request below uses this model's fdId as the question key and its
		// fdUserId as the default recipient.
		data=(AuthorityModel) getIntent().getSerializableExtra("data");
		TextView leibie = (TextView)findViewById(R.id.intentleibie);
		TextView contenttitle = (TextView)findViewById(R.id.contentintent);
		Button sosBtn = (Button)findViewById(R.id.title_btn_left);
		sosBtn.setBackgroundResource(R.drawable.btn_letf);
		sosBtn.setVisibility(View.GONE);
		no_data_layout = (LinearLayout) findViewById(R.id.expert_answer_no_answer_layout);
		Button tiwen=(Button)findViewById(R.id.title_btn_right);
		question_replay = (RelativeLayout)findViewById(R.id.relativeLayout2);
		isRealNameBtn = (ToggleButton) findViewById(R.id.nimingfou111);  
		
		isRealNameBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isRealNameBtn.setChecked(isChecked);
				if(isChecked){
					isRealNameStr = "0";
				}else{
					isRealNameStr ="1";
				}
			}
		});
		listViewAllAnswers = (PullToRefreshListView) findViewById(R.id.expert_answer_dajiadehuida_listView);
		adpater = new TheQusetionAnswersAdapter(QuestionDetail.this);
		listViewAllAnswers.setAdapter(adpater);			
			listViewAllAnswers.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {			
				@Override
				public void onRefresh() {
					
					// Without a network the spinner is stopped here, since onRefreshComplete would
					// otherwise be reached only through refreshAddload's finish callback.
					if (!Utils.isHasNetworkInfo(QuestionDetail.this)) {
						Toast.makeText(getApplicationContext(),getString(R.string.refresh_no_net_alert), Toast.LENGTH_SHORT).show();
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
				// Blank input is rejected before anything is queued or sent.
				if(!StringUtils.isNotBlank(inputWords.getText().toString())){
					Toast.makeText(getApplicationContext(), "请输入要回复的内容！", Toast.LENGTH_SHORT).show();
					return;
				}
				// An empty queue means no reply row was picked, so the reply is addressed to the
				// question's author.
				if(taskSyncQueue.isEmpty()){
					PatriarchReplyModel prModelTemp = new PatriarchReplyModel();
					prModelTemp.uuId = data.fdId;//主键
					prModelTemp.fdIsOpen = isRealNameBtn.isChecked()?"0":"1"; 
					prModelTemp.content = inputWords.getText().toString(); 
					prModelTemp.fdUserId =(((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid);//回复人的id
					prModelTemp.fdReciverUser = data.fdUserId;//回复给谁  
					sendReply(prModelTemp);
				}else{
					// The queued model was built on item click, and its content already holds the
					// "回复给…:  " prefix, editeHint. The typed text follows that prefix, and the
					// model is changed in place.
					PatriarchReplyModel getFromTask = taskSyncQueue.get(0);
					getFromTask.content = editeHint + inputWords.getText().toString();
					sendReply(getFromTask);
				}
			}
		});
		
		listViewAllAnswers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// position is treated as one above the list index: tapping position 1 reads index
				// 0, and the position - 1 < size check keeps the index in range.
				if (specificQuestionAnswerList != null && specificQuestionAnswerList.size() > 0) { 
					if(position -1 < specificQuestionAnswerList.size()){
						SpecificQuestionAnswerModel sqaModel = (SpecificQuestionAnswerModel) specificQuestionAnswerList.get(position - 1);
						
						// Load more fires only for the last position when there are more than 10
						// rows. With 12 rows, tapping position 12 reads index 11, which getView
						// drew as the footer because 11 > 10 and 11 == getCount() - 1.
						if(position > 10 && position == specificQuestionAnswerList.size()){ 
							// Because the list is sorted by fdCreateTime descending, the last row
							// is the oldest; its time is sent as fdUpdateTime and kept here for
							// the comparison below.
							fdCreateDate = ((SpecificQuestionAnswerModel) specificQuestionAnswerList.get(specificQuestionAnswerList.size()-1)).fdCreateTime;
							TextView more = (TextView) view.findViewById(R.id.footer_more_textview);
							if (more != null) { 
								more.setText(getResources().getString(R.string.jiazaigengduo_loading));
							}
							SpecficQuestionAnswerProtocal ampro = new SpecficQuestionAnswerProtocal();
							HashMap map = new HashMap();
							map.put("type", "1");
							map.put("uuId", data.fdId);
							map.put("fdUserId", (((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid));
							map.put("fdUpdateTime",((SpecificQuestionAnswerModel) specificQuestionAnswerList.get(specificQuestionAnswerList.size()-1)).fdCreateTime); 
							NetTask task = new NetTask(ampro, map) {
								@Override
								protected void onResponse(NetTask arg0, Object dataParam) {
									listadta = (ArrayList) dataParam;
									// A page of fewer than 10 rows hides the footer; a null result
									// falls through and shows it.
									if (listadta!=null&&listadta.size() < 10) {
										layout1.setVisibility(View.INVISIBLE);
									}else{
										layout1.setVisibility(View.VISIBLE);
									}
									List listmy1 = new ArrayList(); 
									// The list is rebuilt from the local table for this question,
									// not from dataParam.
									listmy1 = (List) sqa.queryAll(CacheManager.getInstance().getReadableDatabase(), "uuId=?", new String[]{data.fdId}, "fdCreateTime desc");
									
									specificQuestionAnswerList.clear();
									specificQuestionAnswerList.addAll( listmy1);
									
									String moreCreateDate = ((SpecificQuestionAnswerModel)listmy1.get(listmy1.size()-1)).fdCreateTime;
									// If the oldest row's time has not changed, nothing older was
									// added, and the user is told there are no more messages.
									if (fdCreateDate.equals(moreCreateDate)) {
										showToast("没有更多消息", Toast.LENGTH_SHORT);
									}
									if (specificQuestionAnswerList != null && specificQuestionAnswerList.size() > 0) {
										refreshUI();
									}
								}
							};
							sendTask(task, false);
							
						}else if(sqaModel != null){
							
							// Anonymous rows and rows by other users become reply targets; only
							// the current user's own named rows open the delete popup, so an own
							// anonymous row is still a reply target.
							if(sqaModel.fdIsOpen.equals("1") || !sqaModel.fdUserId.equals(((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid) ){//回复非自己的问题
								StringBuffer strBuffer = new StringBuffer("回复给");
								// The hint shows the anonymous label instead of the creator's name
								// when fdIsOpen is "1".
								if(sqaModel.fdIsOpen.equals("1")){
									strBuffer.append("匿名");
								}else{
									strBuffer.append(sqaModel.fdCreator);
								}
								inputWords.setHint(strBuffer.toString());
								editeHint = strBuffer.toString()+":  ";
								// The recipient is stored both here and in the queued model's
								// fdReciverUser.
								replyUuid = sqaModel.fdUserId;
								inputWords.requestFocus();
								
								PatriarchReplyModel prModelTemp = new PatriarchReplyModel();
								prModelTemp.uuId = data.fdId;//主键
								prModelTemp.fdIsOpen = isRealNameBtn.isChecked()?"0":"1";//是否匿名 	
								prModelTemp.content = strBuffer.toString()+":  "; 
								prModelTemp.fdUserId =(((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid);//回复人的id
								prModelTemp.fdReciverUser = sqaModel.fdUserId;//回复给谁  				
								// Clearing first keeps a single target, so the most recent tap
								// wins.
								taskSyncQueue.clear();
								taskSyncQueue.add(prModelTemp);
								// Arms the next INPUT_WINDDOW_HIDEN message to reset this target.
								flag = true;
								showWindowReplay();
							}else{//回复自己的问题
								// The reply's own fdId becomes the delete button's tag, which
								// deleteReply later receives.
								showWindow(view,sqaModel.fdId);
							}
						}
					}
				}
				
			}
		});
		
		tiwen.setVisibility(View.GONE);
		TextView titlename = (TextView)findViewById(R.id.title_name);
		titlename.setText(getResources().getString(R.string.zhuanjia_xiangqing));
		
		TextView time = (TextView)findViewById(R.id.timeintent);
		TextView contendet = (TextView)findViewById(R.id.contentdetail);
		
		babypic = (ImageView)findViewById(R.id.mybabyph);
		
		// Tries the cached author icon file first, then falls back to a network fetch.
		setUserIconFromSDCard(data.fdUserId);
		
		TextView babyname = (TextView)findViewById(R.id.babyname);
		babyname.setText(data.fdCreator);
		
		ParamsBean pa=new ParamsBean();
		// The category label comes from a parameter row in the global database looked up by the
		// question's fdType.
		pa.query(CacheManager.getInstance().getGlobalReadableDatabase(), data.fdType);
		leibie.setText(CacheManagerApp.getParamValue(pa.fdUuId, pa.fdName));
		contenttitle.setText(data.fdTitle);
		time.setText(formatDate(data.fdCreateTime));		
		contendet.setText(data.fdContent);
		
		if (data!=null) {
			String count = data.fdAnswerCount;
			if (count != null && count.equals("")) {
			}			
		}
		// Initial empty state comes from the question's answer count; refreshUI later recomputes
		// it from the loaded list.
		if (data.fdAnswerCount.equals("0") ) {
			no_data_layout.setVisibility(View.VISIBLE);
		}else{
			no_data_layout.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Reads <kbmc path><userId>_icon.jpg. If it is missing, it shows the rounded default icon and
	 * asks the server for the user's icon.
	 */
	public void setUserIconFromSDCard(String fdUserId){
		String absoluteKbmcPath = CacheManager.getInstance().getAbsoluteKbmcPath(false);
		// The same path pattern is read by settingUserIcon and by getView for reply avatars.
		String imgPath = absoluteKbmcPath + fdUserId+"_icon.jpg";
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
		if(bitmap != null){
			babypic.setImageBitmap(Utils.toRoundCorner(bitmap, 360));
		}else{
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.expert_answer_default_icon);
			if(bm != null){
				babypic.setImageBitmap(Utils.toRoundCorner(bm, 360));
			}
			getUserIconFromNetByUserId(fdUserId);
		}
	}
	public void getUserIconFromNetByUserId(String fdUserId){
		ArrayList userList = new ArrayList();
		HashMap map = new HashMap(); 
		map.put("uuid", fdUserId);
		map.put("headImageDate", "2009-01-01");
		userList.add(map);
		AttentionTongYiPro typro = new AttentionTongYiPro();
		// onResponse ignores the result; the finish callback re-reads the icon file through
		// settingUserIcon.
		NetTask task1 = new NetTask(typro, userList) {
			@Override
			protected void onResponse(NetTask arg0, Object data) {

			}
			@Override
			protected void onResopnseFinished(int respCode, Object packObj) {
				settingUserIcon();
			}
		};
		sendTask(task1, false);
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" and formats it with Utils.getFormatTimeStr; on a ParseException
	 * it logs and returns "", so the time view shows blank.
	 */
	public String formatDate(String un){
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String t="";
		try {
			Date date = sf.parse(un);
			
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
	@Override
	public void loadData(Intent arg0) {
		// The queue must exist before the reply button or an item click is used.
		taskSyncQueue = new ArrayList<PatriarchReplyModel>();
		refreshAddload();
		settingUserIcon();
	}
	
	@Override
	public void refreshUI() {
		// Only toggles the empty-state view and redraws; it does not reload data.
		if (specificQuestionAnswerList != null && specificQuestionAnswerList.size() > 0) {
			no_data_layout.setVisibility(View.GONE);
		}else{
			no_data_layout.setVisibility(View.VISIBLE);
		}
		adpater.notifyDataSetChanged();
	}
			
	@Override
	public void refreshUI(Object arg0) {
	}
	class TheQusetionAnswersAdapter extends BaseAdapter {
		ViewHolder holder;

		public TheQusetionAnswersAdapter(Context context) {
		}

		@Override
		public int getCount() {
			// Counts every reply row, including the last one that getView may draw as the footer.
			return specificQuestionAnswerList == null ? 0 : specificQuestionAnswerList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
				// For more than 11 rows, the final row is drawn as the load-more footer instead of
				// a reply. A new footer is inflated each time and kept in layout1, which the
				// load-more response later shows or hides.
				if (position > 10 && position == getCount() - 1) {
					layout1 = (LinearLayout) LayoutInflater.from(QuestionDetail.this).inflate(R.layout.footer_more, null);
					if (specificQuestionAnswerList == null || specificQuestionAnswerList.size() == 0) {						
						layout1.setVisibility(View.INVISIBLE);
						convertView = layout1;
					}else{
						layout1.setVisibility(View.VISIBLE);
						convertView = layout1;
					}
				}else{						
					// A recycled view is reused only if its id is R.id.authline; any other view,
					// such as the footer, is replaced by a freshly inflated item.
					if (convertView == null || convertView.getId() != R.id.authline) {
						convertView = LayoutInflater.from(QuestionDetail.this).inflate(R.layout.expert_answer_dajiahuida_list_item, null);
						holder = new ViewHolder();
						holder.zhuangjiapic = (ImageView) convertView.findViewById(R.id.zhuanjiapic);
						holder.answer = (TextView) convertView.findViewById(R.id.contentzhuanjia);
						holder.hufutime = (TextView) convertView.findViewById(R.id.hufutime);
						holder.zhuanjia_name = (TextView) convertView.findViewById(R.id.zhuanjia_name);
						holder.expert_flag = (ImageView) convertView.findViewById(R.id.zhuanjia_flag);
						holder.expert_answer_item_layout = (RelativeLayout)convertView.findViewById(R.id.expert_answer_item_layout);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}		
					holder.answer.setVisibility(View.VISIBLE);
					holder.hufutime.setVisibility(View.VISIBLE);
					holder.zhuangjiapic.setVisibility(View.VISIBLE);
					SpecificQuestionAnswerModel sqaModel = null;
					if (position >=0 && position<specificQuestionAnswerList.size()) {
						sqaModel = (SpecificQuestionAnswerModel) specificQuestionAnswerList.get(position);
					}
					if (sqaModel != null) {
						holder.answer.setVisibility(View.VISIBLE);
						holder.hufutime.setVisibility(View.VISIBLE);
						holder.zhuangjiapic.setVisibility(View.VISIBLE);
						holder.answer.setText(sqaModel.fdContent);
						holder.hufutime.setText(formatDate(sqaModel.fdCreateTime));
						
						// A cache hit skips the default icon and the async load.
						Bitmap btm = cacheImages.get(sqaModel.fdUserId);
						if (btm == null) {
							Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.expert_answer_default_icon);
							if(bm != null){
								holder.zhuangjiapic.setImageBitmap(Utils.toRoundCorner(bm, 360));
							}else{
								holder.zhuangjiapic.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.expert_answer_default_icon));
							}
							// Loads the avatar for this fdUserId; the callback sets it on the
							// holder and stores it in cacheImages under the returned key.
							AsyncGetSimpleCacheImageTask atImg = new AsyncGetSimpleCacheImageTask(sqaModel.fdUserId, new IImageCallBack() {
								@Override
								public void imageLoaded(String key, Bitmap bitmap) {
									holder.zhuangjiapic.setImageBitmap(Utils.toRoundCorner(bitmap, 360));
									
									cacheImages.put(key, bitmap);
								}
							});
							atImg.setImagePathToGlobal();
							
							// An fdIsExpert of "1" shows the expert badge, and any other value
							// hides it.
							if (sqaModel.fdIsExpert.equals("1")) {
								holder.expert_flag.setVisibility(View.VISIBLE);
							} else {
								holder.expert_flag.setVisibility(View.GONE);
							}
							
							if(sqaModel.fdIsOpen.equals("1")){
								holder.zhuanjia_name.setText("匿名");
								holder.zhuangjiapic.setImageResource(R.drawable.expert_answer_anonymity);
							}else{
								// The current user's named rows are labelled with the "me" text,
								// get a highlighted background and use the head image saved under
								// CacheManagerApp's path.
								if(sqaModel.fdUserId.equals(((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid)){
									holder.zhuanjia_name.setText("我");
									holder.expert_answer_item_layout.setBackgroundResource(R.drawable.expert_answer_specific_question_aswers_bg);
									String imgPath = CacheManagerApp.FILE_PATH+  CacheManagerApp.HEAD_IMAGE_NAME;
						    		Bitmap bitmap = Utils.getImageFromSD(imgPath);
						    		if(bitmap != null){
						    			holder.zhuangjiapic.setImageBitmap(Utils.toRoundCorner(bitmap, 360));
						    		}else{
						    			Bitmap m = BitmapFactory.decodeResource(getResources(), R.drawable.expert_answer_default_icon);
								        if(bm != null){
								        	holder.zhuangjiapic.setImageBitmap(Utils.toRoundCorner(m, 360));
								        }
						    		}
								}else{
									// Other users' rows reset the background, since the view may
									// be recycled from a highlighted row.
									holder.expert_answer_item_layout.setBackgroundColor(0);
									holder.zhuanjia_name.setText(sqaModel.fdCreator);									
								}
							}
							
						} else {
							holder.zhuangjiapic.setImageBitmap(Utils.toRoundCorner(btm, 360));
						}
						
						// Runs for every row after the branch above: the per-user icon file, or
						// else the default icon, replaces whatever avatar was set.
						String absoluteKbmcPath = CacheManager.getInstance().getAbsoluteKbmcPath(false);
						String imgPath = absoluteKbmcPath + sqaModel.fdUserId+"_icon.jpg";
						Bitmap usrimgs = BitmapFactory.decodeFile(imgPath);
						if(usrimgs!=null){
							holder.zhuangjiapic.setImageBitmap(Utils.toRoundCorner(usrimgs, 360));
						}else{
							holder.zhuangjiapic.setImageResource(R.drawable.expert_answer_default_icon);
						}
						// Runs last, so an anonymous row always ends with the anonymous name and
						// icon, whatever was set above.
						if(sqaModel.fdIsOpen.equals("1")){
							holder.zhuanjia_name.setText("匿名");
							holder.zhuangjiapic.setImageResource(R.drawable.expert_answer_anonymity);
						}
						
					}
				
			}
			return convertView;
		}
		
	}
	public static class ViewHolder {
		public RelativeLayout expert_answer_item_layout;
		public TextView answer;
		public TextView hufutime;
		public ImageView zhuangjiapic;
		public TextView zhuanjia_name;
		public ImageView expert_flag;
	}   
	/**
	 * Shows a bottom popup offering to delete the reply identified by uuid.
	 */
	private void showWindow(View parent,String uuid) {

		// The popup and its button listeners are created on the first call only. Later calls just
		// show the same popup again, its delete button tagged with this call's uuid.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.group_list, null);
			popupWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			Button delete = (Button) view.findViewById(R.id.my_reply_delete);
			delete.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
			deleteReply((String) v.getTag());
			popupWindow.dismiss();
			}
			});
			Button cancel = (Button) view.findViewById(R.id.my_reply_cancel);
			cancel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
			popupWindow.dismiss();
			}
			});
			// 使其聚集
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			// 设置允许在外点击消失
			popupWindow.setOutsideTouchable(true);
			// A background drawable is set so that outside touches and back presses can dismiss
			// the popup.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// The tag is rewritten on every call, so the delete button always carries the reply picked
		// last.
		view.findViewById(R.id.my_reply_delete).setTag(uuid);
		popupWindow.showAtLocation((View) findViewById(R.id.content), Gravity.BOTTOM, 0, 0);
	}
	public void openSoftInput() {  
		  
		// toggleSoftInput flips the keyboard: it shows the keyboard when hidden and hides it when
		// shown.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
		  
	} 
	 @Override  
	    public void  onBackPressed() {
		// Restores the default hint before leaving; the queued target itself is not cleared here.
		if(inputWords!=null){
			inputWords.setHint(getResources().getString(R.string.replay_hint_str).toString());
		}
		 super.onBackPressed();
	 }
	 @Override
		protected void onResume() {
			// Registered on each resume and paired with the unregister in onPause.
			IntentFilter filterLcb = new IntentFilter("com.talrotec.tikids.layoutchangded.action");
			
			registerReceiver(lcb, filterLcb);
			super.onResume();
		}

		@Override
		protected void onPause() {
			try {
				// unregisterReceiver throws if lcb is not registered; that exception is logged and
				// the activity is finished.
				unregisterReceiver(lcb);
			} catch (Exception e) {
				Log.d(TAG, "Exception ",e);
				finish();
			}
			super.onPause();
		}
		@Override
		public void onLayoutChangedLiastener(String message) {
			if(handler != null){
				handler.sendEmptyMessage(INPUT_WINDDOW_HIDEN);
			}
		}
		/**
		 * Asks the server to delete the reply with this uuid on behalf of the current user, then
		 * updates the list.
		 */
		public void deleteReply(String uuid) {
			PatriarchDeleteReply pdr = new PatriarchDeleteReply();
			pdr.fdUserId =  (((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid);
			pdr.uuId = uuid;
			
			// The request is skipped only when both network checks fail.
			if (!Utils.isHasNetworkInfo(QuestionDetail.this) && !Utils.checkWifi(QuestionDetail.this)) {
				Toast.makeText(QuestionDetail.this, getResources().getString(R.string.refresh_no_net_alert), Toast.LENGTH_SHORT).show();
				return;
			}
			PatriarchDeleteReplyProtocal tiwenpro = new PatriarchDeleteReplyProtocal();
			NetTask paramTask = new NetTask(tiwenpro, pdr) {
				@Override
				protected void onResopnseFinished(int respCode, Object packObj) {
					super.onResopnseFinished(respCode, packObj);
					// A response code of 1 is treated as success; any other code shows the
					// delete-failed toast.
					if (respCode == 1) {
						// refreshAddload reads the table at once, before the row is deleted below,
						// so the re-read further down is what drops the row from the list right
						// away.
						refreshAddload();
						listViewAllAnswers.setSelection(0);
						final AlertDialog dlg1 = new AlertDialog.Builder(QuestionDetail.this).create();
						dlg1.setCancelable(false);
						dlg1.show();
						Window window1 = dlg1.getWindow();
						View inflate1 = View.inflate(QuestionDetail.this, R.layout.custom_dialog, null);
						window1.setContentView(inflate1);
						TextView contenttextview1 = (TextView) inflate1.findViewById(R.id.tv_alertdialog_text);
						contenttextview1.setText(R.string.delete_reply_response);
						Button queding1 = (Button) inflate1.findViewById(R.id.btn_ok);
						queding1.setBackgroundResource(R.drawable.btn_long);
						queding1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dlg1.dismiss();
								// The dialog's OK button repeats the refresh and the scroll to the
								// top.
								refreshAddload();
								listViewAllAnswers.setSelection(0);
							}
						});
						Button quxiao1 = (Button) inflate1.findViewById(R.id.btn_cancel);
						quxiao1.setVisibility(View.GONE);
						
						// Removes the local row whose _id equals the deleted reply's uuid.
						sqa.deleteByWhereClause(CacheManager.getInstance().getWritableDatabase(), "_id=?", new String[] { uuid });
						List list = sqa.queryAll(CacheManager.getInstance().getReadableDatabase(), "uuId=?", new String[]{data.fdId}, "fdCreateTime desc");
						// The list is replaced only when rows remain.
						if (list != null && list.size() > 0) {
							question_replay.setVisibility(View.VISIBLE);
							specificQuestionAnswerList.clear();
							specificQuestionAnswerList.addAll(list);
							refreshUI();
						}
					}else{
						Toast.makeText(getApplicationContext(), "删除失败！", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				protected void onResponse(NetTask task, Object data) {

				}
			};
			sendTask(paramTask, false);
		}
		
		
		/**
		 * Sends prModel to the server and, on success, resets the reply target and reloads the
		 * list.
		 */
		public void sendReply(PatriarchReplyModel prModel) {
			if (!Utils.isHasNetworkInfo(QuestionDetail.this) && !Utils.checkWifi(QuestionDetail.this)) {
				Toast.makeText(QuestionDetail.this, getResources().getString(R.string.refresh_no_net_alert), Toast.LENGTH_SHORT).show();
				return;
			}
			// fdIsOpen is taken from the toggle at send time, overriding the value set when the
			// model was queued.
			prModel.fdIsOpen = isRealNameBtn.isChecked()?"0":"1";
			
			PatriarchReplyProtocal tiwenpro = new PatriarchReplyProtocal();
			NetTask paramTask = new NetTask(tiwenpro, prModel) {
				@Override
				protected void onResopnseFinished(int respCode, Object packObj) {
					super.onResopnseFinished(respCode, packObj);
					if (respCode == 1) {
						// Toggles the keyboard and posts the reset with flag set, so the pending
						// target and the hint are cleared after a successful send.
						openSoftInput();
						if (handler != null) {
							handler.sendEmptyMessage(INPUT_WINDDOW_HIDEN);
							flag = true;
							refreshAddload();
							listViewAllAnswers.setSelection(0);
						}
						final AlertDialog dlg1 = new AlertDialog.Builder(QuestionDetail.this).create();
						dlg1.setCancelable(false);
						dlg1.show();
						Window window1 = dlg1.getWindow();
						View inflate1 = View.inflate(QuestionDetail.this, R.layout.custom_dialog, null);
						window1.setContentView(inflate1);
						TextView contenttextview1 = (TextView) inflate1.findViewById(R.id.tv_alertdialog_text);
						contenttextview1.setText(R.string.dia);
						Button queding1 = (Button) inflate1.findViewById(R.id.btn_ok);
						queding1.setBackgroundResource(R.drawable.btn_long);
						queding1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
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
						Button quxiao1 = (Button) inflate1.findViewById(R.id.btn_cancel);
						quxiao1.setVisibility(View.GONE);
						
						// Clears the typed text only on success; a failed send keeps it for
						// another try.
						inputWords.setText("");
						
					}else{
						Toast.makeText(getApplicationContext(), "发送回复失败！",  Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				protected void onResponse(NetTask task, Object data) {

				}
			};
			sendTask(paramTask, false);
		}
		
		/**
		 * Fills the list from the local table at once, then requests the first page of replies
		 * from the server.
		 */
		private void refreshAddload() {
			List list = sqa.queryAll(CacheManager.getInstance().getReadableDatabase(), "uuId=?", new String[]{data.fdId}, "fdCreateTime desc");
			// With no cached rows, the list and the reply bar are left as they were until the
			// response arrives.
			if (list != null && list.size() > 0) {
				question_replay.setVisibility(View.VISIBLE);
				specificQuestionAnswerList.clear();
				specificQuestionAnswerList.addAll(list);
				refreshUI();
			}
			SpecficQuestionAnswerProtocal ampro = new SpecficQuestionAnswerProtocal();
			HashMap map = new HashMap();
			map.put("type", "1");
			map.put("uuId", data.fdId);//问题id
			// An empty fdUpdateTime asks for the first page, whereas load more sends the oldest
			// row's time.
			map.put("fdUpdateTime", "");
			map.put("fdUserId", (((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid));
			NetTask paramTask = new NetTask(ampro, map) {

				@Override
				protected void onResopnseFinished(int respCode, Object obj) {
					listViewAllAnswers.onRefreshComplete();
					adpater.notifyDataSetChanged();
					settingUserIcon();

				}

				@Override
				protected void onResponse(NetTask task, Object paraData) {
					// The result object only signals that a response arrived; the rows are re-read
					// from the local table for this question.
					if (paraData != null) {
						question_replay.setVisibility(View.VISIBLE);
						ArrayList paraData1 = (ArrayList) sqa.queryAll(CacheManager.getInstance().getReadableDatabase(), "uuId=?", new String[]{data.fdId}, "fdCreateTime desc");
						specificQuestionAnswerList.clear();
						specificQuestionAnswerList.addAll((List) paraData1);
						if (specificQuestionAnswerList != null && specificQuestionAnswerList.size() > 0) {
							refreshUI();
						}
					}
				}
			};
			sendTask(paramTask, false);
		}
		
		/**
		 * Re-reads the question author's cached icon file, or shows the default icon if it is
		 * missing.
		 */
		public void settingUserIcon(){
			String absoluteKbmcPath = CacheManager.getInstance().getAbsoluteKbmcPath(false);
			String imgPath = absoluteKbmcPath + data.fdUserId+"_icon.jpg";
			Bitmap usrimgs = BitmapFactory.decodeFile(imgPath);
			if(usrimgs!=null){
				babypic.setImageBitmap(Utils.toRoundCorner(usrimgs, 360));
			}else{
				babypic.setImageResource(R.drawable.expert_answer_default_icon);
			}
		}
		
		/**
		 * Sends one request entry per reply row; with no rows, nothing is sent.
		 */
		public void getUserIcon(){
			if (specificQuestionAnswerList != null && specificQuestionAnswerList.size() > 0) {
				ArrayList userList = new ArrayList();
				for(int i = 0;i<specificQuestionAnswerList.size();i++){
					SpecificQuestionAnswerModel smodel = (SpecificQuestionAnswerModel) specificQuestionAnswerList.get(i);
					HashMap map = new HashMap(); 
					map.put("uuid", smodel.fdUserId);
					map.put("headImageDate", "2009-01-01");
					userList.add(map);
				}
				
				AttentionTongYiPro typro = new AttentionTongYiPro();
				NetTask task1 = new NetTask(typro, userList) {

					@Override
					protected void onResponse(NetTask arg0, Object data) {
						// Entries for the same user share a uuids key in usermap, so a later entry
						// replaces an earlier one.
						answerUserList = (ArrayList) data;
						for (int i = 0; i < answerUserList.size(); i++) {
							UserInfomation user = (UserInfomation) answerUserList.get(i);
							usermap.put(user.uuids,user);
						}
						refreshUI();
					}
				};
				sendTask(task1, false);	
			}
		}
		/**
		 * Shows a bottom popup after a reply target is picked, built once and reused.
		 */
		private void showWindowReplay() {

			if (popupWindowReply== null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				viewReply = layoutInflater.inflate(R.layout.popup_replay, null);

				popupWindowReply = new PopupWindow(viewReply,
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

				Button reply = (Button) viewReply.findViewById(R.id.my_reply_btn);
					reply.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						// Dismisses the popup and toggles the keyboard, keeping the queued target
						// for the reply button.
						popupWindowReply.dismiss();
						openSoftInput();
				}
				});
				Button cancel = (Button) viewReply.findViewById(R.id.my_reply_cancel_btn);
					cancel.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						// Cancelling posts the reset with flag set, which clears the queued target
						// and restores the hint.
						popupWindowReply.dismiss();
						if(handler != null){
							handler.sendEmptyMessage(INPUT_WINDDOW_HIDEN);
							flag = true;
						}
				}
				});
				// 使其聚集
				popupWindowReply.setFocusable(true);
				popupWindowReply.setAnimationStyle(R.style.popupAnimation);
				
				// 设置允许在外点击消失
				popupWindowReply.setOutsideTouchable(true);

				popupWindowReply.setBackgroundDrawable(new BitmapDrawable());
			}
			popupWindowReply.showAtLocation((View) findViewById(R.id.content),Gravity.BOTTOM, 0, 0);
		}
		
		

}
