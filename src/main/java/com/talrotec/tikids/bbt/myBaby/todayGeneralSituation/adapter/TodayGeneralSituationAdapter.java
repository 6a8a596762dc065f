/*
 * Builds one list row per day: a date label plus, for each nested situation entry, a line of
 * content and time, an optional teacher note shown as text or as a tappable voice clip, and a
 * blank spacer. A tapped clip is downloaded through the shared VoicePlaySdk and played, with a
 * frame animation running on the clip's icon while it plays. The date label compares the day's
 * date with today and yesterday as they were formatted when the adapter was created.
 */
package com.talrotec.tikids.bbt.myBaby.todayGeneralSituation.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotec.tikids.bbt.myBaby.todayGeneralSituation.bean.TodayGeneralSituationBean;
import com.talrotec.tikids.unicom.R;
import com.melvitix.voice.sdk.IPlayBackCallback;
import com.melvitix.voice.sdk.VoicePlaySdk;
import com.melvitix.voice.sdk.download.IDownloadCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TodayGeneralSituationAdapter extends BaseAdapter{
	
	/**
	 * One LayoutParams instance with margins 5, 10, 5, 5 is shared by every content line, text
	 * note and spacer the adapter adds.
	 */
	LayoutParams lp;
	private List typeList=new ArrayList();
	private Activity activity;
	/**
	 * Both dates are fixed at construction in yyyy-MM-dd form, so the labels follow the day the
	 * adapter was built, not the day a row is drawn.
	 */
	private String todyDate;
	private String yesterdayDate;
	/**
	 * These view fields are overwritten on each getView call and always point at the row most
	 * recently built.
	 */
	WebView today_content;
	TextView text_date;
	LinearLayout item_layout_bg;
	LinearLayout message_group_layout;
	RelativeLayout	voice_play_layout;
	VoicePlaySdk voicePlaySdk;
	TextView		voice_time;
	int height = 0;
	/**
	 * Maps a bean's _id, which is its date, to the row last inflated for it.
	 */
	HashMap	map = new HashMap();
	
	public TodayGeneralSituationAdapter(List typeList, Activity ac, VoicePlaySdk voicePlaySdk){
		super();
		this.typeList = typeList;
		this.activity = ac;

		Calendar c = Calendar.getInstance(); 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		todyDate = sdf.format(c.getTime());
		// Subtracting one day through Calendar rolls over month and year boundaries; the first of
		// a month yields the last day of the previous month.
		c.add(Calendar.DAY_OF_MONTH, -1);
		yesterdayDate = sdf.format(c.getTime());
		this.voicePlaySdk = voicePlaySdk;
		lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, 
			      LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 10, 5, 5);
		
	}

	public int getCount() {
		return typeList==null?0:typeList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the _id of the day whose clip is playing, and is reset to an empty string when
	 * playback ends.
	 */
	private String cacheVoiceKey = "";
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(typeList!=null&&typeList.size()>0){
			final TodayGeneralSituationBean todayGeneralSituationBean = (TodayGeneralSituationBean)typeList.get(position);
			View view = (View)map.get(todayGeneralSituationBean._id);
				// A fresh row is inflated on every call, whatever convertView is, so
				// message_group_layout starts empty and the views appended below never pile up
				// from an earlier call.
				convertView = LayoutInflater.from(activity).inflate(R.layout.today_general_situation_list_item, null);
				map.put(todayGeneralSituationBean._id, convertView);
			
			voice_play_layout = (RelativeLayout)convertView.findViewById(R.id.voice_play_layout);
			text_date = (TextView)convertView.findViewById(R.id.text_date);
			today_content = (WebView)convertView.findViewById(R.id.today_content);
			message_group_layout = (LinearLayout)convertView.findViewById(R.id.message_group_layout);
			voice_time = (TextView)convertView.findViewById(R.id.voice_time);
			// Colour 0 is fully transparent, so the row background shows through the WebView.
			today_content.setBackgroundColor(0);
			today_content.getSettings().setDefaultTextEncodingName("utf-8"); 
			today_content.getSettings().setAllowFileAccess(true);
			today_content.setVerticalScrollBarEnabled(false);
			today_content.setHorizontalScrollBarEnabled(false);
			item_layout_bg = (LinearLayout)convertView.findViewById(R.id.item_layout_bg);
			final String date = todayGeneralSituationBean.currentDate;
			if(todayGeneralSituationBean.situations!=null&&todayGeneralSituationBean.situations.size()>0){
				ArrayList<TodayGeneralSituationBean> lists = todayGeneralSituationBean.situations;
				
				String tMsg;
				String	lTime;
				String	lcontent;
				String	mCon;
				String	time;
				for (int j = 0; j < lists.size(); j++) {
					tMsg = lists.get(j).teacherMessage;
			        lTime = lists.get(j).currentTime;
			        lcontent = lists.get(j).content;
			        mCon = "";
			        // A null or empty content or time adds nothing; content "Lunch" with time
			        // "12:00" gives the line "Lunch  Time:  12:00".
			        if(lcontent == null || "".equals(lcontent)){
			        }else{
			        	mCon = lcontent;
			        }
			        time = "";
			        if(lTime == null || "".equals(lTime)){
			        }else{
			        	time = "  Time:  " + lTime;
			        }
			        TextView tv_Content= new TextView(activity);
			        tv_Content.setText(mCon + time);
			        tv_Content.setLayoutParams(lp);
					message_group_layout.addView(tv_Content);
					if(tMsg == null || "".equals(tMsg)){
					}else{
						
						String tag = ".amr";
						final String path ;
						final String second ;
						// A note without ".amr" is plain text and is shown in parentheses after a
						// fixed label.
						if(!tMsg.contains(tag)){
							TextView tv_tMsg = new TextView(activity);
							tv_tMsg.setText("(教师留言:" + tMsg + ")");
							tv_tMsg.setLayoutParams(lp);
							message_group_layout.addView(tv_tMsg);
						}else{
							// voice message: the text after ".amr" is the duration, the part before it the file path
							int index = tMsg.indexOf(tag);
							second = tMsg.substring(index + tag.length());
							// For a note "/v/a.amr12", index is 7, so second is "12" and the path
							// is "v/a.amr", running from the second character through the ".amr"
							// suffix.
							String prevPath = tMsg.substring(1,index + tag.length());
							path = prevPath;
				        	
					        LinearLayout  relativeLayout  = new LinearLayout(activity);
					        relativeLayout.setBackgroundResource(R.drawable.voice_bg);
					        LayoutParams rl = new LayoutParams(
					        		 LayoutParams.WRAP_CONTENT, 
							        LayoutParams.WRAP_CONTENT);
					        rl.gravity = Gravity.CENTER_VERTICAL;
					        ImageView imgVoice  = new ImageView(activity);
					        imgVoice.setBackgroundResource(R.drawable.voice_play_3);
					        imgVoice.setLayoutParams(rl);
					        // The fixed id 111 lets the playback callbacks find this icon again
					        // from the clicked layout through v.findViewById.
					        imgVoice.setId(111);
					        relativeLayout.addView(imgVoice);
					        
					        LayoutParams tvrl = new LayoutParams(
					        		LayoutParams.WRAP_CONTENT, 
							        LayoutParams.WRAP_CONTENT);
					        tvrl.gravity = Gravity.RIGHT;
					        TextView tv = new TextView(activity);
					        tv.setText(second+"\'\'");
					        tv.setLayoutParams(tvrl);
					        LayoutParams rlp = new LayoutParams(
					        		LayoutParams.WRAP_CONTENT, 
							        LayoutParams.WRAP_CONTENT);
					        rlp.gravity = Gravity.CENTER_VERTICAL;
					        relativeLayout.setLayoutParams(rlp);
					        relativeLayout.addView(tv);
							message_group_layout.addView(relativeLayout);
							relativeLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(final View v) {
									 // Playback runs in two steps: download first, then, in
									 // downloadEnd, register the callbacks on the shared SDK and
									 // play only if the file exists. Each tap registers its own
									 // callback, replacing the one from any earlier tap.
									 voicePlaySdk.download(path, new IDownloadCallBack() {

										@Override
										public void downloadEnd(String _id, File obj) {
											voicePlaySdk.setPlayBackCallBack(new IPlayBackCallback() {
												
												@Override
												public void playBackEnd() {
													// The background is switched to the animation
													// resource so it can be cast to AnimationDrawable
													// and stopped, and then put back to the static icon.
													v.findViewById(111).setBackgroundResource(R.anim.voice_play_anim);  
													((AnimationDrawable)v.findViewById(111).getBackground()).stop();
													v.findViewById(111).setBackgroundResource(R.drawable.voice_play_3);
													cacheVoiceKey = "";
												}
												
												@Override
												public void playBackBegin() {
													v.findViewById(111).setBackgroundResource(R.anim.voice_play_anim);  
													((AnimationDrawable)v.findViewById(111).getBackground()).start();
													cacheVoiceKey = todayGeneralSituationBean._id;
												}

												@Override
												public void playBacking() {
													
												}
											});
											if(obj.exists()){
												voicePlaySdk.play(obj.getAbsolutePath());
											}
										}
									});
								}
							});
						}
					}


					// An empty TextView with the shared margins serves as the gap after each
					// entry.
					TextView tv_Empty= new TextView(activity);
					tv_Empty.setLayoutParams(lp);
			        message_group_layout.addView(tv_Empty);
				}
			}
			// The label reads today or yesterday when the date matches; any other date is shown as
			// its raw string with the non-today background.
			if(date.equals(todyDate)){
				text_date.setText(activity.getResources().getString(R.string.myBaby_comeIn_goOut_today));
				text_date.setBackgroundResource(R.drawable.title_right_rb_select);
			}else if(date.equals(yesterdayDate)){
				text_date.setText(activity.getResources().getString(R.string.myBaby_comeIn_goOut_yesterday));
				text_date.setBackgroundResource(R.drawable.title_right_rb_select_other);
			}else{
				text_date.setBackgroundResource(R.drawable.title_right_rb_select_other);
				text_date.setText(date);
			}
		}
		return convertView;
	}
	
	  /**
	   * Formats the date as its full weekday name in the default locale, for example "Monday" in
	   * English.
	   */
	  public  String getWeek(Date date){
	        SimpleDateFormat sdf= new SimpleDateFormat("EEEE");
	        String week=sdf.format(date);
	        return week;
	    }

}
