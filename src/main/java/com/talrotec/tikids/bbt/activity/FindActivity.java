/*
 * Shows the discovery screen, where each of four entries opens another activity. Three entries
 * carry red-dot badges drawn from alert rows in a local database. A row's fdType picks the badge
 * (9 expert, 10 brand resources, 11 rearing), and the badge shows only when fdCount is above zero.
 * Tapping a badged entry deletes its row, hides the badge and re-reads the table. If no rows
 * remain, it broadcasts visible_alert with visible false for module find.
 */
package com.talrotec.tikids.bbt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.expertquestion.act.Expertmain;
import com.talrotec.tikids.bbt.login.bean.RedSpotAlertBean;
import com.talrotec.tikids.unicom.R;

import java.util.List;

public class FindActivity extends AppAbstractActivity {

	TextView text_brand_resources_mes;
	TextView text_rearing_mes;
	TextView text_expert_mes;
	RelativeLayout software_layout;
	RelativeLayout software_layout_two;
	RelativeLayout expert_layout;
	RelativeLayout wo_layout;
	TextView title_name;

	/**
	 * Lives only between onResume and onPause, so it reacts only while this screen is in front. A
	 * broadcast with visible false, or for another module, changes nothing here.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unboxing here expects every visible_alert intent to carry a Boolean extra named
			// visible.
			boolean visible = (Boolean) intent.getExtras().get("visible");
			String module = (String) intent.getExtras().get("module");

			if (module != null && !module.equals("")) {

				if (visible) {
					if (module.equals("find")) {
						showRedSpotAlert();
					}
				}
			}
		}
	};

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.find);

		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.find_title));
		text_brand_resources_mes = (TextView) findViewById(R.id.text_brand_resources_mes);
		text_rearing_mes = (TextView) findViewById(R.id.text_rearing_mes);
		text_expert_mes = (TextView) findViewById(R.id.text_expert_mes);
		software_layout = (RelativeLayout) findViewById(R.id.software_layout);
		software_layout_two = (RelativeLayout) findViewById(R.id.software_layout_two);
		expert_layout = (RelativeLayout) findViewById(R.id.expert_layout);
		wo_layout = (RelativeLayout) findViewById(R.id.wo_layout);
		LayoutInflater.from(this).inflate(R.layout.find, null);
		software_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindActivity.this, BrandActivity.class);
				intent.putExtra("type", "0");
				FindActivity.this.startActivity(intent);
				// The id string matches fdType 10 in showRedSpotAlert, so the row deleted is the
				// one that drives the brand badge.
				updateRedSpotAlert(text_brand_resources_mes, "10");
			}
		});
		software_layout_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindActivity.this, ParentingTalentsActivity.class);
				intent.putExtra("type", "0");
				FindActivity.this.startActivity(intent);
				updateRedSpotAlert(text_rearing_mes, "11");
			}
		});

		expert_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindActivity.this, Expertmain.class);
				FindActivity.this.startActivity(intent);
				// Id 9 is the expert row, the same value showRedSpotAlert checks for
				// text_expert_mes.
				updateRedSpotAlert(text_expert_mes, "9");
			}
		});

		wo_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This entry has no badge or alert row, so nothing is cleared. FindSubActivity
				// reads type 1 as the wo page.
				Intent intent = new Intent(FindActivity.this, FindSubActivity.class);
				intent.putExtra("type", "1");
				FindActivity.this.startActivity(intent);

			}
		});

	}

	@Override
	public void fillData() {
	}

	@Override
	public void loadData(Intent intent) {
		showRedSpotAlert();
	}

	@Override
	public void refreshUI() {
	}

	@Override
	public void refreshUI(Object result) {
	}

	/**
	 * Deletes the row by id, then hides the badge directly. This is needed because
	 * showRedSpotAlert only ever makes badges visible and never hides them.
	 */
	private void updateRedSpotAlert(TextView textView, String id) {
		new RedSpotAlertBean().deleteById(CacheManager.getInstance().getWritableDatabase(), id);
		textView.setVisibility(View.INVISIBLE);
		// 如果没有红点提醒，就把底部栏的红点去掉
		List list = showRedSpotAlert();
		// The list holds every remaining row, not only types 9 to 11. Any leftover row of another
		// type therefore keeps the bottom-bar dot.
		if (list == null || list.size() == 0) {
			Intent itent = new Intent("visible_alert");
			itent.putExtra("visible", false);
			itent.putExtra("module", "find");

			this.sendBroadcast(itent);
		}

	}

	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The filter uses the same action that updateRedSpotAlert sends. That broadcast has
		// visible false, so the receiver ignores it.
		IntentFilter filter = new IntentFilter("visible_alert");
		this.registerReceiver(receiver, filter);
		super.onResume();
	}

	/**
	 * Returns all rows as read, for updateRedSpotAlert to count. For example, a row with fdType 11
	 * and fdCount 2 makes the rearing badge visible, while a count of 0 leaves it as it was.
	 */
	private List showRedSpotAlert() {
		RedSpotAlertBean bean = new RedSpotAlertBean();
		List<RedSpotAlertBean> redsportAlerts = bean.queryAll(CacheManager.getInstance().getReadableDatabase());
		if (redsportAlerts != null && redsportAlerts.size() > 0) {
			for (int i = 0; i < redsportAlerts.size(); i++) {
				RedSpotAlertBean alertBean = redsportAlerts.get(i);
				int id = alertBean.fdType;

				switch (id) {
					case 9:
						if (alertBean.fdCount > 0) {
							text_expert_mes.setVisibility(View.VISIBLE);
						}
						break;
					case 10:
						if (alertBean.fdCount > 0) {
							text_brand_resources_mes.setVisibility(View.VISIBLE);
						}
						break;
					case 11:
						if (alertBean.fdCount > 0) {
							text_rearing_mes.setVisibility(View.VISIBLE);
						}
						break;

				}

			}
		}

		return redsportAlerts;

	}
}
