/*
 * Shows the meal menu for one chosen day. A date picker sets year, month and day, which are
 * formatted into a zero-padded mealDate, and that date's rows are read from the local database
 * ordered by mealType. If the database has none, MenuProtocal is sent for that date; on a non-null
 * response the query runs again and the list is redrawn. refreshData forces the network fetch and
 * reports back through IRefreshCallBack, also when there is no network. Loading runs on every date
 * change and on each onResume.
 */
package com.talrotec.tikids.bbt.myBaby.menu.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.activity.AbstractActivity;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.myBaby.menu.adapter.MenuAdapter;
import com.talrotec.tikids.bbt.myBaby.menu.bean.MenuBean;
import com.talrotec.tikids.bbt.myBaby.menu.protocal.MenuProtocal;
import com.talrotec.tikids.bbt.navigation.IRefresh;
import com.talrotec.tikids.bbt.navigation.IRefreshCallBack;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.ScreenManager;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MenuActivity extends AbstractActivity implements IRefresh {

	private List menuList = new ArrayList();
	MenuAdapter menuAdapter;
	private ListView listView;

	private TextView menu_date_month;
	private TextView menu_date_day;
	private int mYear;
	private int mMonth;
	private int mDay;
	static final private int DATE_DIALOG_ID = 0;
	Calendar c;
	private View menu_date_bg_img;
	/**
	 * 餐别时间
	 */
	private String mealDate;

	/**
	 * Stores the picked date and reloads through updateDateDisplay; monthOfYear is zero-based like
	 * Calendar.MONTH.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};


	@Override
	public void ensureUI(Bundle savedInstanceState) {
		// Puts the list inside menu_linearlayout, starts on today's date and registers with
		// ScreenManager. updateDateDisplay here already loads once before onResume loads again.
		setContentView(R.layout.menu_list);
		menu_date_bg_img = findViewById(R.id.menu_date_bg_img);
		menu_date_month = (TextView) findViewById(R.id.menu_date_month);
		menu_date_day = (TextView) findViewById(R.id.menu_date_day);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.menu_linearlayout);
		listView = (ListView) LayoutInflater.from(this).inflate(R.layout.menu_listview, null);
		linearLayout.addView(listView);
		listView.setDivider(getResources().getDrawable(R.drawable.school_infrom_xuxian));
		menuAdapter = new MenuAdapter(menuList, this, listView);
		listView.setAdapter(menuAdapter);

		c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// display the current date
		updateDateDisplay();
		menu_date_bg_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The managed dialog is built once through onCreateDialog, and onPrepareDialog
				// resyncs it on each later show.
				showDialog(DATE_DIALOG_ID);
			}
		});
		ScreenManager.getScreenManager().pushActivity(this);
	}

	private void showAlert1(String s) {
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		}
		// Any other id yields no dialog.
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Resets the reused picker to the stored fields, so it opens on the last chosen date.
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * Updates the date in the TextView
	 */
	private void updateDateDisplay() {

		// The month is zero-based, so 1 is added for display: Calendar month 0 shows as 1.
		menu_date_month.setText(String.valueOf(mMonth + 1));
		menu_date_day.setText(String.valueOf(mDay));
		loadData();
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

	private void loadData() {
		findData();
		// Cached rows win. Only an empty query result triggers a network fetch, so a date already
		// stored is not fetched again here.
		if (menuList == null || menuList.size() == 0) {
			getDataByProtocal();
		} else {
			refreshUI();
		}
	}

	private void loadDataByProtocal() {
		getDataByProtocal();
	}

	private IRefreshCallBack callBack;

	private void findData() {
		// Zero-pads month and day to two digits: mMonth 2, mDay 5 gives year-03-05, while mMonth
		// 10, mDay 12 gives year-11-12.
		if (mMonth + 1 < 10) {
			if (mDay < 10) {
				mealDate = mYear + "-0" + (mMonth + 1) + "-0" + mDay;
			} else {
				mealDate = mYear + "-0" + (mMonth + 1) + "-" + mDay;
			}
		} else {
			if (mDay < 10) {
				mealDate = mYear + "-" + (mMonth + 1) + "-0" + mDay;
			} else {
				mealDate = String.valueOf(mYear) + "-" + (mMonth + 1) + "-" + String.valueOf(mDay);
			}
		}
		// Cleared and refilled in place because the adapter holds this same list object.
		menuList.clear();

		menuList.addAll(new MenuBean().queryAll(CacheManager.getInstance().getReadableDatabase(), " mealDate = ?", new String[] { mealDate }, " mealType asc"));
	}

	private void getDataByProtocal() {
		MenuProtocal protocal = new MenuProtocal();
		NetTask task = new NetTask(protocal, mealDate) {

			protected void onResponse(NetTask arg0, Object obj) {
				// A null response leaves the list as it is, but the callback below still fires.
				if (obj != null) {
					findData();
					refreshUI();
				}
				if (callBack != null) {
					callBack.callBack(CacheManagerApp.V_TAB_MENU);
				}
			}

		};
		sendTask(task, false);
	}

	@Override
	public void refreshData(IRefreshCallBack callBack) {
		// Without a network it only shows a toast and calls back at once. Otherwise it stores the
		// callback for the response handler and fetches without checking the local cache.
		if (!Utils.isHasNetworkInfo(this)) {
			Toast.makeText(this, getString(R.string.refresh_no_net_alert), Toast.LENGTH_SHORT).show();
			if (callBack != null) {
				callBack.callBack(CacheManagerApp.V_TAB_MENU);
			}
		} else {
			this.callBack = callBack;
			loadDataByProtocal();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the current date on every resume.
		loadData();

	}

}
