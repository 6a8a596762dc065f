/*
 * Shows a week-by-week menu in a pull-to-refresh list and feeds it through the hooks its history
 * base activity calls. ensureUI inflates the list into the layout and binds a MenuHomeAdapter over
 * the inherited mDataList. It then registers the screen with ScreenManager and starts loading.
 * Paging is keyed on each MenuListBean's monday value. initSubItemData attaches the SubMenuBean
 * rows from the user database whose parentId equals each entry's _id. The request for newer
 * records sends the monday of the first loaded entry.
 */
package com.talrotec.tikids.bbt.myBaby.menu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.model.AbstractModel;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.PullToRefreshListView;
import com.talrotec.tikids.bbt.activity.AppHistoryAbstractActivity;
import com.talrotec.tikids.bbt.myBaby.menu.adapter.MenuHomeAdapter;
import com.talrotec.tikids.bbt.myBaby.menu.bean.MenuListBean;
import com.talrotec.tikids.bbt.myBaby.menu.bean.SubMenuBean;
import com.talrotec.tikids.bbt.myBaby.menu.protocal.MenuHistoryProtocal;
import com.talrotec.tikids.bbt.myBaby.menu.protocal.NewMenuProtocal;
import com.talrotec.tikids.bbt.utils.ScreenManager;
import com.talrotec.tikids.unicom.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MenuHomeActivity extends AppHistoryAbstractActivity {
	
	TextView footer_more_textview;

	@Override
	public void ensureUI(Bundle arg0) {
		setContentView(R.layout.weekly_activities);
		setTitle(getResources().getString(R.string.myBaby_menu_title));
		LinearLayout linearLayout = (LinearLayout) this
				.findViewById(R.id.listview_linearlayout);
		
		// Inflated with a null root, so the list gets its layout params only when it is added to
		// the container below.
		listView = (PullToRefreshListView) LayoutInflater.from(this).inflate(
				R.layout.menu_activities_listview, null);
		linearLayout.addView(listView);

		// The adapter wraps the same mDataList the base class fills, which is why refreshUI only
		// has to call notifyDataSetChanged.
		mBaseAdapter = new MenuHomeAdapter(mDataList, this);
		listView.setAdapter(mBaseAdapter);

		initListView();
		ScreenManager.getScreenManager().pushActivity(this);
		// Loading starts only after the list and adapter are wired, so the first results already
		// have a view to refresh.
		this.loadData();
		
	}

	@Override
	public void fillData() {
	}

	@Override
	public void loadData(Intent arg0) {
	}

	@Override
	public void refreshUI() {
		mBaseAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshUI(Object arg0) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns the Monday of the current week as yyyy-MM-dd. Because the week is set to start on
	 * Monday, setting DAY_OF_WEEK to MONDAY moves a Sunday back six days rather than forward one.
	 */
	public String getCurrentMonday() {
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return sim.format(cal.getTime());
	}

	// 历史记录部分
	@Override
	protected String getLastTimeFiledName() {
		return "monday";
	}

	@Override
	protected String getLastTimeValue(AbstractModel abstractModel) {
		MenuListBean entity = (MenuListBean) abstractModel;
		return entity.monday;
	}

	@Override
	protected AbstractModel getListItemModel() {
		return new MenuListBean();
	}

	@Override
	protected AppProtocal getHistoryProtocal() {
		return new MenuHistoryProtocal();
	}

	@Override
	protected Map getHistoryProtocalMap() {
		Map map = new HashMap();
		// lastTime is the inherited value read through getLastTimeValue, so the request carries
		// the monday of the last loaded entry as updateTime.
		map.put("updateTime", lastTime);
		return map;
	}

	@Override
	protected void initSubItemData(List dataList) {
		if (dataList != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				MenuListBean me = (MenuListBean)dataList.get(i);
				// One query runs per entry. A null result is replaced with an empty list, so every
				// entry ends with a non-null sub-list.
				List subBeanList = new SubMenuBean().queryAll(getUserDb(), "parentId = ?", new String[]{me._id});
				if (subBeanList == null) {
					subBeanList = new ArrayList();
				}
				me.setList(subBeanList);
			}
		}
		
	}

	// 新记录部分
	@Override
	protected AppProtocal getNewProtocal() {
		return new NewMenuProtocal();
	}

	@Override
	protected Map getNewProtocalMap() {
		Map map = new HashMap();
		// When nothing is loaded yet, an empty monday is sent.
		String monday = "";
		if (mDataList != null && mDataList.size() > 0) {
			MenuListBean entity = (MenuListBean) mDataList.get(0);
			monday = entity.monday;
		}
		map.put("monday", monday);
		return map;
	}

	@Override
	protected int getPageCount() {
		return 2;
	}

	@Override
	protected void onResopnseFinishedCallback(int respCode, Object obj) {
		// Only response code 1 closes the refresh header, and it does so after a 2000 ms delay;
		// other codes leave the header as it is.
		if (respCode == 1) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					listView.onRefreshComplete();
				}
			}, 2000);
		}
	}
	

}
