/*
 * Shows each RegionBean's name in a spinner row, with a selected or unselected mark chosen by
 * comparing its id to the shared static regionId.
 */
package com.talrotec.tikids.bbt.selectRegion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotec.tikids.unicom.R;

import java.util.List;

/**
 * Region rows; the row whose id equals regionId is marked as chosen.
 */
public class SelectRegionAdapter extends BaseAdapter {

	/** Id of the chosen region, "-1" when none is saved. */
	public static String regionId;

	/**
	 * Used only to find the inflater for new rows.
	 */
	private Context context;
	private List<RegionBean> list;

	public SelectRegionAdapter(Context context, List<RegionBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated only when the list has none to reuse. Because of that reuse, the
			// mark is set again below on every call.
			convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
		}
		RegionBean region = list.get(position);
		TextView label = (TextView) convertView.findViewById(R.id.label);
		label.setText(region.getName());
		// regionId is static, so every adapter sees the same choice. A row shows a new choice only
		// when getView runs for it again.
		int mark = region.getId().equals(regionId) ? R.drawable.spinner_selected : R.drawable.spinner_unselect;
		label.setCompoundDrawablesWithIntrinsicBounds(0, 0, mark, 0);
		return convertView;
	}
}
