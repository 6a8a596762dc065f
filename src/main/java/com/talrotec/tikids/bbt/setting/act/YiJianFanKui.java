/*
 * Screen for typing and submitting a feedback message. ensureUI builds the whole screen: it
 * focuses the text box, turns the title bar's right button into a submit button, and opens the
 * soft keyboard 500 ms later. Pressing submit checks for a network connection and then for
 * non-blank text. It then sends translation "Android", the cached user's uuid and the text through
 * a NetTask carrying a YijianPro. A reply with rtnCode 1 shows a dialog that can only be closed
 * with OK, which ends the activity. The other lifecycle hooks do nothing.
 */
package com.talrotec.tikids.bbt.setting.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.setting.pro.YijianPro;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class YiJianFanKui extends AppAbstractActivity {
	
	private EditText content;//意见反馈内容
	
	
	@Override
	public void refreshUI(Object msg) {
		
	}
	
	@Override
	public void ensureUI(Bundle icicle) {
		this.setContentView(R.layout.yijianfankui);
		
		content=(EditText) findViewById(R.id.yijiancontent);
		content.requestFocus();//获得焦点
		findViewById(R.id.refresh_image).setVisibility(View.GONE);
		
		Button tijiao=(Button) findViewById(R.id.title_btn_right);
		tijiao.setBackgroundColor(0);
		tijiao.setVisibility(View.VISIBLE);
		tijiao.setText(getResources().getString(R.string.change_pwd_submit_btn));
		
		TextView titlename =(TextView) findViewById(R.id.title_name);
		titlename.setText(getResources().getString(R.string.yijianfankui));
		
		//提交按钮
		tijiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 网络判断
				if (Utils.isHasNetworkInfo(YiJianFanKui.this) || Utils.checkWifi(YiJianFanKui.this)) {
					// Appending to "" turns the Editable into a String; blank input only shows a
					// toast and sends nothing.
					if(!StringUtils.isNotBlank(""+content.getText())){
						showToast(getResources().getString(R.string.situation_message_edit), Toast.LENGTH_SHORT);
						return;
					}
					YijianPro yijian=new YijianPro();
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("translation", "Android");
					// The cached user bean is cast to MyInfoBean, so this needs a logged-in user
					// of that type in CacheManager.
					map.put("uuid", ((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid);
					map.put("content", content.getText()+"");
					NetTask task = new NetTask(yijian, map) {
						
						@Override
						protected void onResponse(NetTask task, Object result) {
							HashMap<String,Object> hashMap=(HashMap<String,Object>)result;
							// Only rtnCode 1 gives visible feedback; any other code leaves the
							// screen as it is, with no message.
							if((Integer)hashMap.get("rtnCode")==1){
								AlertDialog.Builder builder1 = new AlertDialog.Builder(YiJianFanKui.this);
								   DialogInterface.OnKeyListener keylistener =new DialogInterface.OnKeyListener(){
									      @Override
									      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									    	  // Returning true consumes the first Back press, so
									    	  // together with setCancelable(false) the dialog can
									    	  // only be left through OK.
									    	  if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
									    		  return true;
										      }else{
										    	  return false;
										      }
									      }
								 };
								builder1.setMessage(R.string.diayijian);
								builder1.setOnKeyListener(keylistener).setCancelable(false);
								builder1.setTitle(getResources().getString(R.string.alert_title));
								builder1.setPositiveButton(getResources().getString(R.string.dialog_ok),
										new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Finishing the activity from OK returns the user to the
										// previous screen once the feedback has been accepted.
										finish();
									}
								});
								builder1.create().show();
							}
						}
						
					};
					sendTask(task, false);
				}else{
					Toast.makeText(YiJianFanKui.this,
							getResources().getString(R.string.refresh_no_net_alert),
							Toast.LENGTH_LONG).show();
				}
				
				
			}
		});
		
		//延时弹出输入法键盘
		final Timer timer = new Timer();
        // A one-shot delay of 500 ms gives the layout time to attach before the keyboard is forced
        // open; run executes on the Timer's own thread.
        timer.schedule(new TimerTask() { 
                 @Override
                 public void run() { 
                	 // Cancelling inside the single run ends the Timer thread so it does not stay
                	 // alive after its only task.
                	 timer.cancel();
                	 InputMethodManager inputManager = 
                     (InputMethodManager)YiJianFanKui.this.getSystemService(Context.INPUT_METHOD_SERVICE); 
                     inputManager.toggleSoftInput(0,InputMethodManager.SHOW_FORCED); 
                 } 
          }, 500);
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
}
