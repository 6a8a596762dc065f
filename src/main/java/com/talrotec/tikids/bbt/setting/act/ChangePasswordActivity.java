/*
 * Changes the account password after checking the typed current password against the one cached in
 * the "3iKids" preferences. In test mode the title-bar button only clears the fields; otherwise it
 * runs modifyPwdEvent. That method checks, in order, the network, empty fields, the current
 * password and the confirmation, and shows a dialog at the first failure. Only when all checks
 * pass is a ModifyPsaawordProtocal request sent with the encrypted old and new passwords. Its
 * return code picks the message, and success caches the encrypted new password and closes the
 * screen.
 */
package com.talrotec.tikids.bbt.setting.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.network.NetTask;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.myspace.setting.protocal.ModifyPsaawordProtocal;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.dialog.CustomDialog;
import com.talrotec.tikids.unicom.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置：修改密码
 */
public class ChangePasswordActivity extends AppAbstractActivity {
	/** 当前密码 */
	private EditText setting_pwd_current_edit;
	/** 新密码 */
	private EditText setting_pwd_new_edit;
	/** 确认密码 */
	private EditText setting_pwd_affirm_edit;
	private ImageView refresh_image;
	private TextView title_name;
	private Button title_btn_right;
	private MyInfoBean myInfoBean;

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.change_password);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.change_pwd_title));

		refresh_image = (ImageView) findViewById(R.id.refresh_image);
		refresh_image.setVisibility(View.GONE);

		setting_pwd_current_edit = (EditText) findViewById(R.id.setting_pwd_current_edit);
		setting_pwd_current_edit.requestFocus();
		setting_pwd_new_edit = (EditText) findViewById(R.id.setting_pwd_new_edit);
		setting_pwd_affirm_edit = (EditText) findViewById(R.id.setting_pwd_affirm_edit);
		title_btn_right = (Button) findViewById(R.id.title_btn_right);
		title_btn_right.setBackgroundColor(Color.TRANSPARENT);
		title_btn_right.setVisibility(View.VISIBLE);
		title_btn_right.setText(getResources().getString(R.string.change_pwd_submit_btn));
		title_btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// In test mode ("istest" true) no request is sent; the three fields are emptied
				// and a notice is shown.
				if (getSharedPreferences("3iKids", Context.MODE_PRIVATE).getBoolean("istest", false)) {
					showToast(getResources().getString(R.string.test_tishi), 0);
					setting_pwd_current_edit.setText("");
					setting_pwd_new_edit.setText("");
					setting_pwd_affirm_edit.setText("");
				} else {
					modifyPwdEvent();
				}
			}
		});

		/* 延迟切换软键盘 */
		final Timer timer = new Timer();
		// After 100 ms the soft keyboard is toggled from the timer's thread; cancelling inside run
		// stops the timer after this single run.
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
	}

	/**
	 * 提交改密码
	 */
	private void modifyPwdEvent() {
		// The no-network message appears only when both checks fail; either one passing lets the
		// change proceed.
		if (!Utils.isHasNetworkInfo(this) && !Utils.checkWifi(this)) {
			showToast(getResources().getString(R.string.not_net), 0);
		} else {
			String oldPwd = setting_pwd_current_edit.getText().toString().trim();
			String newPwd = setting_pwd_new_edit.getText().toString().trim();
			String affirmPwd = setting_pwd_affirm_edit.getText().toString().trim();
			// Values are trimmed first, so a field holding only spaces counts as empty.
			if (!oldPwd.equals("") && !newPwd.equals("") && !affirmPwd.equals("")) {
				String oldps = getSharedPreferences("3iKids", Context.MODE_PRIVATE).getString("password", "");
				String newPwdtmps;
				// The cached value is compared as plain text when its length is 1 to 29, and
				// against Utils.encryptPassword output otherwise. For example, a 6-character
				// cached value is matched against the typed text directly, while a value of 30 or
				// more characters is matched against the encrypted input.
				if (oldps.length() > 0 && oldps.length() < 30) {
					newPwdtmps = oldPwd;
				} else {
					newPwdtmps = Utils.encryptPassword(oldPwd);
				}
				if (!oldps.equals(newPwdtmps)) {
					CustomDialog.showCustomDialog(this, "", getResources().getString(R.string.zhanghaocuouw), "", getResources()
							.getString(R.string.dialog_ok), "", true, null);
				} else {
					if (newPwd.equals(affirmPwd)) {
						HashMap map = new HashMap();
						String token = CacheManagerApp.LOGIN_TOKEN;
						// newPwdtmp is final because the response callback caches it. It holds the
						// encrypted new password, so after success the stored value is in
						// encrypted form.
						final String  newPwdtmp=Utils.encryptPassword(setting_pwd_new_edit.getText().toString().trim());
						map.put("token", token);
						// The server always receives the encrypted current password, whichever
						// form the local comparison used.
						map.put("password",Utils.encryptPassword(setting_pwd_current_edit.getText().toString().trim()));
						map.put("newpassword", newPwdtmp);
						ModifyPsaawordProtocal modifyPsaawordProtocal = new ModifyPsaawordProtocal();
						NetTask netTask = new NetTask(modifyPsaawordProtocal, map) {
							@Override
							protected void onResponse(NetTask task, Object jsonData) {
								// The protocol hands back an Integer return code. 1 is success;
								// 900002 shows the same message as a local current-password
								// mismatch; 900001 and 999999 show the failure message; any other
								// code shows nothing.
								int rtnCode = (Integer) jsonData;
								if (rtnCode == 1) {
									showToast(getResources().getString(R.string.xiugaichenggogn), 0);
									/** 缓存最新的密码 */
									SharedPreferences sharedPreferences = getSharedPreferences("3iKids", Context.MODE_PRIVATE);
									SharedPreferences.Editor mEdit = sharedPreferences.edit();
									mEdit.putString("password", newPwdtmp);
									// Success also clears test mode and resets "flag" to 0 along
									// with storing the new password.
									mEdit.putBoolean("istest", false);
									mEdit.putInt("flag", 0);
									mEdit.commit();
									finish();
								} else if (rtnCode == 900001) {
									CustomDialog.showCustomDialog(ChangePasswordActivity.this, "", getResources().getString(R.string.xiugaishibai), "", getResources().getString(R.string.dialog_ok), "", true, null);
								} else if (rtnCode == 900002) {
									CustomDialog.showCustomDialog(ChangePasswordActivity.this, "", getResources().getString(R.string.zhanghaocuouw), "", getResources().getString(R.string.dialog_ok), "", true, null);
								} else if (rtnCode == 999999) {
									CustomDialog.showCustomDialog(ChangePasswordActivity.this, "", getResources().getString(R.string.xiugaishibai), "", getResources().getString(R.string.dialog_ok), "", true, null);
								}
							}
						};
						sendTask(netTask, true);
					} else {
						CustomDialog.showCustomDialog(this, "", getResources().getString(R.string.buyizhi), "", getResources().getString(R.string.dialog_ok), "", true, null);
					}
				}
			} else {
				CustomDialog.showCustomDialog(this, "", getResources().getString(R.string.situation_message_edit), "", getResources().getString(R.string.dialog_ok), "", true, null);
			}
		}
	}

	@Override
	public void refreshUI() {
	}

	@Override
	public void refreshUI(Object obj) {
	}

	@Override
	public void loadData(Intent intent) {
	}

	@Override
	public void fillData() {
	}
}
