/*
 * Binds a list of promotion items to list rows, each showing the item's title, sender, remark, the
 * month-day slice of its send date and an optional cover image. Rows are recycled through a
 * ViewHolder kept in the row's tag. Cover bitmaps are fetched asynchronously and stored in a map
 * keyed by item id. Each image view is tagged with its item id, so a late result is drawn only if
 * the row still shows that item.
 */
package com.talrotec.tikids.bbt.promote.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.IImageCallBack;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.promote.bean.PromoteBean;
import com.talrotec.tikids.unicom.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromoteAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this list with the caller's list rather than copying it, so later
	 * changes to that list appear after the adapter is notified.
	 */
	private List<PromoteBean> typeList = new ArrayList<PromoteBean>();
	private Activity activity;

	public PromoteAdapter(List<PromoteBean> typeList,Activity ac) {
		this.typeList = typeList;
		this.activity=ac;
		
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty here, but getItem and getView index the list directly.
		return typeList == null ? 0 : typeList.size();
	}

	@Override
	public Object getItem(int position) {
		return typeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		PromoteBean bean = typeList.get(position);
		if (convertView == null) {
			// The layout and view lookups run only for a new row; recycled rows reuse the holder
			// from the tag.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.promote_main_list_item,null);
			viewHolder = new ViewHolder();
			viewHolder.tv_formote_main_title = (TextView) convertView.findViewById(R.id.tv_formote_main_title);
			viewHolder.tv_formote_main_creatDate = (TextView) convertView.findViewById(R.id.tv_formote_main_creatDate);
			viewHolder.tv_formote_main_writer = (TextView) convertView.findViewById(R.id.tv_formote_main_writer);
			viewHolder.iv__formote_main_icon = (ImageView) convertView.findViewById(R.id.iv__formote_main_icon);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.iv__formote_main_icon.getLayoutParams();
			lp.weight = TIKidsApp.screenWidth;
			// Keeps a 16:9 frame from the screen width, with integer division: a width of 1080
			// gives 1080 * 9 / 16 = 607.
			lp.height = TIKidsApp.screenWidth * 9 / 16;
			viewHolder.iv__formote_main_icon.setLayoutParams(lp);
			viewHolder.iv__formote_main_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.iv__formote_main_icon.setImageResource(R.drawable.splendid_moment_pic_default);
			viewHolder.tv_formote_main_content = (TextView) convertView.findViewById(R.id.tv_formote_main_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still show the previous item's image, so it is hidden first and shown
		// again below only when this item has a cover URL.
		viewHolder.iv__formote_main_icon.setVisibility(View.GONE);
		viewHolder.tv_formote_main_title.setText(bean.title);
		// Takes the characters at indices 5 to 9, so sendDate must be at least 10 characters long
		// or substring throws.
		viewHolder.tv_formote_main_creatDate.setText(bean.sendDate.substring(5, 10));
		viewHolder.tv_formote_main_content.setText(bean.remark);
		// The item id stored here is what the load callback compares against to detect that the
		// row was recycled to another item.
		viewHolder.iv__formote_main_icon.setTag(bean._id);

		viewHolder.tv_formote_main_writer.setText(bean.createName);
		if (StringUtils.isNotBlank(bean.coverImgUrl)) {
			viewHolder.iv__formote_main_icon.setVisibility(View.VISIBLE);

			Bitmap bitmap = null;
			// A soft reference lets the garbage collector free cached bitmaps; once freed, get()
			// returns null and the image is loaded again.
			SoftReference<Bitmap> sf = cacheImages.get(bean._id);

			if (sf != null) {
				bitmap = sf.get();
			}
			if (bitmap == null) {
				// A placeholder stays visible until the asynchronous load delivers the cover.
				viewHolder.iv__formote_main_icon.setImageResource(R.drawable.menu_default);
				final ViewHolder fvh = viewHolder;
				AsyncGetSimpleCacheImageTask asynGetImg = new AsyncGetSimpleCacheImageTask(bean._id, new IImageCallBack() {
					@Override
					public void imageLoaded(String id, Bitmap bitmap) {
						// The bitmap is applied only if the view's tag still equals the requested
						// id, but it is cached in both cases.
						if (id != null && id.equals(fvh.iv__formote_main_icon.getTag())) {
							fvh.iv__formote_main_icon.setImageBitmap(bitmap);
						}
						SoftReference<Bitmap> sf = new SoftReference<Bitmap>(bitmap);
						cacheImages.put(id, sf);
					}
				});
				// Passes the task a pixel cap of 640 * 480 = 307200.
				asynGetImg.setMaxNumOfPixels(640 * 480);
				asynGetImg.execute(bean.coverImgUrl);
			} else {
				viewHolder.iv__formote_main_icon.setImageBitmap(bitmap);
			}
		} else {
			viewHolder.iv__formote_main_icon.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		TextView tv_formote_main_title;
		TextView tv_formote_main_creatDate;
		TextView tv_formote_main_writer;
		TextView tv_formote_main_content;
		ImageView iv__formote_main_icon;
	}
	
	/**
	 * Shared across all rows and callbacks of this adapter, and only ever added to.
	 */
	private Map<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();
}
