package com.talrotec.tikids.bbt.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

/**
 * 育儿达人: the parenting tips page, whose address (YUER_URL) comes with the login reply. The rest of
 * the screen is FindSubActivity's.
 */
public class ParentingTalentsActivity extends FindSubActivity {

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
}
