/*
 * Shows one day's menu passed in as a SubMenuBean intent extra. The title joins its date with the
 * weekday name from CacheManagerApp.weekMap, and each of the five meal content strings can become
 * one list row. Rows are rebuilt from the bean in onResume, leaving out meals whose content is
 * blank or holds no text. The static handler is created in ensureUI, given to MenuDetailAdapter,
 * and cleared along with its pending messages in onDestroy.
 */
package com.talrotec.tikids.bbt.myBaby.menu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.myBaby.menu.adapter.MenuDetailAdapter;
import com.talrotec.tikids.bbt.myBaby.menu.bean.MenuBean;
import com.talrotec.tikids.bbt.myBaby.menu.bean.SubMenuBean;
import com.talrotec.tikids.bbt.navigation.IRefresh;
import com.talrotec.tikids.bbt.navigation.IRefreshCallBack;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.ScreenManager;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.List;

public class MenuDetailActivity extends AppAbstractActivity implements IRefresh {

	private List menuList = new ArrayList();
	MenuDetailAdapter menuAdapter;
	private ListView listView;

	private TextView menu_date_month;
	private TextView menu_date_day;
	static final private int DATE_DIALOG_ID = 0;
	String month;
	String day;
	public static Handler handler;
	SubMenuBean subBean;

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.new_menu_detail);
		getIntent();
		// Expects a SubMenuBean under the "subMenuBean" extra; the title line below reads it
		// directly.
		subBean = (SubMenuBean) getIntent().getSerializableExtra("subMenuBean");
		TextView titlename = (TextView) findViewById(R.id.title_name);
		// Static, so each new instance's ensureUI replaces it and onDestroy sets it to null.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}

		};

		// The week number is turned into a string key by appending "".
		titlename.setText(subBean.date + "\t" + CacheManagerApp.weekMap.get(subBean.week + ""));

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.new_meun_linearlayout);
		listView = (ListView) LayoutInflater.from(this).inflate(R.layout.new_menu_listview, null);
		linearLayout.addView(listView);

		menuAdapter = new MenuDetailAdapter(menuList, this, listView, handler);
		listView.setAdapter(menuAdapter);

		ScreenManager.getScreenManager().pushActivity(this);
	}

	private void showAlert1(String s) {
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

	@Override
	public void fillData() {

	}

	@Override
	public void refreshUI() {
		menuAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshUI(Object obj) {

	}

	@Override
	public void loadData(Intent intent) {
	}

	/**
	 * Rows are added in a fixed meal order with mealType "0" to "4". Blank meals are left out, so
	 * the list holds zero to five rows.
	 */
	private void loadData() {
		menuList.clear();
		MenuBean _zao = splitContent(subBean.zaocanContent, "0");
		MenuBean _zaojia = splitContent(subBean.zaojiacanContent, "1");
		MenuBean _wu = splitContent(subBean.wucanContent, "2");
		MenuBean _wujia = splitContent(subBean.wujiacanContent, "3");
		MenuBean _wan = splitContent(subBean.wancanContent, "4");
		if (_zao != null)
			menuList.add(_zao);
		if (_zaojia != null)
			menuList.add(_zaojia);
		if (_wu != null)
			menuList.add(_wu);
		if (_wujia != null)
			menuList.add(_wujia);
		if (_wan != null)
			menuList.add(_wan);

	}

	/**
	 * Splits on "&": the first part is the meal text and the second, if present, the image path;
	 * any further parts are ignored. For example "rice&a.jpg" gives mealContent "rice" and
	 * imagePath "a.jpg", and blank content returns null.
	 */
	public MenuBean splitContent(String content, String type) {
		MenuBean menuBean = null;
		if (StringUtils.isNotBlank(content)) {
			String[] contentpath = content.split("&");
			// Needed because split drops trailing empty strings: content "&" splits to an empty
			// array and returns null.
			if (contentpath.length > 0) {
				menuBean = new MenuBean();
				menuBean.mealType = type;
				menuBean.mealContent = contentpath[0];

				if (contentpath.length > 1) {
					menuBean.imagePath = contentpath[1];

				}

			}
		}
		return menuBean;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on each resume; loadData clears earlier rows first.
		loadData();

	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Drops pending messages before the static reference is cleared.
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
		super.onDestroy();
	}

	@Override
	public void refreshData(IRefreshCallBack callBack) {

	}

}
