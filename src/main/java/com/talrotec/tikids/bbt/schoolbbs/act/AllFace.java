package com.talrotec.tikids.bbt.schoolbbs.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.login.bean.User;
import com.talrotec.tikids.bbt.login.protocal.LoginProtocal;
import com.talrotec.tikids.bbt.myspace.act.SendTieList;
import com.talrotec.tikids.bbt.myspace.act.ToBanZhuRen;
import com.talrotec.tikids.bbt.myspace.act.ToYuanZhang;
import com.talrotec.tikids.bbt.schoolbbs.bean.LastTimeModel;
import com.talrotec.tikids.bbt.schoolbbs.protocal.BbsHeadPro;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.ScreenManager;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 互动空间
 */
public class AllFace extends AppAbstractActivity implements View.OnClickListener {

	private RelativeLayout laoshi, yuanzhang;
	private TextView zhitongcount,laoshicount;

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.allfacelist);

		Button sosBtn = (Button) findViewById(R.id.title_btn_left);
		sosBtn.setText(getResources().getString(R.string.wodehuati));
		sosBtn.setVisibility(View.GONE);
		sosBtn.setBackgroundResource(R.drawable.btn_letf);
		Button denglu = (Button) findViewById(R.id.title_btn_right);
		denglu.setVisibility(View.GONE);
		findViewById(R.id.refresh_image).setVisibility(View.GONE);
		denglu.setText(getResources().getString(R.string.refresh));
		denglu.setOnClickListener(this);

		TextView titlename = (TextView) findViewById(R.id.title_name);
		titlename.setText(getResources().getString(R.string.hudongkongjian));

		laoshi = (RelativeLayout) findViewById(R.id.relativeLayoutlaos);
		yuanzhang = (RelativeLayout) findViewById(R.id.relativeLayoutyuanzhang);
		sosBtn.setOnClickListener(this);
		laoshi.setOnClickListener(this);
		yuanzhang.setOnClickListener(this);

		zhitongcount=(TextView)findViewById(R.id.zhitongcount);
		laoshicount=(TextView)findViewById(R.id.laoshicount);
		// 向管理器推送该界面
		ScreenManager.getScreenManager().pushActivity(this);
		
	}

	@Override
	public void fillData() {
		
	}

	@Override
	public void loadData(Intent intent) {
		
	}

	@Override
	public void refreshUI() {
		
	}

	@Override
	public void refreshUI(Object data) {

		
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// 刷新
		case R.id.title_btn_right:
			LastTimeModel last = new LastTimeModel();
			last.queryAll(CacheManager.getInstance().getReadableDatabase());
			BbsHeadPro bbspro = new BbsHeadPro();
			HashMap map = new HashMap();
			ArrayList xiaoyuan = last.queryAll(CacheManager.getInstance()
					.getReadableDatabase(), "type = ?", new String[] { "XIAOYUAN" });
			ArrayList banji = last.queryAll(CacheManager.getInstance()
					.getReadableDatabase(), "type = ?", new String[] { "BANJI" });
			ArrayList sixinzu=last.queryAll(CacheManager.getInstance()
					.getReadableDatabase(), "type = ?", new String[] { "SIXINZU" });
			ArrayList yuanzhang = last.queryAll(CacheManager.getInstance()
					.getReadableDatabase(), "type = ?", new String[] { "YUANZHANG" });
			ArrayList laoshi = last.queryAll(CacheManager.getInstance()
					.getReadableDatabase(), "type = ?", new String[] { "LAOSHI" });
			map.put("lastSchoolTopicTime",  xiaoyuan.size()==0?"":((LastTimeModel)xiaoyuan.get(0)).lasttime);
			map.put("lastClassTopicTime", banji.size()==0?"":((LastTimeModel)banji.get(0)).lasttime);
	         map.put("lastPresidentLetterTime",  yuanzhang.size()==0?"":((LastTimeModel)yuanzhang.get(0)).lasttime);
			map.put("lastTeacherLetterTime", laoshi.size()==0?"":((LastTimeModel)laoshi.get(0)).lasttime);
			map.put("lastLetterGroupTime", sixinzu.size()==0?"":((LastTimeModel)sixinzu.get(0)).lasttime);
			NetTask task = new NetTask(bbspro,map){
				@Override
				protected void onResponse(NetTask netTask, Object data) {
					//返回的数据 ,0没红点，1,有红点
					HashMap datamap=(HashMap)data;
				    String schoolTopicCount=(String)datamap.get("schoolTopicCount");
				    String schoolTopicContent=(String)datamap.get("schoolTopicContent");
				    String classTopicCount=(String)datamap.get("classTopicCount");
				    String classTopicContent=(String)datamap.get("classTopicContent");
				    String presidentLetterCount=(String)datamap.get("presidentLetterCount");
				    String teacherLetterCount=(String)datamap.get("teacherLetterCount");
				    String letterGroupCount=(String)datamap.get("letterGroupCount");
				    if(schoolTopicCount.equals("0")){
				    }
				    if(classTopicCount.equals("0")){
				    	
				    }
				    if(presidentLetterCount.equals("0")){
				    	zhitongcount.setVisibility(View.GONE);
				    }else{
				    	zhitongcount.setVisibility(View.VISIBLE);
				    	zhitongcount.setText(presidentLetterCount);
				    }
				    if(teacherLetterCount.equals("0")){
				    	laoshicount.setVisibility(View.GONE);
				    }else{
				    	laoshicount.setVisibility(View.VISIBLE);
				    	laoshicount.setText(teacherLetterCount);
				    }
				    if(letterGroupCount.equals("0")){}
				}
			};
			sendTask(task,false);
			
			break;
		case R.id.title_btn_left:
			// 我的话题
			intent.setClass(this, SendTieList.class);
			startActivity(intent);
			break;
		case R.id.relativeLayoutlaos:
			// 老师
			this.laoshi.setEnabled(false);
			intent.setClass(this, ToBanZhuRen.class);
			startActivity(intent);

			break;
		case R.id.relativeLayoutyuanzhang:
			// 园长
			this.yuanzhang.setEnabled(false);
			intent.setClass(this, ToYuanZhang.class);
			startActivity(intent);
			break;
		}

	}
	
	@Override
	protected void onResume() {
		
		laoshi.setEnabled(true);
		yuanzhang.setEnabled(true);
		if(StringUtils.isNotBlank(CacheManagerApp.SCHOOLE_ID)){
			LastTimeModel last = new LastTimeModel();
			last.queryAll(CacheManager.getInstance().getReadableDatabase());
			BbsHeadPro bbspro = new BbsHeadPro();
			HashMap map = new HashMap();
			ArrayList xiaoyuan = last.queryAll(CacheManager.getInstance()
					.getReadableDatabase(), "type = ?", new String[] { "XIAOYUAN" });
			ArrayList banji = last.queryAll(CacheManager.getInstance()
					.getReadableDatabase(), "type = ?", new String[] { "BANJI" });
			ArrayList sixinzu=last.queryAll(CacheManager.getInstance()
					.getReadableDatabase(), "type = ?", new String[] { "SIXINZU" });
			ArrayList yuanzhang = last.queryAll(CacheManager.getInstance()
					.getReadableDatabase(), "type = ?", new String[] { "YUANZHANG" });
			ArrayList laoshi = last.queryAll(CacheManager.getInstance()
					.getReadableDatabase(), "type = ?", new String[] { "LAOSHI" });
			map.put("lastSchoolTopicTime",  xiaoyuan.size()==0?"":((LastTimeModel)xiaoyuan.get(0)).lasttime);
			map.put("lastClassTopicTime", banji.size()==0?"":((LastTimeModel)banji.get(0)).lasttime);
	         map.put("lastPresidentLetterTime",  yuanzhang.size()==0?"":((LastTimeModel)yuanzhang.get(0)).lasttime);
			map.put("lastTeacherLetterTime", laoshi.size()==0?"":((LastTimeModel)laoshi.get(0)).lasttime);
			map.put("lastLetterGroupTime", sixinzu.size()==0?"":((LastTimeModel)sixinzu.get(0)).lasttime);
			NetTask task = new NetTask(bbspro,map){
				@Override
				protected void onResponse(NetTask netTask, Object data) {
					//返回的数据 ,0没红点，1,有红点
					HashMap datamap=(HashMap)data;
				    String schoolTopicCount=(String)datamap.get("schoolTopicCount");
				    String schoolTopicContent=(String)datamap.get("schoolTopicContent");
				    String classTopicCount=(String)datamap.get("classTopicCount");
				    String classTopicContent=(String)datamap.get("classTopicContent");
				    String presidentLetterCount=(String)datamap.get("presidentLetterCount");
				    String teacherLetterCount=(String)datamap.get("teacherLetterCount");
				    String letterGroupCount=(String)datamap.get("letterGroupCount");
				    if(schoolTopicCount.equals("0")){
				    }
				    if(classTopicCount.equals("0")){
				    	   
				    }
				    if(presidentLetterCount.equals("0")){
				    	zhitongcount.setVisibility(View.GONE);
				    }else{
				    	zhitongcount.setVisibility(View.VISIBLE);
				    	zhitongcount.setText(presidentLetterCount);
				    }
				    if(teacherLetterCount.equals("0")){
				    	laoshicount.setVisibility(View.GONE);
				    }else{
				    	laoshicount.setVisibility(View.VISIBLE);
				    	laoshicount.setText(teacherLetterCount);
				    }
				    if(letterGroupCount.equals("0")){}
				}
			};
			sendTask(task,false);
		}else{
			LoginProtocal lopro=new LoginProtocal();
			User user=new User();
			user.uuid=CacheManagerApp.UUID;
			user.token=CacheManagerApp.LOGIN_TOKEN;
			NetTask loginTask=new NetTask(lopro,user){
				protected void onResponse(NetTask netTask, Object response) {
					if(((Integer)((HashMap)response).get("rtnCode")).intValue()==1){
						LastTimeModel last = new LastTimeModel();
						last.queryAll(CacheManager.getInstance().getReadableDatabase());
						BbsHeadPro bbspro = new BbsHeadPro();
						HashMap map = new HashMap();
						ArrayList xiaoyuan = last.queryAll(CacheManager.getInstance()
								.getReadableDatabase(), "type = ?", new String[] { "XIAOYUAN" });
						ArrayList banji = last.queryAll(CacheManager.getInstance()
								.getReadableDatabase(), "type = ?", new String[] { "BANJI" });
						ArrayList sixinzu=last.queryAll(CacheManager.getInstance()
								.getReadableDatabase(), "type = ?", new String[] { "SIXINZU" });
						ArrayList yuanzhang = last.queryAll(CacheManager.getInstance()
								.getReadableDatabase(), "type = ?", new String[] { "YUANZHANG" });
						ArrayList laoshi = last.queryAll(CacheManager.getInstance()
								.getReadableDatabase(), "type = ?", new String[] { "LAOSHI" });
						map.put("lastSchoolTopicTime",  xiaoyuan.size()==0?"":((LastTimeModel)xiaoyuan.get(0)).lasttime);
						map.put("lastClassTopicTime", banji.size()==0?"":((LastTimeModel)banji.get(0)).lasttime);
				         map.put("lastPresidentLetterTime",  yuanzhang.size()==0?"":((LastTimeModel)yuanzhang.get(0)).lasttime);
						map.put("lastTeacherLetterTime", laoshi.size()==0?"":((LastTimeModel)laoshi.get(0)).lasttime);
						map.put("lastLetterGroupTime", sixinzu.size()==0?"":((LastTimeModel)sixinzu.get(0)).lasttime);
						NetTask task = new NetTask(bbspro,map){
							@Override
							protected void onResponse(NetTask netTask, Object data) {
								//返回的数据 ,0没红点，1,有红点
								HashMap datamap=(HashMap)data;
							    String schoolTopicCount=(String)datamap.get("schoolTopicCount");
							    String schoolTopicContent=(String)datamap.get("schoolTopicContent");
							    String classTopicCount=(String)datamap.get("classTopicCount");
							    String classTopicContent=(String)datamap.get("classTopicContent");
							    String presidentLetterCount=(String)datamap.get("presidentLetterCount");
							    String teacherLetterCount=(String)datamap.get("teacherLetterCount");
							    String letterGroupCount=(String)datamap.get("letterGroupCount");
							    if(schoolTopicCount.equals("0")){
							    }
							    if(classTopicCount.equals("0")){
							    	
							    }
							    if(presidentLetterCount.equals("0")){
							    	zhitongcount.setVisibility(View.GONE);
							    }else{
							    	zhitongcount.setVisibility(View.VISIBLE);
							    	zhitongcount.setText(presidentLetterCount);
							    }
							    if(teacherLetterCount.equals("0")){
							    	laoshicount.setVisibility(View.GONE);
							    }else{
							    	laoshicount.setVisibility(View.VISIBLE);
							    	laoshicount.setText(teacherLetterCount);
							    }
							    if(letterGroupCount.equals("0")){}
							}
						};
						AllFace.this.sendTask(task,false);
					}
				}
			};
			sendTask(loginTask,false);
		}
		super.onResume();
	}
}
