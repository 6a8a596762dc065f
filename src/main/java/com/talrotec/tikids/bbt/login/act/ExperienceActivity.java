/*
 * Lets a user try the app with a test account: the phone number is sent to request a code, then
 * number and code are verified, and on success the returned test credentials are saved and a login
 * starts. A Timer ticks every second on a background thread, decrementing the shared counter time
 * and posting message 1 to handler, which updates the resend button on the UI thread and stops the
 * countdown at zero. getAuthCodePro's response restarts the timer, onPause cancels it, and onStart
 * re-enables the button and restores its label.
 */
package com.talrotec.tikids.bbt.login.act;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.network.NetTask;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.login.protocal.GetAuthCodeProtocal;
import com.talrotec.tikids.bbt.login.protocal.VerifyAuthCodeProtocal;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>Title: ExperienceActivity.java</p>
 * <p>Description: 体验号码</p>
 */
public class ExperienceActivity extends AppAbstractActivity {

	/**
	 * Length of the resend countdown, in one-second ticks.
	 */
	public static final int TIME = 60;
	private EditText input_phone_num_edit;
	private EditText input_auth_code_edit;
	private Button get_auth_code;
	private Button affirm_btn;

	private Timer timer;
	private MyTimerTask myTimerTask;
	private TextView title_name;



	@Override
	public void fillData() {

	}

	@Override
	public void loadData(Intent intentParam) {

	}

	@Override
	public void refreshUI()
	{

	}

	@Override
	public void refreshUI(Object data)
	{

	}

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.experience_activity);
		setTitle(getString(R.string.experience_number));
		input_phone_num_edit = (EditText) findViewById(R.id.input_phone_num_edit);
		input_auth_code_edit = (EditText) findViewById(R.id.input_auth_code_edit);
		get_auth_code = (Button) findViewById(R.id.get_auth_code);
		affirm_btn = (Button) findViewById(R.id.affirm_btn);

		get_auth_code.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input shakes the field and shows a short toast instead
				// of calling the server; Toast duration 0 is LENGTH_SHORT.
				if(input_phone_num_edit.getText().toString().trim().equals("")){
					Animation shake = AnimationUtils.loadAnimation(ExperienceActivity.this,
							R.anim.shake);	
					input_phone_num_edit.startAnimation(shake);
					Toast.makeText(ExperienceActivity.this, getString(R.string.input_phone_number), 0).show();
				}else{
					getAuthCodePro();
					}
			}
		});
		affirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mobile = input_phone_num_edit.getText().toString().trim();
				String validate = input_auth_code_edit.getText().toString().trim();
				Animation shake = AnimationUtils.loadAnimation(ExperienceActivity.this, R.anim.shake);
				// Checks run phone first, so an empty phone is reported even when the code is also
				// empty.
				if(mobile.equals("")){
					input_phone_num_edit.startAnimation(shake);
					Toast.makeText(ExperienceActivity.this, getString(R.string.input_phone_number), 0).show();
				}else if(validate.equals("")){
					input_auth_code_edit.startAnimation(shake);
					Toast.makeText(ExperienceActivity.this, getString(R.string.input_auth_code), 0).show();
				}else{
					VerifyAuthCodePro();
				}
			}
		});
	}
	
	@Override
	protected void onStart() {
		get_auth_code.setEnabled(true);
		get_auth_code.setText(this.getString(R.string.get_auth_code));
		
		super.onStart();
	}

	/**
	 * Written by the timer thread and read by the handler on the UI thread; reset to TIME when the
	 * countdown ends or a new code is requested.
	 */
	int time=TIME;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 表示倒计时中
			case 1:
				// Pads single digits so the label keeps two figures, e.g. time 9 shows "( 09 )".
				if(time<10){
				get_auth_code.setText(getString(R.string.get_auth_code_replay_alert)+ "( 0"+time+" )");
				}else{
					get_auth_code.setText(getString(R.string.get_auth_code_replay_alert)+ "( "+time+" )");	
				}
				// 倒计时结束
				if (time < 1) {
					
					// At zero the "( 00 )" label is replaced at once, the button re-enabled, task
					// and timer cancelled, and time set back to 60 for the next request.
					get_auth_code.setEnabled(true);
					myTimerTask.cancel();
					timer.cancel();
					time = TIME;
					get_auth_code.setText(getString(R.string.get_auth_code_replay));
				}
				break;
			
			
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
    protected void onPause() {
    	// Both stay null until the first code response, hence the check; time is left as is and
    	// the next request resets it.
    	if (myTimerTask!=null && timer!=null) {
			myTimerTask.cancel();
			timer.cancel();
		}
        super.onPause();
    }	
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			
			// Decrements before posting, and the task is scheduled with no delay, so the first
			// label shown is 59, not 60.
			time = time - 1;

			// Goes through handler because views may only be touched on the UI thread.
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);

		}
	}
	/**
	 * 获取验证码
	 */
	private void getAuthCodePro(){
		GetAuthCodeProtocal pro=new GetAuthCodeProtocal();
		String mobile = input_phone_num_edit.getText().toString();
		NetTask task=new NetTask(pro,mobile){
			@Override
			protected void onResponse(NetTask netTask, Object data){
				// Cancelling any running countdown first keeps two timers from decrementing time
				// at once.
				if (myTimerTask!=null && timer!=null) {
					myTimerTask.cancel();
					timer.cancel();
				}
				time = TIME;
				timer = new Timer();
				myTimerTask = new MyTimerTask();
				// The countdown restarts on every response, while the button is disabled and the
				// confirmation dialog shown only when the server returns "1".
				timer.schedule(myTimerTask, 0, 1000);
				if(((String)data).equals("1")){
					get_auth_code.setEnabled(false);
					final  AlertDialog dlg1 = new AlertDialog.Builder(ExperienceActivity.this).create(); 
					dlg1.show();
					Window window1 = dlg1.getWindow(); 
					View inflate1 = View.inflate(ExperienceActivity.this, R.layout.custom_dialog, null);
					window1.setContentView(inflate1);
					TextView zhuxiao =(TextView) inflate1.findViewById(R.id.tv_alertdialog_text);
					zhuxiao.setText(getString(R.string.auth_code_sended));
					Button queding1 =(Button) inflate1.findViewById(R.id.btn_ok);
					Button quxiao1 =(Button) inflate1.findViewById(R.id.btn_cancel);
					// Hides the cancel button so the dialog has a single OK that dismisses it.
					quxiao1.setVisibility(View.GONE);
					queding1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dlg1.dismiss();
						}
					});
				}
			}
		};
		sendTask(task,true);
	}	
	/**
	 * 验证验证码
	 */
	private void VerifyAuthCodePro(){
		VerifyAuthCodeProtocal pro=new VerifyAuthCodeProtocal();
		String mobile = input_phone_num_edit.getText().toString();
		String validate=input_auth_code_edit.getText().toString();
		Map<String, String>map=new HashMap<String, String>();
		map.put("mobile", mobile);
		map.put("validate", validate);
		NetTask task=new NetTask(pro, map){
			@Override
			@SuppressWarnings("unchecked")
			protected void onResponse(NetTask netTask, Object data){
				Map<String, Object> map = (Map<String, Object>) data;
				// The response map carries rtnCode plus the test account name and password used
				// below.
				int rtnCode=(Integer) map.get("rtnCode");
				String testname=(String) map.get("testname");
				String testpwd=(String) map.get("testpwd");

				if (rtnCode==1) {
					//存储密码
					SharedPreferences sharedPreferences=getSharedPreferences("3iKids",getApplicationContext().MODE_PRIVATE);
					SharedPreferences.Editor editor=sharedPreferences.edit();
					
					editor.putString("password", testpwd);
					editor.putString("username", testname);
					editor.putBoolean("istest", true);
					editor.commit();
					CacheManagerApp.ISTEST=true;
					boolean manual = true;
					LoginActivity.autoLoginProtocal(manual,ExperienceActivity.this,false);
				}else{
					// 0 and -1 show different error toasts and re-enable the code button; any
					// other code leaves the screen unchanged.
					if (rtnCode==0) {
						Toast.makeText(ExperienceActivity.this, getString(R.string.auth_code_wrong), 0).show();
						get_auth_code.setEnabled(true);
					}else if (rtnCode==-1) {
						Toast.makeText(ExperienceActivity.this, getString(R.string.auth_code_wrong_alert), 0).show();
						get_auth_code.setEnabled(true);
					}
				}
			}
		};
		sendTask(task);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first down event of the back key is consumed: it returns to LoginActivity
		// tagged "from"="experience" and finishes this screen; other keys go to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {

			Intent intent = new Intent(ExperienceActivity.this,LoginActivity.class);
			intent.putExtra("from", "experience");
			startActivity(intent);
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
