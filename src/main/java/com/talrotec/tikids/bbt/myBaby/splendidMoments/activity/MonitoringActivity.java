package com.talrotec.tikids.bbt.myBaby.splendidMoments.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

/**
 * The school's online camera page, ONLINECAMERAURL from the login reply, shown in a WebView.
 */
public class MonitoringActivity extends AppAbstractActivity {

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.moments_monitoring);
		setTitle(getString(R.string.moment_monitoring));
		findViewById(R.id.title_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webview = (WebView) findViewById(R.id.wv_monitoring);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		// Links of the camera page open in this view, not in a browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(CacheManagerApp.ONLINECAMERAURL);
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
