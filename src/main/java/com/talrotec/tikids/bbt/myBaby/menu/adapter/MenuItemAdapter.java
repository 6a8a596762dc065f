/*
 * Shows a week's SubMenuBean entries as rows of day labels. Each label comes from
 * CacheManagerApp.weekMap, keyed by the entry's week number as a string. The row's alert image is
 * always hidden.
 */
package com.talrotec.tikids.bbt.myBaby.menu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotec.tikids.bbt.myBaby.menu.bean.SubMenuBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.List;

public class MenuItemAdapter extends BaseAdapter {

	/**
	 * Becomes the caller's list, which may be null; getCount then returns 0.
	 */
	private List allMeunList = new ArrayList();

	public MenuItemAdapter(List list) {
		super();
		allMeunList = list;
	}

	@Override
	public int getCount() {
		return allMeunList == null ? 0 : allMeunList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the bean, so callers such as MenuHomeAdapter index their own
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		SubMenuBean mb = (SubMenuBean) allMeunList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weekly_sub_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.weekly_text = (TextView) convertView.findViewById(R.id.weekly_text);
			viewHolder.affix_alert_img = (ImageView) convertView.findViewById(R.id.affix_alert_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Hidden on every bind, so recycled rows never show it.
		viewHolder.affix_alert_img.setVisibility(View.GONE);
		// Week 3 looks up key "3". A key missing from weekMap leaves the text null.
		viewHolder.weekly_text.setText((String) CacheManagerApp.weekMap.get(mb.week + ""));
		return convertView;
	}

	class ViewHolder {
		TextView weekly_text;
		ImageView affix_alert_img;
	}

}
