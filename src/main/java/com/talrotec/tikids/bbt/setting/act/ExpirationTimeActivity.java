/*
 * Shows the service start and end dates held in CacheManagerApp static fields, writing them into
 * the two text views found in ensureUI when loadData runs.
 */
package com.talrotec.tikids.bbt.setting.act;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

/**
 * 设置：服务有效期
 */
public class ExpirationTimeActivity extends AppAbstractActivity {
	private TextView begin_time_text;
	private TextView end_time_text;
	private TextView title_name;

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.expiration_time);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.expiration_time));
		begin_time_text = (TextView) findViewById(R.id.begin_time_text);
		end_time_text = (TextView) findViewById(R.id.end_time_text);
	}

	@Override
	public void fillData() {
	}

	@Override
	public void loadData(Intent intent) {
		// A null date leaves the text view with whatever text the layout set.
		if (CacheManagerApp.ACTION_DATE != null) {
			begin_time_text.setText(CacheManagerApp.ACTION_DATE);
		}

		if (CacheManagerApp.END_DATE != null) {
			end_time_text.setText(CacheManagerApp.END_DATE);
		}
	}

	@Override
	public void refreshUI() {
	}

	@Override
	public void refreshUI(Object obj) {
	}
}
