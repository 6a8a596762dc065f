/*
 * Lists weekly menus. Each row shows a MenuListBean's title above a nested ListView fed by a
 * MenuItemAdapter over that week's SubMenuBean list. Tapping a day in the nested list opens
 * MenuDetailActivity with that day's SubMenuBean.
 */
package com.talrotec.tikids.bbt.myBaby.menu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotec.tikids.bbt.myBaby.menu.activity.MenuDetailActivity;
import com.talrotec.tikids.bbt.myBaby.menu.bean.MenuListBean;
import com.talrotec.tikids.bbt.myBaby.menu.bean.SubMenuBean;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.List;

public class MenuHomeAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this list with the caller's, which may be null. getView casts its
	 * items to MenuListBean.
	 */
	private List allMeunList = new ArrayList();
	private Activity activity;
	
	public MenuHomeAdapter(List<MenuListBean> list, Activity ac) {
		super();
		allMeunList = list;
		activity = ac;
	}

	@Override
	public int getCount() {
		// A null list shows no rows instead of failing.
		return allMeunList == null ? 0 : allMeunList.size();
	}

	@Override
	public Object getItem(int position) {
		return allMeunList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final MenuListBean bean = (MenuListBean) allMeunList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weekly_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.weekly_title = (TextView) convertView.findViewById(R.id.weekly_title);
			viewHolder.weekly_list = (ListView) convertView.findViewById(R.id.weekly_list);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// May be null, in which case MenuItemAdapter reports no rows.
		final List itemList = bean.getSubBeanList();
		
		viewHolder.weekly_title.setText(bean.title);
		// A fresh adapter and listener are set on every bind, including recycled rows, so the
		// nested list and its clicks always follow the current week.
		MenuItemAdapter menuItemAdapter = new MenuItemAdapter(itemList);
		viewHolder.weekly_list.setAdapter(menuItemAdapter);
		viewHolder.weekly_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, MenuDetailActivity.class);
				// The nested position indexes the same itemList that the nested adapter displays.
				intent.putExtra("subMenuBean", (SubMenuBean) itemList.get(position));
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		TextView weekly_title;
		ListView weekly_list;
	}

}
