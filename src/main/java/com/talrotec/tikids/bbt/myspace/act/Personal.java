/*
 * Shows the list of private-letter conversations, one row per PersonModel record in the local
 * database, and opens a conversation when a row is tapped. After each protocol response the code
 * rereads the database rather than reading the response object: the PersonModel table goes into
 * list, and the user table goes into usermap. onResume calls addLoad when list is empty and
 * refreshAddload otherwise. Both fetch the conversation list and then send one batch request for
 * the users behind type "0" rows. getView draws type "0" rows from usermap, and other rows from
 * the row's own nickname and an asynchronously loaded picture.
 */
package com.talrotec.tikids.bbt.myspace.act;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.activity.AbstractActivity;
import com.framework.network.NetTask;
import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.CacheManager;
import com.framework.utils.IImageCallBack;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.PullToRefreshListView;
import com.talrotec.tikids.bbt.login.bean.UserInfomation;
import com.talrotec.tikids.bbt.myspace.bean.PersonModel;
import com.talrotec.tikids.bbt.myspace.protocal.AttentionTongYiPro;
import com.talrotec.tikids.bbt.myspace.protocal.PersonZuProtocal;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人隐私室
 */
public class Personal extends AbstractActivity implements AdapterView.OnItemClickListener {
	/**
	 * Pull-to-refresh list. Its pull gesture calls refreshAddload, and the positions it reports to
	 * onItemClick are one higher than the list index.
	 */
	private PullToRefreshListView listView;
	private BaseAdapter adapter;
	/**
	 * PersonModel rows backing the adapter. They are cleared and refilled in place, never
	 * replaced, because the adapter reads this same field.
	 */
	private List list = new ArrayList();
	private List listdata = new ArrayList();
	/**
	 * User records keyed by uuids, rebuilt after each batch user request. Only rows whose type is
	 * "0" read it, and such a row gets no name or picture set while its user is missing from the
	 * map.
	 */
	HashMap usermap = new HashMap();
	
	/**
	 * Pictures for rows whose type is not "0", keyed by row _id. The soft references can be
	 * cleared by the system, in which case getView finds null and starts the load again.
	 */
	private Map<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();
	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.personal);
		listView = (PullToRefreshListView) findViewById(R.id.personlistView);
		listView.setDivider(getResources().getDrawable(R.drawable.xuxian)); 
		Button tiwen = (Button)findViewById(R.id.title_btn_right);
		tiwen.setBackgroundResource(R.drawable.btn_letf);
		// Labels longer than 10 characters are cut to 7 plus "...", so a 12-character label is
		// shown as 10 characters.
		String string = getResources().getString(R.string.fasixin);
		if(string.length()>10){
			string = string.substring(0, 7)+"...";
		}
		tiwen.setText(string);
		
		findViewById(R.id.refresh_image).setVisibility(View.GONE);
		tiwen.setVisibility(View.VISIBLE);
		tiwen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Starts ChooseSend and finishes this activity.
					Intent intent = new Intent(Personal.this, ChooseSend.class);
					startActivity(intent);
					finish();
			}
		});
		TextView titlename = (TextView)findViewById(R.id.title_name);
		titlename.setText(getResources().getString(R.string.jiazhangsiliao));
		adapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row layout is inflated on every call and convertView is ignored, so the
				// holder set as the tag is never reused.
				LinearLayout layout = (LinearLayout) LayoutInflater.from(Personal.this).inflate(R.layout.personal_list, null);
				ViewHolder holder = new ViewHolder();
				holder.nameandtimes=(TextView)layout.findViewById(R.id.nameaddtimes);
				holder.content=(TextView)layout.findViewById(R.id.percontent);
				holder.time=(TextView)layout.findViewById(R.id.persontime);
				holder.img = (ImageView) layout.findViewById(R.id.personpic);
				layout.setTag(holder);
				PersonModel data = (PersonModel)list.get(position);
				/* 家长发送消息的内容 */
				 String fdContent = data.lastLetterContent;
				 if(StringUtils.isNotBlank(fdContent)){
					 // Only the first four characters of the last letter are shown, so "abcdefg"
					 // becomes "abcd..."; a blank value is set unchanged.
					 holder.content.setText(fdContent.length() > 4 ? fdContent.substring(0, 4) + "..." : fdContent);
				 }else{
					 holder.content.setText(fdContent);
				 }
				 /* 家长发送消息的时间 */
				 holder.time.setText(data.lastLetterTime);
				 // Rows of type "0" take their name and picture from usermap, which is filled only
				 // after the batch user request answers.
				 if(data.type.equals("0")){
					 UserInfomation user = (UserInfomation) usermap.get(data.userId);
					 if(user != null){
						if(StringUtils.isBlank(user.headImages)){
							 holder.img.setImageResource(R.drawable.quesheng);
							} else {
								String headImages = user.headImages;
								 // headImages is used as a local file path and decoded on every
								 // getView call for the row.
								 Bitmap usrimg = BitmapFactory.decodeFile(headImages);
								 holder.img.setImageBitmap(usrimg);
							 }
							 holder.nameandtimes.setText(user.nickNames);
					 }
				 }else{
					 /* 设置家长的昵称 */
					 if(StringUtils.isNotBlank(data.nickname)){
						 holder.nameandtimes.setText(data.nickname);
					 }else{
						 holder.nameandtimes.setText(getResources().getString(R.string.weizhi));
					 }
					 // The picture view is tagged with the row _id so the load callback can find
					 // it with findViewWithTag. If that view is no longer in the list, only the
					 // cache is updated.
					 holder.img.setTag(data._id);
					 /* 设置家长的头像 */
					 SoftReference<Bitmap> sfbit = cacheImages.get(data._id);
					 Bitmap btm = null;
					 if(sfbit!=null){
						 btm=sfbit.get();
					 }
					 if(btm==null){
						 // The placeholder is shown while loading. The cache is written only in
						 // the callback, so a row redrawn before the load ends starts another
						 // load.
						 holder.img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.quesheng));
					 AsyncGetSimpleCacheImageTask atImg = new AsyncGetSimpleCacheImageTask(data._id,new IImageCallBack() {
						@Override
						public void imageLoaded(String imageUrl, Bitmap bitmap) {
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(bitmap);
							}
							cacheImages.put(imageUrl, new SoftReference<Bitmap>(bitmap));
						}
					});
					atImg.setImagePathToGlobal();
	                atImg.execute(data.imagePath);
					 }else{
						 holder.img.setImageBitmap(btm);
					 }
				 }
				 return layout;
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
				// A null list is reported as zero rows.
				return list == null ? 0 : list.size();
			}
		};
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
	public void loadData(Intent startIntent) {
		// Fills the list from the local PersonModel table only, with no network request.
		ArrayList arrayList = new PersonModel().queryAll(CacheManager.getInstance().getWritableDatabase());
		list.clear();
		list.addAll(arrayList);
		refreshUI();
	}

	@Override
	public void refreshUI() {
		adapter.notifyDataSetChanged();
	}
	@Override
	public void refreshUI(Object obj) {
	}
	class ViewHolder {
		TextView nameandtimes;
		TextView content;
		TextView time;
		ImageView img;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The list index is the clicked position minus one, so position 1 opens list entry 0.
		PersonModel data = (PersonModel)list.get(position-1);
		Intent intent = new Intent();
		/** 如果点击的是园长则进入特殊处理的详情页面 */
		if(data.userId.equals(CacheManagerApp.PRESIDENT_ID)){
		    intent.setClass(Personal.this, ToYuanZhang.class);
		}else{
			intent.setClass(Personal.this, PersonalDetail.class);
		}
		// PersonalDetail reads groupId and userId back from these extras.
		intent.putExtra("groupId", data.fdUuId);
		intent.putExtra("userId", data.userId);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		   // Only refreshAddload's tasks override onResopnseFinished to end the pull-to-refresh
		   // indicator; addLoad's do not.
		   if (list == null || list.size() == 0) {
				addLoad();
			}else{
				refreshAddload();
			}
		super.onResume();
	}
	private void addLoad() {
		PersonZuProtocal tzpro = new PersonZuProtocal();
		final HashMap map = new HashMap();
		map.put("reqPageNo", 0);
		map.put("reqPageCount", 0);
		NetTask task = new NetTask(tzpro, map) {
			@Override
			protected void onResponse(NetTask netTask, Object data) {
				// A null response leaves list and usermap untouched and sends no user request.
				if(data!=null){
					ArrayList data1 = new PersonModel().queryAll(CacheManager.getInstance().getWritableDatabase());
					list.clear();
					list.addAll(data1);
					refreshUI();
					/** 批量获取用户信息 */
					final UserInfomation userinfo = new UserInfomation();
					ArrayList userList = new ArrayList();
					// Only type 0 rows need user records. Each request entry carries the user's
					// stored headImageDate, or a fixed default date when none is stored.
					ArrayList arrayList = new PersonModel().queryAll(CacheManager.getInstance().getWritableDatabase(),"type = 0",null);
					for(int i=0 ;i < arrayList.size();i++){
						PersonModel atten = (PersonModel) arrayList.get(i);
						HashMap map = new HashMap();
						// sqlEscapeString quotes the userId so it can be placed directly in the
						// selection string.
						userinfo.query(CacheManager.getInstance().getWritableDatabase(),"uuids = " + DatabaseUtils.sqlEscapeString(String.valueOf(atten.userId)));
						map.put("uuid", atten.userId);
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
							// usermap is rebuilt from every stored user, not just the users named
							// in the request.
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
		};
		sendTask(task, false);
	}
	@Override
	public void handleResopnseFinished(int protocolId, Object obj) {
		// Ends the pull-to-refresh indicator and redraws the list.
		listView.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Same two-step load as addLoad, except that both tasks also end the pull-to-refresh indicator
	 * and redraw when their response finishes.
	 */
	private void refreshAddload() {
		PersonZuProtocal tzpro = new PersonZuProtocal();
		final HashMap map = new HashMap();
		map.put("reqPageNo", 0);
		map.put("reqPageCount", 0);
		NetTask task = new NetTask(tzpro, map) {
			@Override
			protected void onResopnseFinished(int respCode, Object obj) {
				listView.onRefreshComplete();
				adapter.notifyDataSetChanged();
			}
			@Override
			protected void onResponse(NetTask netTask, Object data) {
				if(data!=null){
					ArrayList data1 = new PersonModel().queryAll(CacheManager.getInstance().getWritableDatabase());
					list.clear();
					list.addAll(data1);
					refreshUI();
					/** 批量获取用户信息 */
					final UserInfomation userinfo = new UserInfomation();
					ArrayList userList = new ArrayList();
					ArrayList arrayList = new PersonModel().queryAll(CacheManager.getInstance().getWritableDatabase(),"type = 0",null);
					for(int i=0 ;i < arrayList.size();i++){
						PersonModel atten = (PersonModel) arrayList.get(i);
						HashMap map = new HashMap();
						userinfo.query(CacheManager.getInstance().getWritableDatabase(),"uuids = " + DatabaseUtils.sqlEscapeString(String.valueOf(atten.userId)));
						map.put("uuid", atten.userId);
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
						protected void onResopnseFinished(int respCode, Object obj) {
							listView.onRefreshComplete();
							adapter.notifyDataSetChanged();
						}
						@Override
						protected void onResponse(NetTask netTask, Object data) {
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
		};
		sendTask(task, false);
	}
}
