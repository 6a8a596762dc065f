/*
 * Feeds an ExpandableListView with search results grouped by type. The groups list holds type
 * keys, and the map gives each key its list of items. Group rows show an icon and label chosen by
 * comparing the key with the SearchBean type constants, plus an arrow that points down when the
 * group is expanded. Child rows show a SearchBean's title and summary, except the last position of
 * each group, which shows the "more" layout. Every row is inflated anew on each call.
 */
package com.talrotec.tikids.bbt.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotec.tikids.bbt.search.bean.SearchBean;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * These view fields hold only the views of the row built most recently, and each view call
	 * reassigns them.
	 */
	private ImageView indicator_img;
	private ImageView group_img;
	private TextView group_text;
	private TextView search_title;
	private TextView search_summary;
	private Context context;
	/**
	 * The constructor overwrites both fields with the caller's own list and map, so later changes
	 * the caller makes to them show through the adapter.
	 */
	List<String> groups = new ArrayList<String>();
	Map<String,List> map = new HashMap<String,List>();

	public SearchExpandableListAdapter(List groups,Map map,Context context) {
		this.groups = groups;
		this.map = map;
		this.context = context;
	}
	
	@Override
	public int getGroupCount() {
		return groups.size();
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// A key that is missing from the map, or mapped to null, counts as a group with no
		// children.
		return map.get(groups.get(groupPosition)) != null ? map.get(groups.get(groupPosition)).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return map.get(groups.get(groupPosition)).get(childPosition);
	}
	@Override
	public long getGroupId(int groupPosition) {
		// The id comes from the key's hash code, so equal keys give equal ids.
		return groups.get(groupPosition).hashCode();
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only the position within the group, so the same ids repeat in every group.
		return childPosition;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}
	// 获得父项显示的view
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// With no groups there is nothing to draw, so the passed-in view, which may be null, is
		// handed back.
		if (groups == null || groups.size() == 0)
			return convertView;
		convertView = LayoutInflater.from(context).inflate(R.layout.search_group_item, null);
		indicator_img = (ImageView)convertView.findViewById(R.id.indicator_img);
		group_img = (ImageView)convertView.findViewById(R.id.group_img);
		group_text = (TextView)convertView.findViewById(R.id.group_text);
		if(groups != null && groups.size()>0){
			// A key that matches none of the three type constants keeps whatever image and text
			// the layout file defines.
			if(groups.get(groupPosition).equals(SearchBean.TYPE_INFORMATION)){
				group_img.setImageResource(R.drawable.search_info);
				group_text.setText(R.string.yuer_xuetang);
			}else if(groups.get(groupPosition).equals(SearchBean.TYPE_QUESTION)){
				group_img.setImageResource(R.drawable.search_ask);
				group_text.setText(R.string.zhuanjia_zaixian);
			}else if(groups.get(groupPosition).equals(SearchBean.TYPE_SOFTWARE)){
				group_img.setImageResource(R.drawable.search_software);
				group_text.setText(R.string.software_main_educationalsoftware);
			}
		}
		// The arrow is first reset to point right, so a row never keeps the down arrow from an
		// earlier expanded state.
		indicator_img.setImageResource(R.drawable.setting_icon_right);
		if (isExpanded) {
			indicator_img.setImageResource(R.drawable.setting_icon_bottom);
		}
		return convertView;
	}

	// 获得子项显示的view
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		if (groups == null || groups.size() == 0)
			return convertView;
		// The last position always shows "more", so a group of n items shows n-1 results plus
		// "more"; for example, 4 items give 3 result rows.
		if(childPosition == map.get(groups.get(groupPosition)).size()-1){
			// 最后一项显示“更多”
			convertView = LayoutInflater.from(context).inflate(R.layout.more_layout, null);
		}else{
			convertView = LayoutInflater.from(context).inflate(R.layout.search_list_item, null);
			search_title = (TextView)convertView.findViewById(R.id.search_title);
			search_summary = (TextView)convertView.findViewById(R.id.search_summary);
			// The cast requires every position but the last in each list to hold a SearchBean.
			SearchBean item =(SearchBean) map.get(groups.get(groupPosition)).get(childPosition);
			search_title.setText(item.title);
			search_summary.setText(item.summary);
		}
		return convertView;
   }
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
