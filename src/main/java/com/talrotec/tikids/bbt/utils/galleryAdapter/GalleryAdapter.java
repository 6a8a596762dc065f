/*
 * Supplies gallery cells for a list of image key strings, showing a default drawable until each
 * image is loaded asynchronously. Decoded bitmaps are kept in a per-adapter map of soft
 * references, so the garbage collector may drop them and a later getView then loads them again.
 * Each recycled cell's ViewHolder remembers the key it currently shows, and the load callback
 * checks it so a late result does not land in a cell that has since been reused for another
 * position.
 */
package com.talrotec.tikids.bbt.utils.galleryAdapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.IImageCallBack;
import com.talrotec.tikids.unicom.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryAdapter extends BaseAdapter {

	private List imageList = new ArrayList();

	private Activity activity;

	private String folderName;

	private Map<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();

	private boolean isGlobal;
	
	private int xmlName;
	
	private boolean isHide;

	public GalleryAdapter(List list, Activity ac, boolean isGlobal,
			String folderName, int xmlName, boolean isHide) {
		imageList = list;
		activity = ac;
		this.isGlobal = isGlobal;
		this.folderName = folderName;
		this.xmlName = xmlName;
		this.isHide = isHide;
	}

	@Override
	public int getCount() {
		return imageList == null ? 0 : imageList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the list element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// List elements must be Strings; anything else fails this cast.
		final String mkey = (String) imageList.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					xmlName, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.gallery_img);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.key = mkey;
		// An empty key means no image: the default drawable is shown and nothing is loaded.
		if (mkey.equals(""))
			holder.imageView.setImageResource(R.drawable.soft_default);
		else {
			Bitmap bitmap = null;
			SoftReference<Bitmap> sf = cacheImages.get(mkey);
			if (sf != null)
				bitmap = sf.get();
			if (bitmap == null) {
				holder.imageView.setImageResource(R.drawable.soft_default);
				AsyncGetSimpleCacheImageTask act = new AsyncGetSimpleCacheImageTask(
						mkey, new IImageCallBack() {
							@Override
							public void imageLoaded(String key, Bitmap bitmap) {
								// The cache is filled even when the cell has moved on, so the next
								// getView for that key is served from memory.
								if (mkey.equals(holder.key))
									holder.imageView.setImageBitmap(bitmap);
								SoftReference<Bitmap> sf = new SoftReference<Bitmap>(
										bitmap);
								cacheImages.put(key, sf);
							}
						});
				// Caps decoding at 320*480 = 153600 pixels per thumbnail.
				act.setMaxNumOfPixels(320 * 480);
				if (isGlobal) {
					act.setImagePathToGlobal();
				}
				act.setSelfPath(folderName);
				act.setHide(isHide);
				act.execute(mkey);
			} else {
				holder.imageView.setImageBitmap(bitmap);
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		String key;
	}

}
