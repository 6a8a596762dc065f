/*
 * Loads the "url" extra into a JavaScript-enabled WebView that keeps followed links inside itself,
 * lets Back walk the page history before leaving, and destroys the WebView with the activity.
 */
package com.talrotec.tikids.bbt.activityutils;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrotec.tikids.unicom.R;

/**
 * Opens a web page in the app. PromoteDetailActivity hands the address under the extra key "url".
 */
public class WebviewActivity extends Activity {
	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loadUrl keeps clicked links in this WebView instead of
				// passing them to an outside app.
				return true;
			}
		});
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webview.destroy();
	}
}
