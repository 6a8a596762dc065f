package com.talrotec.tikids.bbt.setting.act;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.unicom.R;

/**
 * The policy text, opened from the About screen, under the label the manifest gives it.
 */
public class PolicyActivity extends AppAbstractActivity {

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.policy);
		((TextView) findViewById(R.id.title_name)).setText(getTitle());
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
}
