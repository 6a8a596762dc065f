/*
 * Shows one question, passed in as the intent extra "data", together with its replies, and lets
 * the current user post, address and delete replies. Replies are always read from a local table
 * through sqa.queryAll, filtered by the question's fdId and sorted newest first. Each network
 * response triggers a fresh read of that table, so the list shows whatever the table holds at that
 * moment. The shared specificQuestionAnswerList is read by the adapter, the item-click handler and
 * refreshUI, and is replaced in place rather than reassigned. A reply is aimed at a user through
 * taskSyncQueue: tapping someone's reply queues a model carrying an addressing prefix, the send
 * button builds on it, and an INPUT_WINDDOW_HIDEN message clears it while flag is set.
 * taskSyncQueue is created only in loadData, so the send button depends on loadData having run.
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
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.PullToRefreshListView;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.expertquestion.bean.EaMyAnswerModel;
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
 * Implements the layout-change listener so a broadcast received while resumed can clear the
 * current reply target.
 */
public class MyAnswerDetail extends AppAbstractActivity implements LayoutChangdeBroadCast.OnLayoutChangedLiastener{
 
	/**
	 * The load-more footer row that getView inflates. It stays null until a list longer than 11
	 * rows has been drawn, and the load-more response toggles its visibility.
	 */
	private LinearLayout layout1;
	private LinearLayout no_data_layout;
	public static final String TAG = "MyQuestionDetail";

	/**
	 * getView reads this by fdUserId, and a hit skips the per-row avatar, name and expert-flag
	 * branch.
	 */
	private Map<String, Bitmap> cacheImages = new HashMap<String, Bitmap>();
	/**
	 * Holds the last load-more response, and only its size is used: fewer than 10 rows hides the
	 * footer.
	 */
	private ArrayList listadta=new ArrayList<>();
	private ArrayList answerUserList =new ArrayList<>();
	/**
	 * Maps UserInfomation.uuids to user records fetched by getUserIcon, and getView uses the
	 * record's headImages path as a file to decode.
	 */
	HashMap usermap=new HashMap<>();

	/**
	 * Set to "0" when the toggle is checked and to "1" otherwise, the same values written to
	 * fdIsOpen, where "1" is drawn as anonymous.
	 */
	public String isRealNameStr = "0";
	/**
	 * Set to the fdUserId of the reply being answered and reset to empty by the handler.
	 */
	private String replyUuid="";
	
	private PullToRefreshListView listViewAllAnswers;
	private TheQusetionAnswersAdapter adpater;
	EaMyAnswerModel data;
	
	private PopupWindow popupWindow;
	private View view;
	
	//回复
	private PopupWindow popupWindowReply;
	private View viewReply;
	private RelativeLayout question_replay;
	/**
	 * Creation time of the oldest loaded reply, taken when load-more starts. If the oldest time is
	 * unchanged after the response, there were no older rows.
	 */
	protected String fdCreateDate;
	/**
	 * Used only as a query and delete helper on the local reply table, never as displayed data.
	 */
	SpecificQuestionAnswerModel sqa=new SpecificQuestionAnswerModel();
	/**
	 * The single list behind the adapter. Item clicks index it as position-1 because row 0 is the
	 * pull-to-refresh header.
	 */
	List specificQuestionAnswerList=new ArrayList<>();

	/**
	 * Holds the current addressing prefix, for example "回复给" plus a name plus ":  ", and is reset
	 * to empty by the handler.
	 */
	public String editeHint="";
	
	private ImageView babypic;
	
	private ToggleButton isRealNameBtn;
	
	private Button replyBtn;
	private EditText inputWords ;
	/**
	 * Static, so one value is shared by every instance of this activity. The handler clears the
	 * reply target only while it is true, and then resets it.
	 */
	private static boolean flag=false;//判断是否要清除标志
	private UIHandler handler ;
	/**
	 * The message code the handler reacts to by resetting hint, target and queue.
	 */
	public static final int INPUT_WINDDOW_HIDEN = 1;
	
	boolean rePlyFlag = false;
	
	private LayoutChangdeBroadCast lcb ;
	
	@Override
	public void ensureUI(Bundle arg0) {
		setContentView(R.layout.questiondetail);
		// Every later read of data.fdId, fdUserId and the other fields assumes this extra is
		// present.
		data = (EaMyAnswerModel) this.getIntent().getSerializableExtra("data");//data为主问题数据实体
		
		TextView leibie = (TextView) findViewById(R.id.intentleibie);
		TextView contenttitle = (TextView) findViewById(R.id.contentintent);
		
		Button sosBtn = (Button) this.findViewById(R.id.title_btn_left);  //sos
		sosBtn.setBackgroundResource(R.drawable.btn_letf);
		sosBtn.setVisibility(View.GONE);
		
		no_data_layout = (LinearLayout) findViewById(R.id.expert_answer_no_answer_layout);
		//问专家
		Button tiwen = (Button) this.findViewById(R.id.title_btn_right);
		
		question_replay = (RelativeLayout) findViewById(R.id.relativeLayout2);
		
		isRealNameBtn = (ToggleButton) findViewById(R.id.nimingfou111);
		// Checked means a named reply and writes "0"; unchecked means anonymous and writes "1".
		isRealNameBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Setting the same state again does not fire this listener a second time, because
				// a CompoundButton notifies only when its state actually changes.
				isRealNameBtn.setChecked(isChecked);
				if(isChecked){
					isRealNameStr="0";
				}else{
					isRealNameStr="1";
				}
			}
		});
		
		
		
		//所有问题的列表数据
		listViewAllAnswers = (PullToRefreshListView)findViewById(R.id.expert_answer_dajiadehuida_listView);
		adpater = new TheQusetionAnswersAdapter(this);
		listViewAllAnswers.setAdapter(adpater);
		listViewAllAnswers.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without a network the spinner is stopped here, because refreshAddload, which
				// would normally stop it when its task finishes, is not called.
				if (!Utils.isHasNetworkInfo(MyAnswerDetail.this)) {
					Toast.makeText(MyAnswerDetail.this.getApplicationContext(), MyAnswerDetail.this.getString(R.string.refresh_no_net_alert), Toast.LENGTH_SHORT).show();
					listViewAllAnswers.onRefreshComplete();
					return;
				}
				refreshAddload(); 
			}   
		});
		
		handler = new UIHandler();
		//注册Broadcast
		lcb = new LayoutChangdeBroadCast();
		// The receiver is registered in onResume and unregistered in onPause, so layout changes
		// are heard only while the activity is in the foreground.
		lcb.setListerner(MyAnswerDetail.this);//注册接口
		
		//回复专家问题
		 inputWords = (EditText) findViewById(R.id.replay_cotent);//回复输入框
		 replyBtn = (Button) findViewById(R.id.replay_btn);
		 replyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input only shows a toast and sends nothing.
				if(StringUtils.isNotBlank(inputWords.getText().toString())){
					// With no queued target, the reply goes to the question's author through
					// fdReciverUser = data.fdUserId.
					if(taskSyncQueue.isEmpty()){
						PatriarchReplyModel prModelTemp = new PatriarchReplyModel();
						prModelTemp.uuId=data.fdId;
						// sendReply overwrites this value from the toggle anyway, so the toggle
						// state at send time is what counts.
						prModelTemp.fdIsOpen = isRealNameBtn.isChecked()?"0":"1";
						prModelTemp.content=inputWords.getText().toString();
						prModelTemp.fdUserId=((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid;
						prModelTemp.fdReciverUser = data.fdUserId;
						sendReply(prModelTemp);
					}else{
						// The queued model keeps only its prefix until the INPUT_WINDDOW_HIDEN
						// handler clears the queue; each send uses a copy with the typed text.
						PatriarchReplyModel getFromTask = taskSyncQueue.get(0);
						String content = getFromTask.content;
						PatriarchReplyModel prModelSend = new PatriarchReplyModel();
						prModelSend.uuId = getFromTask.uuId;
						prModelSend.fdIsOpen = getFromTask.fdIsOpen;
						prModelSend.content = content + inputWords.getText().toString();
						prModelSend.fdUserId = getFromTask.fdUserId;
						prModelSend.fdReciverUser = getFromTask.fdReciverUser;
						sendReply(prModelSend);
					}
				}else{
					Toast.makeText(MyAnswerDetail.this.getApplicationContext(), "请输入要回复的内容！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
		listViewAllAnswers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// A click on an empty list, including the header, does nothing.
				if(specificQuestionAnswerList!=null&& specificQuestionAnswerList.size()>0){
					// position 0 is the pull-to-refresh header
					if(position-1>=0&&position-1<specificQuestionAnswerList.size()){
					SpecificQuestionAnswerModel sqaModel= (SpecificQuestionAnswerModel) specificQuestionAnswerList.get(position-1);
						// Load-more runs only for the last row past position 10. With 15 replies,
						// click position 15 maps to index 14, the row getView draws as the footer.
						if(position>10&&position==specificQuestionAnswerList.size()){//上拉加载更多
								// Captured before the request so the response handler can compare
								// it with the new oldest time.
								fdCreateDate = ((SpecificQuestionAnswerModel) specificQuestionAnswerList.get(specificQuestionAnswerList.size()-1)).fdCreateTime;
								TextView more = (TextView) view.findViewById(R.id.footer_more_textview);
								if(more!=null){
									more.setText(getResources().getString(R.string.jiazaigengduo_loading));
								}
								SpecficQuestionAnswerProtocal ampro = new SpecficQuestionAnswerProtocal();
								final Map<String, String> map = new HashMap<String, String>();
								map.put("type", "1");
								map.put("uuId",data.fdId);
								map.put("fdUserId", ((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid);
								// Pages backwards by asking for rows older than the oldest one
								// loaded so far. refreshAddload sends an empty value here instead.
								map.put("fdUpdateTime",((SpecificQuestionAnswerModel) specificQuestionAnswerList.get(specificQuestionAnswerList.size()-1)).fdCreateTime);
								final NetTask task = new NetTask(ampro,map) {
									
									@Override
									protected void onResponse(NetTask arg0, Object dataParam) {
										listadta = (ArrayList) dataParam;
											// A null response leaves the footer visible, and a
											// page shorter than 10 rows hides it.
											if(listadta!=null&&listadta.size()<10){
												layout1.setVisibility(View.INVISIBLE);
											}else{
												layout1.setVisibility(View.VISIBLE);
											}
											 List list = new ArrayList<>();
											// The whole list is re-read from the table instead of
											// the response being appended, so the shown rows are
											// whatever the table now holds for this question.
											ArrayList listmy1 = sqa.queryAll(CacheManager.getInstance().getReadableDatabase(), "uuId=?", new String[]{MyAnswerDetail.this.data.fdId}, "fdCreateTime desc");
											specificQuestionAnswerList.clear();
											specificQuestionAnswerList.addAll(listmy1);
										String moreCreateDate = ((SpecificQuestionAnswerModel) listmy1.get(listmy1.size()-1)).fdCreateTime;
										if(fdCreateDate.equals(moreCreateDate)){
												showToast("没有更多消息", Toast.LENGTH_SHORT);
										}
										 if (specificQuestionAnswerList != null && specificQuestionAnswerList.size() > 0) {
											refreshUI();
										}
									}
								};
								sendTask(task, false);
						}else if(sqaModel!=null){//点击事件
								// Only the user's own non-anonymous replies open the delete popup.
								// The user's anonymous replies and everyone else's replies start a
								// reply to that author.
								if(!sqaModel.fdIsOpen.equals("1")&&sqaModel.fdUserId.equals(((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid)){//自己删除回复内容
									showWindow(view,sqaModel.fdId);
								}else{
									// The prefix becomes both the input hint and the start of the
									// content, for example "回复给匿名:  " for an anonymous author.
									StringBuffer strBuffer = new StringBuffer("回复给");
									if(sqaModel.fdIsOpen.equals("1")){
										strBuffer.append("匿名");
									}else{
										strBuffer.append(sqaModel.fdCreator);
									}
									inputWords.setHint(strBuffer.toString());
									editeHint=strBuffer.toString()+":  ";
									 
									replyUuid=sqaModel.fdUserId;
									inputWords.requestFocus();
									PatriarchReplyModel prModelTemp = new PatriarchReplyModel();
									prModelTemp.uuId=data.fdId;
									prModelTemp.fdIsOpen = isRealNameBtn.isChecked()?"0":"1";
									// Only the prefix is stored here. The send button appends the
									// typed text to a copy of this model.
									prModelTemp.content= strBuffer.toString()+":  ";
									prModelTemp.fdUserId=((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid;
									prModelTemp.fdReciverUser = sqaModel.fdUserId;
									// Clearing first keeps at most one target in the queue, so the
									// send button's get(0) always sees the most recent tap.
									taskSyncQueue.clear();
									taskSyncQueue.add(prModelTemp);
									// Set so that a later cancel, successful send or layout change
									// clears this target.
									flag =true;
									showWindowReplay();
								}
						}
					}
					
				}else{
					return;
				}
			}
		});//回复
		

		
		tiwen.setVisibility(View.GONE);
		TextView titlename = (TextView) findViewById(R.id.title_name);
		titlename.setText(getResources().getString(R.string.zhuanjia_xiangqing));
		TextView time = (TextView) findViewById(R.id.timeintent);
		TextView contentdetail = (TextView) findViewById(R.id.contentdetail);
		babypic = (ImageView) findViewById(R.id.mybabyph);
		
		//获取头像
		setUserIconFromSDCard(data.fdUserId);
		
		TextView babyname = (TextView) findViewById(R.id.babyname);
		babyname.setText(data.fdCreator);
		ParamsBean pa=new ParamsBean();		
		pa.query(CacheManager.getInstance().getGlobalReadableDatabase(), data.fdType);
		// The category label is found by looking up fdType in the global database and mapping the
		// resulting id and name through CacheManagerApp.
		leibie.setText(CacheManagerApp.getParamValue(pa.fdUuId, pa.fdName));
		contenttitle.setText(data.fdTitle);
		time.setText(formatDate(data.fdCreateTime));
		contentdetail.setText(data.fdContent);
		
		if(data!=null){
			String count = data.fdAnswerCount;
			if(count!=null && count.equals("") ){
				
			}
		}
		// This uses the server's count on first display. refreshUI later recomputes visibility
		// from the loaded list.
		if(data.fdAnswerCount.equals("0")){
			no_data_layout.setVisibility(View.VISIBLE);   //暂无数据图标显示
		}else{
			no_data_layout.setVisibility(View.GONE);
		}
	}

	//提问者头像
	public void setUserIconFromSDCard(String fdUserId){
		// Builds the path as the cache directory plus the user id plus "_icon.jpg". The same
		// layout is used by getView and by the network re-read.
		String str = CacheManager.getInstance().getAbsoluteKbmcPath(false);
		str=str+fdUserId+"_icon.jpg";
		
		Bitmap bitmap = BitmapFactory.decodeFile(str) ;
		
		if(bitmap!=null){
			babypic.setImageBitmap(Utils.toRoundCorner(bitmap, 360));
		}else{
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.expert_answer_default_icon);
			if(bm!=null){
				babypic.setImageBitmap(Utils.toRoundCorner(bm, 360));
			}
			// Called only on a cache miss. Its completion re-reads the file and replaces the
			// default icon if a download arrived.
			getUserIconFromNetByUserId(fdUserId);
		}
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" and passes the Date to Utils.getFormatTimeStr. A string in any
	 * other shape logs the exception and returns "".
	 */
	public String formatDate(String unformatDate) {
		String t = "";
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sf.parse(unformatDate);
			t = Utils.getFormatTimeStr(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return t;
	}

	@Override
	public void fillData() {

	}

	/**
	 * Holds the pending reply target, a model whose content is only the addressing prefix. Item
	 * clicks keep it at one entry.
	 */
	private List<PatriarchReplyModel> taskSyncQueue;
	@Override
	public void loadData(Intent arg0) {
		taskSyncQueue = new ArrayList<PatriarchReplyModel>();
		// Shows cached replies at once and requests the newest page.
		refreshAddload();
	}

	@Override
	public void refreshUI(Object arg0) {
		
	}

	@Override
	public void refreshUI() {
		// An empty list shows the no-data layout, overriding the count-based choice made in
		// ensureUI.
		if(specificQuestionAnswerList!=null&&specificQuestionAnswerList.size()>0){
			no_data_layout.setVisibility(View.GONE);
		}else{
			no_data_layout.setVisibility(View.VISIBLE);
		}
		// The adapter reads specificQuestionAnswerList directly, so every mutation of that list
		// has to be followed by this call.
		adpater.notifyDataSetChanged();    //在主问题数据有放生变化时 需要通知UI 刷新界面数据
	}
	

	/**
	 * Holds no data of its own. Its count and rows come straight from specificQuestionAnswerList.
	 */
	class TheQusetionAnswersAdapter extends BaseAdapter{
		ViewHolder holder;
		public TheQusetionAnswersAdapter(Context context) {
			
		}
		

		@Override
		public int getCount() {
			return specificQuestionAnswerList==null?0:specificQuestionAnswerList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index rather than the model, so callers that need the model read
			// specificQuestionAnswerList themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// When the last row's position is above 10, that row is drawn as the footer_more
			// layout instead of a reply, and layout1 points to it. With 12 replies, position 11
			// becomes the footer.
			if(position>10 && position == getCount()-1){
						layout1 = (LinearLayout) LayoutInflater.from(MyAnswerDetail.this).inflate(R.layout.footer_more, null);
						if(specificQuestionAnswerList!=null&&specificQuestionAnswerList.size()!=0 ){
							layout1.setVisibility(View.VISIBLE);
						}else{
							layout1.setVisibility(View.INVISIBLE);
						}
						return layout1;
			}else{
							// A recycled view is reused only if its id is R.id.authline. Any other
							// view, such as the footer, is replaced by a freshly inflated item.
							if(convertView !=null && convertView.getId() == R.id.authline){
								holder= (ViewHolder) convertView.getTag();
							}else{
							convertView = LayoutInflater.from(MyAnswerDetail.this).inflate(R.layout.expert_answer_dajiahuida_list_item, null);
							holder = new ViewHolder();
							holder.zhuangjiapic = (ImageView) convertView.findViewById(R.id.zhuanjiapic);
							holder.answer = (TextView) convertView.findViewById(R.id.contentzhuanjia);
							holder.hufutime = (TextView) convertView.findViewById(R.id.hufutime);
							holder.zhuanjia_name=(TextView) convertView.findViewById(R.id.zhuanjia_name);
							holder.expert_flag = (ImageView) convertView.findViewById(R.id.zhuanjia_flag);
							holder.expert_answer_item_layout=(RelativeLayout) convertView.findViewById(R.id.expert_answer_item_layout);
							convertView.setTag(holder);
					}
					// Visibility is reset on every bind because recycled views may carry state
					// from another row.
					holder.answer.setVisibility(View.VISIBLE);
					holder.hufutime.setVisibility(View.VISIBLE);
					holder.zhuangjiapic.setVisibility(View.VISIBLE);
					SpecificQuestionAnswerModel sqaModel=null;
					// A position outside the list returns the view without binding it.
					if(position>=0&&position<specificQuestionAnswerList.size()){
						sqaModel =(SpecificQuestionAnswerModel) specificQuestionAnswerList.get(position);
					}else{ 
						return convertView;
					}
					if(sqaModel!=null){
						holder.answer.setVisibility(View.VISIBLE);
						holder.hufutime.setVisibility(View.VISIBLE);
						holder.zhuangjiapic.setVisibility(View.VISIBLE);
						holder.answer.setText(sqaModel.fdContent);
						holder.hufutime.setText(formatDate(sqaModel.fdCreateTime));
						Bitmap btm = cacheImages.get(sqaModel.fdUserId);
						if (btm == null) {
							Bitmap bm = BitmapFactory.decodeResource(getResources(),
									R.drawable.expert_answer_default_icon);
							if(bm!=null){
								holder.zhuangjiapic.setImageBitmap(Utils.toRoundCorner(bm, 360));
							}else{
								holder.zhuangjiapic.setImageBitmap(BitmapFactory.decodeResource(getResources(),
										R.drawable.expert_answer_default_icon));
							}
							// Only users returned by getUserIcon are found here. A blank
							// headImages falls back to the default icon, and otherwise that path
							// is decoded as a file.
							UserInfomation user =(UserInfomation) usermap.get(sqaModel.fdUserId);
							if(user !=null){
								if(StringUtils.isBlank(user.headImages)){
									holder.zhuangjiapic.setImageResource(R.drawable.expert_answer_default_icon);
								}else{
									String headImages=user.headImages;
									Bitmap usrimg = BitmapFactory.decodeFile(headImages);
									holder.zhuangjiapic.setImageBitmap(usrimg);
								}
							}
							// The expert badge is updated only on this cache-miss branch.
							if(sqaModel.fdIsExpert.equals("1")){//专家标志
								holder.expert_flag.setVisibility(View.VISIBLE);
							}else{
								holder.expert_flag.setVisibility(View.GONE);
							}
							if(sqaModel.fdIsOpen.equals("1")){//匿名时不显示名字和图标
								holder.zhuanjia_name.setText("匿名");
								holder.zhuangjiapic.setImageResource(R.drawable.expert_answer_anonymity);
							}else{//处理自己是好友名字显示
								// The user's own non-anonymous reply is labeled "我", gets a
								// highlighted background and shows the user's own head image from
								// CacheManagerApp's path.
								if(sqaModel.fdUserId.equals(((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid)){
									holder.zhuanjia_name.setText("我");
									holder.expert_answer_item_layout.setBackgroundResource(R.drawable.expert_answer_specific_question_aswers_bg);
									
									String imgPath = CacheManagerApp.FILE_PATH + CacheManagerApp.HEAD_IMAGE_NAME;
									Bitmap bitmap = Utils.getImageFromSD(imgPath);
									if(bitmap!=null){
										holder.zhuangjiapic.setImageBitmap(Utils.toRoundCorner(bitmap, 360));
									}else{
										Bitmap m = BitmapFactory.decodeResource(getResources(),
												R.drawable.expert_answer_default_icon);
										if(bm!=null){
											holder.zhuangjiapic.setImageBitmap(Utils.toRoundCorner(m, 360));
										}
									}
									
								}else{
									// The background is reset explicitly so a recycled row does
									// not keep the own-reply highlight.
									holder.expert_answer_item_layout.setBackgroundColor(Color.TRANSPARENT);
									holder.zhuanjia_name.setText(sqaModel.fdCreator);
								}
							}
						}else{
							//设置四个圆角
							holder.zhuangjiapic.setImageBitmap(Utils.toRoundCorner(btm, 360));
						}
						// Runs after the branch above, so the file-cached icon or the default icon
						// replaces whatever avatar was set there.
						String str = CacheManager.getInstance().getAbsoluteKbmcPath(false);
						str=str+sqaModel.fdUserId+"_icon.jpg";
						
						
						Bitmap usrimgs = BitmapFactory.decodeFile(str);
						if(usrimgs!=null){
							holder.zhuangjiapic.setImageBitmap(Utils.toRoundCorner(usrimgs, 360));
						}else{
							holder.zhuangjiapic.setImageResource(R.drawable.expert_answer_default_icon);
						}
						// Applied last so an anonymous reply always shows the anonymity icon, even
						// when a cached file exists.
						if(sqaModel.fdIsOpen.equals("1")){//匿名时不显示名字和图标
							holder.zhuanjia_name.setText("匿名");
							holder.zhuangjiapic.setImageResource(R.drawable.expert_answer_anonymity);
						}
					}
					return convertView;
			}
		}
	}
	/**
	 * Caches the row's child views so a recycled row is rebound without calling findViewById
	 * again.
	 */
	public static class ViewHolder{
		public TextView zhuanjia_name;
		public ImageView zhuangjiapic;
		public TextView  answer;
		public TextView  hufutime;
		public ImageView expert_flag;
		public RelativeLayout expert_answer_item_layout;
	}
	
	/**
	 * Resets the hint, reply target, prefix and queue only while flag is true, so a stray message
	 * leaves an active target alone.
	 */
	class UIHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg !=null ){
				switch ( msg.what ){
				case MyAnswerDetail.INPUT_WINDDOW_HIDEN :
					if(flag){
						inputWords.setHint(getResources().getString(R.string.replay_hint_str).toString());
						replyUuid="";
						editeHint="";
						taskSyncQueue.clear();
						flag = false;
					}
					break;
				}
			}
		}
	}
	
	/**
	 * The popup and its listeners are built once and reused. Each call stores the reply id on the
	 * delete button's tag, so deletion uses the most recent tap.
	 */
	private void showWindow(View parent,final String uuid) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			view = layoutInflater.inflate(R.layout.group_list, null);

			popupWindow = new PopupWindow(view,
			                       ViewGroup.LayoutParams.MATCH_PARENT,
			                       ViewGroup.LayoutParams.MATCH_PARENT);
			Button delete = (Button)view.findViewById(R.id.my_reply_delete);
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteReply((String) v.getTag());
					popupWindow.dismiss();
					
				}
			});
			Button cancel = (Button)view.findViewById(R.id.my_reply_cancel);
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
		// Both popups fill the screen and are anchored at the bottom of R.id.content.
		popupWindow.showAtLocation((View) findViewById(R.id.content), Gravity.BOTTOM, 0, 0);
	}
	
	//回复窗口
	private void showWindowReplay() {
		if (popupWindowReply == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			viewReply = layoutInflater.inflate(R.layout.popup_replay, null);

			popupWindowReply = new PopupWindow(viewReply,
			                       ViewGroup.LayoutParams.MATCH_PARENT,
			                       ViewGroup.LayoutParams.MATCH_PARENT);
			Button reply = (Button)viewReply.findViewById(R.id.my_reply_btn);
			reply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindowReply.dismiss();
					openSoftInput();
				}
			});
			Button cancel = (Button)viewReply.findViewById(R.id.my_reply_cancel_btn);
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(handler!=null){
						// The message is handled on a later pass of the main looper, after this
						// click returns, so flag is already true when the handler checks it.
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
		popupWindowReply.showAtLocation((View) findViewById(R.id.content), Gravity.BOTTOM, 0, 0);
	}
	
	public void openSoftInput(){
		InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	@Override
	public void onBackPressed() {
		if(inputWords !=null){
			// Only the hint is restored here, and the queued target stays in place until the
			// activity closes.
			inputWords.setHint(getResources().getString(R.string.replay_hint_str).toString());
		}
		super.onBackPressed();
	}


	@Override
	protected void onResume() {
		IntentFilter filterLcb = new IntentFilter("com.talrotec.tikids.layoutchangded.action");
		registerReceiver(lcb, filterLcb);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		try {
			// unregisterReceiver throws if lcb is not registered. That case is logged and the
			// activity is finished.
			unregisterReceiver(lcb);
		} catch (Exception e) {
			Log.d(TAG, "Exception ", e);
			finish();
		}
		super.onPause();
	}

	@Override
	public void onLayoutChangedLiastener(String message) {
		// Every layout-change broadcast posts the clear message, which takes effect only while
		// flag is set.
		if(handler != null){
			handler.sendEmptyMessage(INPUT_WINDDOW_HIDEN);
		}
		
	}
	
	public void deleteReply(String uuid) {
		PatriarchDeleteReply pdr = new PatriarchDeleteReply();
		pdr.fdUserId = ((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid;
		pdr.uuId=uuid;
		// Gives up with a toast only when both the general network check and the Wi-Fi check fail.
		if (!Utils.isHasNetworkInfo(this) && !Utils.checkWifi(this)) {
			Toast.makeText(this, getResources().getString(R.string.refresh_no_net_alert), Toast.LENGTH_SHORT).show();
			return;
		}
		
		PatriarchDeleteReplyProtocal tiwenpro=new PatriarchDeleteReplyProtocal();
		final NetTask paramTask = new NetTask(tiwenpro,pdr) {
			@Override
			protected void onResponse(NetTask task, Object data) {
				
			}
			
			@Override
			protected void onResopnseFinished(int respCode, Object packObj) {
				super.onResopnseFinished(respCode, packObj);
				// A response code of 1 counts as success, and any other code shows a failure
				// toast.
				if ( respCode == 1){
					refreshAddload();
					listViewAllAnswers.setSelection(0);
					//添加后自定义dialog
					final View inflate1 = View.inflate(MyAnswerDetail.this, R.layout.custom_dialog, null);
										TextView tv_msg1=(TextView) inflate1.findViewById(R.id.tv_alertdialog_text);
										tv_msg1.setText(R.string.delete_reply_response);
										Button queding1 = (Button) inflate1.findViewById(R.id.btn_ok);
										queding1.setBackgroundResource(R.drawable.btn_long);
										queding1.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View arg0) {
												refreshAddload();
												listViewAllAnswers.setSelection(0);
											}
										});
										Button queding2= (Button) inflate1.findViewById(R.id.btn_cancel);
										queding2.setVisibility(View.GONE);
						//删除本地数据
					sqa.deleteByWhereClause(CacheManager.getInstance().getWritableDatabase(), "_id=?", new String[]{uuid});
						List list = new ArrayList<>();
					list = sqa.queryAll(CacheManager.getInstance().getReadableDatabase(), "uuId=?", new String[]{data.fdId}, "fdCreateTime desc");
					// The list is replaced only when rows remain for this question.
					if(list!=null&&list.size()>0){
						question_replay.setVisibility(View.VISIBLE);
						
						specificQuestionAnswerList.clear();
						specificQuestionAnswerList.addAll(list);
						refreshUI();
					}
				}
				else{
					Toast.makeText(MyAnswerDetail.this.getApplicationContext(), "删除失败！", Toast.LENGTH_SHORT).show();
				}
				
			}
		};
		sendTask(paramTask, false);	
	}
	
	public void sendReply(final PatriarchReplyModel prModel) {
		if (!Utils.isHasNetworkInfo(this) && !Utils.checkWifi(this)) {
			Toast.makeText(this, getResources().getString(R.string.refresh_no_net_alert), Toast.LENGTH_SHORT).show();
			return;
		}
		// The anonymity flag is taken from the toggle at send time, overriding whatever the queued
		// or new model carried.
		prModel.fdIsOpen = isRealNameBtn.isChecked()?"0":"1";
		
		PatriarchReplyProtocal tiwenpro=new PatriarchReplyProtocal();
		final NetTask paramTask = new NetTask(tiwenpro,prModel) {
			@Override
			protected void onResponse(NetTask task, Object data) {
				
			}
			@Override
			protected void onResopnseFinished(int respCode, Object packObj) {
				super.onResopnseFinished(respCode, packObj);
				if ( respCode == 1){
					// On success the keyboard is toggled, the reply target is cleared, the list is
					// reloaded from the top and a confirmation dialog is shown. Pressing OK
					// repeats the clear and the reload.
					openSoftInput();
					if(MyAnswerDetail.this.handler!=null){
						MyAnswerDetail.this.handler.sendEmptyMessage(INPUT_WINDDOW_HIDEN);
						flag = true;
						
						refreshAddload();
						listViewAllAnswers.setSelection(0);
					}
					//添加后自定义dialog
					final AlertDialog dlg1 = new AlertDialog.Builder(MyAnswerDetail.this).create();
					dlg1.setCancelable(false);
					dlg1.show();
					Window window1 = dlg1.getWindow();
					final View inflate1 = View.inflate(MyAnswerDetail.this, R.layout.custom_dialog, null);
					window1.setContentView(inflate1);
					TextView tv_msg1=(TextView) inflate1.findViewById(R.id.tv_alertdialog_text);
					tv_msg1.setText(R.string.dia);
					Button queding1 = (Button) inflate1.findViewById(R.id.btn_ok);
					queding1.setBackgroundResource(R.drawable.btn_long);
					queding1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							dlg1.dismiss();
							openSoftInput();
							if(MyAnswerDetail.this.handler!=null){
								MyAnswerDetail.this.handler.sendEmptyMessage(INPUT_WINDDOW_HIDEN);
								flag = true;
								
								refreshAddload();
								listViewAllAnswers.setSelection(0);
							}
						}
					});
					Button queding2= (Button) inflate1.findViewById(R.id.btn_cancel);
					queding2.setVisibility(View.GONE);
					
					// The input is emptied only on success, so failed sends keep the typed text.
					inputWords.setText("");
				}
			}
			
		};
		sendTask(paramTask, false);	
	}



	/**
	 * Works in two phases: cached rows are shown immediately, then the newest page is requested
	 * and the table is re-read when it arrives.
	 */
	private void refreshAddload() {
		ArrayList list = sqa.queryAll(CacheManager.getInstance().getReadableDatabase(), "uuId=?", new String[]{data.fdId}, "fdCreateTime desc");
		if(list!=null&&list.size()>0){
			question_replay.setVisibility(View.VISIBLE);
			specificQuestionAnswerList.clear();
			specificQuestionAnswerList.addAll(list);
			refreshUI();
		}
		SpecficQuestionAnswerProtocal ampro = new SpecficQuestionAnswerProtocal();
		final Map<String, String> map = new HashMap<String, String>();
		map.put("type", "1");
		map.put("uuId",data.fdId);
		// An empty fdUpdateTime asks for the newest page. Load-more sends the oldest loaded time
		// instead.
		map.put("fdUpdateTime","");
		map.put("fdUserId", ((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid);
		final NetTask paramTask = new NetTask(ampro,map) {
			@Override
			protected void onResponse(NetTask task, Object paraData) {
				// A null response leaves the cached list on screen.
				if(paraData!=null){
					question_replay.setVisibility(View.VISIBLE);
					ArrayList list = sqa.queryAll(CacheManager.getInstance().getReadableDatabase(), "uuId=?", new String[]{MyAnswerDetail.this.data.fdId}, "fdCreateTime desc");
					specificQuestionAnswerList.clear();
					specificQuestionAnswerList.addAll(list);
					if (specificQuestionAnswerList != null && specificQuestionAnswerList.size() > 0) {
						refreshUI();
						// Avatars are fetched only after a non-empty response, and their arrival
						// calls refreshUI again.
						getUserIcon();
					}
				}else{
					return;
				}
			}
			
			@Override
			protected void onResopnseFinished(int respCode, Object obj) {
				// Runs whether the request succeeded or not, so the pull-to-refresh spinner always
				// stops.
				listViewAllAnswers.onRefreshComplete();
				adpater.notifyDataSetChanged();
			}
			
		};
		sendTask(paramTask, false);
	}
	
	//获取用户头像
	public void getUserIcon() {
		if (specificQuestionAnswerList != null && specificQuestionAnswerList.size() > 0) {
			final ArrayList userList=new ArrayList<>();
			for(int i=0;i<specificQuestionAnswerList.size();i++){
				SpecificQuestionAnswerModel smodel = (SpecificQuestionAnswerModel) specificQuestionAnswerList.get(i);
				HashMap map=new HashMap<>();
				map.put("uuid", smodel.fdUserId);//用户头像
				// The same headImageDate constant is sent for every user.
				map.put("headImageDate", "2009-01-01");//头像差异
				userList.add(map);
			}
			AttentionTongYiPro typro=new AttentionTongYiPro();
			NetTask task1=new NetTask(typro,userList) {
				
				@Override
				protected void onResponse(NetTask arg0, Object data) {
					answerUserList=(ArrayList) data;
					for(int i=0;i<answerUserList.size();i++){
						UserInfomation user =(UserInfomation) answerUserList.get(i);
						// Later records with the same uuids overwrite earlier ones in usermap.
						usermap.put(user.uuids, user);
					}
					refreshUI();
				}
				
				
			};
			sendTask(task1, false);
		}
	}
	//从网络获取提问者头像后重新显示
	public void getUserIconFromNetByUserId(String fdUserId) {
		// Sends a single-entry request in the same shape getUserIcon uses. The response body is
		// ignored, and only the completion callback acts.
		final ArrayList userList=new ArrayList<>();
			HashMap map=new HashMap<>();
			map.put("uuid", fdUserId);//用户头像
			map.put("headImageDate", "2009-01-01");//头像差异
			userList.add(map);
		AttentionTongYiPro typro=new AttentionTongYiPro();
		NetTask task1=new NetTask(typro,userList) {
			
			@Override
			protected void onResponse(NetTask arg0, Object data) {
				
			}

			@Override
			protected void onResopnseFinished(int respCode, Object packObj) {
				// Re-reads the file after the fetch finishes, so a downloaded icon replaces the
				// default; no second fetch.
				Bitmap bitmap = BitmapFactory.decodeFile(CacheManager.getInstance().getAbsoluteKbmcPath(false) + MyAnswerDetail.this.data.fdUserId + "_icon.jpg");
				if (bitmap != null) babypic.setImageBitmap(Utils.toRoundCorner(bitmap, 360));
			}
			
			
		};
		sendTask(task1, false);
	}
}
