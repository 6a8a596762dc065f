/*
 * Composes a private message to one contact. The recipient's uuid and name arrive as intent extras
 * from Attention's picker mode; the pick button reopens Attention as a picker if any contacts are
 * cached. The title-bar button checks that both the message text and the recipient name are filled
 * in, sends the message through SendPersonal, and moves straight on to Personal.
 */
package com.talrotec.tikids.bbt.myspace.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.activity.AbstractActivity;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.myspace.bean.AttentiomModel;
import com.talrotec.tikids.bbt.myspace.protocal.SendPersonal;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseSend extends AbstractActivity implements OnClickListener {
	private TextView name;
	/**
	 * Recipient id, set only from the "chooseuuid" extra.
	 */
	private String uuid;

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.choosesend);
		Button tiwen = (Button) findViewById(R.id.title_btn_right);
		tiwen.setText("");
		tiwen.setVisibility(View.VISIBLE);
		tiwen.setBackgroundResource(R.drawable.fasong);
		findViewById(R.id.refresh_image).setVisibility(View.GONE);

		TextView titlename = (TextView) findViewById(R.id.title_name);
		String string = getResources().getString(R.string.fasixin);
		// Long titles are cut: a 20-character string keeps its first 15 characters plus "...", 18
		// in all.
		if (string.length() > 17) {

			string = string.substring(0, 15) + "...";
		}
		titlename.setText(string);

		Button ima = (Button) findViewById(R.id.imageViewchoose);
		ima.setOnClickListener(this);
		tiwen.setOnClickListener(this);
		name = (TextView) findViewById(R.id.chooseedit);
		Intent intent = getIntent();
		uuid = intent.getStringExtra("chooseuuid");
		String namenikc = intent.getStringExtra("choosename");
		if (StringUtils.isNotBlank(namenikc)) {
			name.setText(namenikc);
		}
		TextView title = (TextView) findViewById(R.id.textView1111);
		String string1 = getResources().getString(R.string.xuanlianxi);
		// Labels over 14 characters keep the first 10 plus "..:", so a 16-character string becomes
		// 13.
		if (string1.length() > 14) {

			string1 = string1.substring(0, 10)
					+ "..:";
		}
		title.setText(string1);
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
		case R.id.imageViewchoose:
			ArrayList lidata = new AttentiomModel().queryAll(CacheManager
					.getInstance().getWritableDatabase());
			// With no cached contacts there is nothing to pick, so a toast is shown instead of
			// opening the list.
			if (lidata == null || lidata.size() <= 0) {
				showToast(getResources().getString(R.string.meihaoyou), 0);
			} else {
				intent.setClass(ChooseSend.this, Attention.class);
				// "sure" set to "1" makes Attention's item tap return the chosen contact here.
				intent.putExtra("sure", "1");
				startActivity(intent);
				// Finishes now, because Attention starts a new ChooseSend with the chosen contact.
				ChooseSend.this.finish();
			}

			break;
		case R.id.title_btn_right:
			EditText content = (EditText) findViewById(R.id.choosefasong);
			if (StringUtils.isNotBlank(content.getText().toString())
					&& StringUtils.isNotBlank(name.getText().toString())) {
				SendPersonal tzpro = new SendPersonal();
				HashMap map = new HashMap();
				map.put("receiverId", uuid);
				map.put("content", content.getText().toString());
				// The message is always flagged as anonymous.
				map.put("isAnonymity", 1);
				NetTask task = new NetTask(tzpro, map) {
					@Override
					protected void onResponse(NetTask task, Object data) {
					}
				};
				// The response handler is empty, so the screen moves to Personal without waiting
				// for the send result.
				sendTask(task, false);
				intent.setClass(ChooseSend.this, Personal.class);
				startActivity(intent);
				finish();
			} else {
				// The message text is checked first, so if both fields are blank only the
				// message-text warning appears.
				if (StringUtils.isBlank(content.getText().toString())) {
					showToast(getResources().getString(
							R.string.situation_message_edit),
							Toast.LENGTH_SHORT);
				} else if (StringUtils.isBlank(name.getText().toString())) {
					showToast(getResources().getString(R.string.xuanlianxiren),
							Toast.LENGTH_SHORT);
				}
			}
			break;
		default:
			break;
		}

	}
}
