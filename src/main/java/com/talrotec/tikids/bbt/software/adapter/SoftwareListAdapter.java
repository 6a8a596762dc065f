/*
 * Shows SoftwareBean rows in a ListView, each with an icon, title, summary, size, score and a
 * price or points value. getView builds a new row for every position. It shows a cached icon if
 * one is still held, and otherwise starts an async load whose callback finds the row's ImageView
 * by its tag and stores the bitmap for later rows.
 */
package com.talrotec.tikids.bbt.software.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.IImageCallBack;
import com.talrotec.tikids.bbt.software.bean.SoftwareBean;
import com.talrotec.tikids.unicom.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 软件列表
 */
public class SoftwareListAdapter extends BaseAdapter {
	/**
	 * The list is stored by reference, so changes made by the owner show up after
	 * notifyDataSetChanged.
	 */
	List<SoftwareBean> list;
	Context context;
	/**
	 * These view fields are overwritten on each getView call and only point into the row built
	 * most recently.
	 */
	ImageView iv_software_icon;
	TextView tv_software_title, tv_software_synopsis, tv_software_size,
			tv_software_pingfen, tv_software_charge;
	TextView software_money_symbol;
	private ListView listView;
	/**
	 * Icons are keyed by the bean's _id. Soft references let the garbage collector reclaim
	 * bitmaps, and a cleared entry is simply loaded again.
	 */
	private Map<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();
	LayoutInflater inflater;

	public SoftwareListAdapter(List<SoftwareBean> list, Context context,
			ListView lv) {
		this.list = list;
		this.context = context;
		this.listView = lv;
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
		SoftwareBean softbean = list.get(position);
		// convertView is ignored, so a fresh row is inflated each time.
		View view = LayoutInflater.from(context).inflate(
				R.layout.software_list_item, null);
		iv_software_icon = (ImageView) view.findViewById(R.id.iv_software_icon);
		tv_software_title = (TextView) view
				.findViewById(R.id.tv_software_title);
		tv_software_synopsis = (TextView) view
				.findViewById(R.id.tv_software_synopsis);
		tv_software_size = (TextView) view.findViewById(R.id.tv_software_size);
		tv_software_pingfen = (TextView) view
				.findViewById(R.id.tv_software_pingfen);
		software_money_symbol = (TextView) view
				.findViewById(R.id.software_money_symbol);
		tv_software_charge = (TextView) view
				.findViewById(R.id.tv_software_charge);

		SoftReference<Bitmap> sf = cacheImages.get(softbean._id);
		Bitmap image = null;
		if (sf != null) {
			image = sf.get();
		}
		if (image == null) {
			iv_software_icon.setImageResource(R.drawable.soft_ware_list_icon);
			// The view is tagged with _id so the callback can find it with findViewWithTag. If no
			// view carries that tag any more, only the cache is updated.
			iv_software_icon.setTag(softbean._id);
			AsyncGetSimpleCacheImageTask asynGetImg = new AsyncGetSimpleCacheImageTask(
					softbean._id, new IImageCallBack() {

						@Override
						public void imageLoaded(String key, Bitmap image) {
							ImageView imgViewByTag = (ImageView) listView
									.findViewWithTag(key);
							if (imgViewByTag != null) {
								imgViewByTag.setImageBitmap(image);
							}
							SoftReference<Bitmap> sf = new SoftReference<Bitmap>(
									image);
							cacheImages.put(key, sf);
						}

					});
			// The image address is imgUrl and titImg joined with no separator.
			asynGetImg.execute(softbean.imgUrl + softbean.titImg);
		} else {
			iv_software_icon.setImageBitmap(image);
		}
		tv_software_title.setText(softbean.name);
		tv_software_synopsis.setText(softbean.summary);

		// The size text is the localized label followed by fileSize and "M", for example label +
		// "12" + "M".
		tv_software_size.setText(context.getResources().getString(
				R.string.software_detail_size)
				+ softbean.fileSize + "M");
		tv_software_pingfen.setText(softbean.score);
		/** 积分 */
		if (softbean.type.equals("43490F1D45CE54C9E24B893291157A50")) {
			tv_software_charge.setText(softbean.integral);
		} else {
			// 免费
			if (softbean.money.equals("") || softbean.money.equals("0")) {
				tv_software_charge.setText(context
						.getString(R.string.software_nomoney));
				software_money_symbol.setVisibility(View.GONE);
			} else {
				tv_software_charge.setText(softbean.money);
				software_money_symbol.setVisibility(View.VISIBLE);
				software_money_symbol.setText(softbean.symbol);
			}
		}
		return view;
	}
}
