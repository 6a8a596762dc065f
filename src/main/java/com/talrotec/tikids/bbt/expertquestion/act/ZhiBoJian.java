/*
 * Shows a fixed web page in a WebView with JavaScript enabled and both scrollbars hidden. All the
 * work happens in ensureUI; the data and refresh hooks that AbstractActivity requires are left
 * empty.
 */
package com.talrotec.tikids.bbt.expertquestion.act;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.framework.activity.AbstractActivity;
import com.talrotec.tikids.unicom.R;

public class ZhiBoJian extends AbstractActivity{

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.zhibojian);
		WebView webview=(WebView)findViewById(R.id.webviewzhibojian);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		// The page address is fixed here; nothing in the incoming Intent changes what is loaded.
		webview.loadUrl("http://info.expert-live.example/info/expert/live.html");
		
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
