/*
 * Shows a web page in a WebView whose address and title are chosen by the type extra, and keeps
 * any link the user follows inside the same view.
 */
package com.talrotec.tikids.bbt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

public class FindSubActivity extends AppAbstractActivity {
	WebView webview;
	TextView title_name;
	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.find_sub);
		// The type extra must be present. 0 loads the education resource URL and 1 loads the wo
		// URL, and the title is set only in those two cases.
		String type = getIntent().getStringExtra("type");
		webview = (WebView) findViewById(R.id.webview);
		title_name = (TextView) findViewById(R.id.title_name);
		WebSettings wSet = webview.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setPluginState(WebSettings.PluginState.ON);
		if (type.equals("0")) {
			title_name.setText(getString(R.string.soft_ware_platform));
			webview.loadUrl(CacheManagerApp.EDUCATION_RESOURCE_URL);
		} else if (type.equals("1")) {
			title_name.setText(getString(R.string.wo_baby_home));
			webview.loadUrl(CacheManagerApp.WO_URL);
		} else {
			webview.loadUrl("www.baidu.com");
		}
		// Loading the URL in the same view and returning true keeps every followed link inside
		// this WebView instead of handing it to another app.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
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
	protected void onPause() {
		// Pausing and resuming the WebView with the activity lets it suspend its own work while
		// the screen is hidden.
		webview.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		webview.onResume();
		super.onResume();
	}

	@Override
	public void refreshUI(Object result) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy, after which the WebView must not be used again.
		webview.removeAllViews();
		webview.destroy();
	}

}
