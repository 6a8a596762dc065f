/*
 * Shows the expert-panel web page in a WebView under a titled header, with the left title button
 * and the refresh icon hidden. All setup happens in ensureUI; the other lifecycle hooks are empty.
 */
package com.talrotec.tikids.bbt.expertquestion.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.unicom.R;

/**
 * 专家团
 */
public class ExperTuan extends AppAbstractActivity {

	private TextView titlename;


	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.weiwentuan);
		Button sosBtn = (Button) this.findViewById(R.id.title_btn_left);
		sosBtn.setVisibility(View.GONE);
		//隐藏刷新按钮
		this.findViewById(R.id.refresh_image).setVisibility(View.GONE);
		//设置标题
		titlename=  (TextView) this.findViewById(R.id.title_name);
		titlename.setText(getResources().getString(R.string.zhuanjia_guwentuan));
		WebView webview = (WebView) this.findViewById(R.id.webviewwiewnetuan);
		// The argument is a percentage, so the page starts zoomed to 180 percent.
		webview.setInitialScale(180);
		WebSettings webSettings = webview.getSettings();

		// Scripts on the loaded page can run, and the built-in zoom controls let the user rescale
		// it.
		webSettings.setJavaScriptEnabled(true);
		// 支持缩放
		webSettings.setBuiltInZoomControls(true);
		webview.setHorizontalScrollBarEnabled(false);// 不要水平滚动条
		webview.setVerticalScrollBarEnabled(false);// 不要垂直滚动条
		// 加载网站地址
		webview.loadUrl("http://info.example/info/expert/list.html");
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
	public void refreshUI(Object obj) {

	}

}
