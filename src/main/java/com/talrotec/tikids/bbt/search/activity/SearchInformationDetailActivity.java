/*
 * Shows one information article found by search: the id arrives as the "id" intent extra, loadData
 * requests that record from the "tbinformation" table, and on success showData builds an HTML page
 * and loads it into the WebView. The page holds a centered title, an author and time row, an
 * optional centered title image, then the article body.
 */
package com.talrotec.tikids.bbt.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.network.NetTask;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.childcare.bean.YuErModel;
import com.talrotec.tikids.bbt.childcare.protocal.YuErProtocal;
import com.talrotec.tikids.bbt.search.protocal.SearchResultDetailProtocal;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import java.util.HashMap;

public class SearchInformationDetailActivity extends AppAbstractActivity {

	private String fdtime;

	private String fdTitle;

	private String auto;
	private String author;
	private String fdTitleImagePath;
	private String fdContent;
	private String id;
	
	private TextView titlename;

	private String time_html;

	private String title_html;

	private String imgsrc_html;

	WebView webView;
	
	@Override
	public void ensureUI(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if(intent != null)
		{
			// Set by the search list's child click; when the extra is absent, id stays null and
			// loadData makes no request.
			id = intent.getStringExtra("id");
		}
		
		setContentView(R.layout.nutritiondetail);

		// 隐藏刷新按钮
		findViewById(R.id.refresh_image).setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.WebView01);
		titlename = (TextView) this.findViewById(R.id.title_name);

		titlename.setText(getResources().getString(R.string.xinxixiangqing));
		WebChromeClient mWebChromeClient = new WebChromeClient();
		webView.setWebChromeClient(mWebChromeClient);
		WebViewClient mWebViewClient = new WebViewClient();
		webView.setWebViewClient(mWebViewClient);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(false);
		webView.addJavascriptInterface(this, "aroundobj");
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
	}

	public void fillData() {
	}

	@Override
	public void loadData(Intent intent) {
		// A null or empty id skips the request, leaving the page blank.
		if(id != null && !id.equals(""))
		{
			getDetailByProtocal(id);
		}
	}

	
	private void getDetailByProtocal(String id) {
		SearchResultDetailProtocal searchResultDetailProtocal = new SearchResultDetailProtocal();
		HashMap map = new HashMap();
		map.put("tables", "tbinformation");
		map.put("id", id);
		NetTask netTask = new NetTask(searchResultDetailProtocal, map) {
			@Override
			protected void onResponse(NetTask task, Object data) 
			{
				if (data instanceof HashMap) 
				{
					HashMap map = (HashMap) data;
					String rtnCode = (String) map.get("rtnCode");
					// Only rtnCode "1" shows data and "0" shows a failure toast; any other code
					// does nothing. The duration 0 is the value of Toast.LENGTH_SHORT.
					if (rtnCode.equals("1")) 
					{
						YuErModel yuErModel = (YuErModel) map.get("model");
						showData(yuErModel);

					} else if (rtnCode.equals("0")) {
						Toast.makeText(SearchInformationDetailActivity.this,
								getString(R.string.data_back_fail), 0).show();
					}
				}
			}
		};
		super.sendTask(netTask, true);
	}

	private void showData(YuErModel yuErModel) {

		this.fdtime = yuErModel.fdCreateTime;
		this.fdTitleImagePath = yuErModel.fdTitleImagePath;
		this.fdTitle = yuErModel.fdTitle;
		// The author line is the localized prefix plus the name; beyond 15 characters it is cut to
		// its first 10 plus "...", so an 18-character line becomes 13 characters.
		auto = getResources().getString(R.string.zuozhe) + yuErModel.fdAuthor;

		if (auto.length() > 15) {
			author = auto.substring(0, 10) + "...";
		} else {
			author = auto;
		}
		this.fdContent = yuErModel.fdContent;
		// Each model field placed in the header goes through htmlText, so markup characters in the
		// title, author, time or image path are escaped.
		this.title_html = "<h2 align =\"center\" >" + htmlText(fdTitle) + "</h2>";
		this.time_html = "<div> <div style = 'float : left'>" + htmlText(author)
				+ "</div><div style = 'float : right'>" + htmlText(fdtime) + "</div></div>";

		if (StringUtils.isNotBlank(fdTitleImagePath)) {
			this.imgsrc_html = "<div align =\"center\" ><img   src=\""
					+ htmlText(fdTitleImagePath) + "\" /></div>";
		} else {
			this.imgsrc_html = "";

		}
		webView.setContentDescription(yuErModel.fdContent);

		String str = "file:///" + CacheManagerApp.getPath();
		// Each src=" in the body gets the YuErProtocal URL, minus "/bbtm/mobisync", inserted after
		// the opening quote, so relative image paths point at the server.
		String contentPath = "src=\""
				+ new YuErProtocal().getUrl().replace("/bbtm/mobisync", "");
		this.fdContent = this.fdContent.replace("src=\"", contentPath);

		fdContent = "<div align =\"left\" >" + fdContent + "</div>";
		String DataHtml = title_html + time_html + imgsrc_html + fdContent;
		
		webView.loadDataWithBaseURL(
				str,
				DataHtml, "text/html", "utf-8", null);
	}
	/**
	 * Escapes HTML markup in text; null becomes the literal text "null" instead of failing.
	 */
	private static String htmlText(String text) {
		return text == null ? "null" : TextUtils.htmlEncode(text);
	}

	public void refreshUI() {
	}

	public void refreshUI(Object data) {
	}
}
