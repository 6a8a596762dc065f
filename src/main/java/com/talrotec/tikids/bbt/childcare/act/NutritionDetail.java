/*
 * Renders one article, passed as the serialized YuErModel extra "data", as an HTML page in a
 * WebView. The page has a centered title, a row with the author and creation time, an optional
 * centered title image and the article body. Image paths inside the body are rewritten to server
 * addresses before the page loads.
 */
package com.talrotec.tikids.bbt.childcare.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.childcare.bean.YuErModel;
import com.talrotec.tikids.bbt.childcare.protocal.YuErProtocal;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

/**
 * 查看饮食特点详情
 * 
 */

public class NutritionDetail extends AppAbstractActivity {
	WebView webView;
	private TextView titlename;
	private Button denglu;
	YuErModel ye;
	Handler handler = new Handler();

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.nutritiondetail);
		denglu = (Button) findViewById(R.id.title_btn_right);
		denglu.setVisibility(View.GONE);
		titlename = (TextView) findViewById(R.id.title_name);
		findViewById(R.id.refresh_image).setVisibility(View.GONE);
		titlename.setText(getResources().getString(R.string.xinxixiangqing));
		ye = (YuErModel) getIntent().getSerializableExtra("data");
		String fdCreateTime = ye.fdCreateTime;// 日期
		String fdTitleImagePath = ye.fdTitleImagePath;// 图片地址
		String fdTitle = ye.fdTitle;
		// The label plus author name is cut when it is longer than 15 chars, keeping the first 10
		// and adding "...". A 20-char string becomes 13 chars.
		String fdAuthor = getResources().getString(R.string.zuozhe) + ye.fdAuthor;
		if (fdAuthor.length() > 15) {
			fdAuthor = fdAuthor.substring(0, 10) + "...";
		}
		webView = (WebView) findViewById(R.id.WebView01);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.addJavascriptInterface(this, "aroundobj");
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		String title = "<h2 align =\"center\" >" + fdTitle + "</h2>";
		String time = "<div> <div style = 'float : left'>" + fdAuthor + "</div><div style = 'float : right'>"
				+ fdCreateTime + "</div></div>";
		String imgsrc = "";
		// The image block is left out when the title image path is blank.
		if (StringUtils.isNotBlank(fdTitleImagePath)) {
			imgsrc = "<div align =\"center\" ><img   src=\"" + fdTitleImagePath + "\" /></div>";
		}
		webView.setContentDescription(ye.fdContent);
		System.out.println(ye.fdContent);
		// The base URL points at the app's local cache folder, so any relative reference still in
		// the page resolves against local files.
		String baseUrl = "file:///" + CacheManagerApp.getPath();
		String fdcontent = ye.fdContent;
		// 图片相对地址补全为服务器地址
		String ssss = "src=\"" + new YuErProtocal().getUrl().replace("/bbtm/mobisync", "");
		fdcontent = fdcontent.replace("src=\"", ssss);
		String fd2 = "<div align =\"left\" >" + fdcontent + "</div>";
		webView.loadDataWithBaseURL(baseUrl, title + time + imgsrc + fd2, "text/html", "utf-8", null);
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

	@Override
	protected void onDestroy() {
		// Result code 1 is set before teardown. Nutrition redraws its list on any result.
		setResult(1);
		super.onDestroy();
	}

}
