package com.talrotec.tikids.bbt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

/**
 * 育儿达人: the parenting tips page, whose address (YUER_URL) comes with the login reply.
 */
public class ParentingTalentsActivity extends AppAbstractActivity {
	WebView webview;

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.find_sub);
		webview = (WebView) findViewById(R.id.webview);
		((TextView) findViewById(R.id.title_name)).setText(getString(R.string.find_two));
		WebSettings wSet = webview.getSettings();
		wSet.setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webview.loadUrl(CacheManagerApp.YUER_URL);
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
	public void refreshUI(Object result) {
	}

	@Override
	protected void onPause() {
		webview.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		webview.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webview.removeAllViews();
		webview.destroy();
	}
}
