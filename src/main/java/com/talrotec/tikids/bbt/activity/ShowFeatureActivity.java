/*
 * Shows a static feature layout; a tap anywhere on it opens ExperienceActivity and closes this
 * screen, and the data and refresh hooks are left empty because nothing is loaded.
 */
package com.talrotec.tikids.bbt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrotec.tikids.bbt.login.act.ExperienceActivity;
import com.talrotec.tikids.unicom.R;

/**
 * The app's features, shown from the login screen's "experience" button; a tap on them leads to
 * the trial sign-up.
 */
public class ShowFeatureActivity extends AppAbstractActivity {

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.show_feature);
		((TextView) findViewById(R.id.title_name)).setText(getString(R.string.show_feature_str));
		findViewById(R.id.show_feature_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ShowFeatureActivity.this, ExperienceActivity.class));
				// Finishing here means Back from the trial sign-up skips this page.
				finish();
			}
		});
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
