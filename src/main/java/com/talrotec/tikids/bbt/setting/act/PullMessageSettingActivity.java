/*
 * Shows five push-notification toggles and keeps each user's on/off pattern both on the server and
 * in the "3iKids" preferences under the user's uuid. Keys "0" to "4" in map fix each button's
 * position in a comma-separated pattern such as "1,0,1,1,0,". Turning a toggle sends the whole
 * pattern through PushOnOffProtocal. On success the returned pattern is cached; on failure the
 * changed button is put back. currentButton and zhuangtai carry the changed button and its earlier
 * state from the click to the response handlers.
 */
package com.talrotec.tikids.bbt.setting.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.setting.pro.PushOnOffProtocal;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.util.HashMap;
import java.util.Map;

/***
 * 推送消息类型
 * 
 */
public class PullMessageSettingActivity extends AppAbstractActivity implements CompoundButton.OnCheckedChangeListener {
	private ToggleButton pull_mes_school_info_btn;
	private ToggleButton pull_mes_go_out_come_in_btn;
	private ToggleButton pull_mes_today_general_situation_btn;
	private ToggleButton pull_mes_splendid_moments_btn;
	private ToggleButton pull_mes_interactive_space;
	private TextView title_name;
	private ImageView refresh_image; 
	private HashMap map;
	private SharedPreferences sharedPreferences;  
	CompoundButton currentButton=null;
	boolean zhuangtai;
	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.pull_message_setting);
		pull_mes_school_info_btn = (ToggleButton) findViewById(R.id.pull_mes_school_info_btn);
		pull_mes_go_out_come_in_btn = (ToggleButton) findViewById(R.id.pull_mes_go_out_come_in_btn);
		pull_mes_today_general_situation_btn = (ToggleButton) findViewById(R.id.pull_mes_today_general_situation_btn);
		pull_mes_splendid_moments_btn = (ToggleButton) findViewById(R.id.pull_mes_splendid_moments_btn);
		pull_mes_interactive_space = (ToggleButton) findViewById(R.id.pull_mes_interactive_space_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.pull_message_title));
		refresh_image = (ImageView) findViewById(R.id.refresh_image);
		refresh_image.setVisibility(View.GONE); 
		// The string keys set button order: index i of both the stored and the sent pattern
		// belongs to the button under key i.
		map = new HashMap();
		map.put("0", pull_mes_school_info_btn);
		map.put("1", pull_mes_go_out_come_in_btn);
		map.put("2", pull_mes_today_general_situation_btn);
		map.put("3", pull_mes_splendid_moments_btn);
		map.put("4", pull_mes_interactive_space);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restoring states runs before the listeners are attached, so on the first resume it sends
		// no requests.
		initToggleButton();
		pull_mes_school_info_btn.setOnCheckedChangeListener(this);
		pull_mes_go_out_come_in_btn.setOnCheckedChangeListener(this);
		pull_mes_today_general_situation_btn.setOnCheckedChangeListener(this);
		pull_mes_splendid_moments_btn.setOnCheckedChangeListener(this);
		pull_mes_interactive_space.setOnCheckedChangeListener(this);
	}

	private void initToggleButton() {
		sharedPreferences = getSharedPreferences("3iKids", Context.MODE_PRIVATE);
		// Reads the pattern cached for this user's uuid; an empty value leaves every toggle as the
		// layout set it.
		String canSend = sharedPreferences.getString(((MyInfoBean) CacheManager.getInstance().getUserBean()).uuid, "");
		if (!canSend.equals("")) {
			String[] sendType = canSend.split(",");
			// For example, "1,0,1" turns buttons 0 and 2 on and button 1 off, leaving 3 and 4
			// unchanged. Values other than "1" or "0" are skipped, and positions past the fifth
			// are ignored.
			for (int i = 0; i < sendType.length; i++) {
				if (sendType[i].equals("1")) {
					if (i < map.size()) {
						((ToggleButton) map.get(i + "")).setChecked(true);
					}
				} else if (sendType[i].equals("0")){
					if(i < map.size()) {
						((ToggleButton) map.get(i + "")).setChecked(false);
					}
				}
			}
		}
	}

	/**
	 * 提交推送开关状态
	 * @param b true 时提交各开关状态；false 时不发送请求
	 */
	private void readOrWritePushState(boolean b){
		if (!Utils.isHasNetworkInfo(this) && !Utils.checkWifi(this)) {
			showToast(getResources().getString(R.string.not_net), 0);
		}else{
		PushOnOffProtocal pushOnOffProtocal = new PushOnOffProtocal();
		HashMap dataMap = new HashMap();
		String fdUserId = ((MyInfoBean) CacheManager.getInstance().getUserBean()).uuid;
		dataMap.put("fdUserId", fdUserId);
		// The changed button and its earlier state go into the request map so they can be read
		// back from the protocol result when the call fails.
		if(currentButton!=null) {
			dataMap.put("currentButton",currentButton);
			dataMap.put("zhuangtai",zhuangtai);
		}
		if (b) {
			StringBuffer sb = new StringBuffer();
			// Writes one digit per button in key order, each followed by a comma; with buttons 0,
			// 2 and 3 on this gives "1,0,1,1,0,".
			for (int i = 0; i < map.size(); i++) {
				if (i < map.size()) {
					if (((ToggleButton) map.get(i + "")).isChecked()) {
						sb.append("1");
					} else {
						sb.append("0");
					}
					sb.append(",");
				}
			}
			dataMap.put("fdIsPushArr", sb.toString());
		} else {
			dataMap.put("fdType", "0");
		}
		if (b) {
			NetTask netTask = new NetTask(pushOnOffProtocal, dataMap) {
				@Override
				protected void onResponse(NetTask task, Object jsonData) {
						// On success the server's pattern replaces the cached one, and
						// currentButton is cleared so no later revert touches this button.
						String fdIsPush = (String) jsonData;
						currentButton = null;
						SharedPreferences sharedPreferences = getSharedPreferences("3iKids", Context.MODE_PRIVATE);
						SharedPreferences.Editor mEdit = sharedPreferences.edit();
						mEdit.putString("" + ((MyInfoBean) CacheManager.getInstance().getUserBean()).uuid, fdIsPush);
						mEdit.commit();
						if (b) {
							showToast(getResources().getString(R.string.pull_mes_set_alert_save), 0);
						}
				}
				@Override
 				protected void onResopnseFinished(int respCode,Object packObj) {
					super.onResopnseFinished(respCode, packObj);
					// Any code other than 1 reverts the button to the saved state. Its listener is
					// removed while setChecked runs so the revert does not start another request;
					// the listener is then put back and the drawable set to match.
					if (respCode != 1) {
						Map mapMessage=pushOnOffProtocal.getResult();
						if(mapMessage==null){
						}else {
							currentButton = (CompoundButton)mapMessage.get("currentButton");
							zhuangtai=(Boolean)mapMessage.get("zhuangtai");
							if (currentButton!=null){
								currentButton.setOnCheckedChangeListener(null);
								currentButton.setChecked(zhuangtai);
								currentButton.setOnCheckedChangeListener(PullMessageSettingActivity.this);
								currentButton.setButtonDrawable(zhuangtai? R.drawable.on : R.drawable.off);
							}
							currentButton = null;
						}
						showToast(getResources().getString(R.string.pull_mes_set_alert_unsave),0);
					}
				}
			};
			sendTask(netTask, false);
		}
		}
	}
	@Override
	public void refreshUI() {}

	@Override
	public void refreshUI(Object obj) {
	}

	@Override
	public void loadData(Intent intent) {
		// Called with false, so loading only checks the network and sends no request.
		readOrWritePushState(false);
	}

	@Override
	public void fillData() {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.pull_mes_interactive_space_btn:
			case R.id.pull_mes_expert_on_line_btn:
			case R.id.pull_mes_go_out_come_in_btn:
			case R.id.pull_mes_splendid_moments_btn:
			case R.id.pull_mes_school_info_btn:
			case R.id.pull_mes_today_general_situation_btn:
				buttonView.setChecked(isChecked);
				currentButton =buttonView;
				// zhuangtai keeps the opposite of the new state, which is the state to restore if
				// saving fails.
				if(isChecked){
					zhuangtai=false;
				} else{
					zhuangtai=true;
				}
				buttonView.setButtonDrawable(isChecked ? R.drawable.on : R.drawable.off);
				// In test mode the toggle and its drawable change on screen, but nothing is sent
				// or cached.
				if (getSharedPreferences("3iKids", Context.MODE_PRIVATE).getBoolean("istest",false)) {
					showToast(getResources().getString(R.string.test_tishi), 0);
				} else {
					readOrWritePushState(true);
				}
				break;
			}
		}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		// Every back-key event is consumed. The screen finishes only on the first key-down, so
		// repeats and the key-up do nothing further.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				finish();
			}
			flag = true;
		}
		if (!flag) {
			return super.dispatchKeyEvent(event);
		}
		return flag;
	}
}
