/*
 * Lists the meals of a menu. Each row shows a meal-type label, the meal text, and up to four
 * thumbnails taken from the bean's comma-separated imagePath. Thumbnails load through
 * AsyncGetSimpleCacheImageTask with the "menu" folder. Decoded bitmaps are kept in a map of soft
 * references keyed by path, so rows reuse them while memory allows. Each ImageView is tagged with
 * its path so the async callback can find, by tag, the view still showing that image. Tapping a
 * thumbnail opens ImageViewZoomActivity.
 */
package com.talrotec.tikids.bbt.myBaby.menu.adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.talrotec.tikids.bbt.myBaby.menu.bean.MenuBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.imageZoom.ImageViewZoomActivity;
import com.talrotec.tikids.unicom.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuAdapter extends BaseAdapter {

	/**
	 * Shared across getView calls and overwritten for each row; it holds no per-row state.
	 */
	private String type;
	private List menuList = new ArrayList();
	private Activity activity;
	private ListView listView;
	private Map<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();
	String imagePath;
	
	
	public MenuAdapter(List list, Activity ac, ListView listView) {
		this.menuList = list;
		this.activity = ac;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return menuList == null ? 0:menuList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the MenuBean, so callers of getItem must look the bean
		// up themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MenuBean menuBean = (MenuBean) menuList.get(position);
		ViewHolder holder;
		if (menuList != null && (menuList.size() > 0)) {
			// A new row is inflated on every call and the recycled convertView is ignored, so no
			// image or listener carries over from another row.
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.menu_list_item, null);
			holder = new ViewHolder();

			holder.typeText = (TextView) convertView
					.findViewById(R.id.menu_type_text);
			
			holder.contentText = (TextView) convertView
					.findViewById(R.id.menu_item_text);
			holder.imageView0 = (ImageView) convertView
					.findViewById(R.id.menu_img0);
			holder.imageView1 = (ImageView) convertView
					.findViewById(R.id.menu_img1);
			holder.imageView2 = (ImageView) convertView
					.findViewById(R.id.menu_img2);
			holder.imageView3 = (ImageView) convertView
					.findViewById(R.id.menu_img3);

			// mealType codes "0" through "4" select the five labels; any other string leaves the
			// label blank.
			type = ((MenuBean)menuList.get(position)).mealType;
			
			if(type.equals("0")){
				holder.typeText.setText(activity.getString(R.string.menu_breakfast));
			}else if(type.equals("1")){
				holder.typeText.setText(activity.getString(R.string.menu_breakfast_add));
			}else if(type.equals("2")){
				holder.typeText.setText(activity.getString(R.string.menu_lunch));
			}else if(type.equals("3")){
				holder.typeText.setText(activity.getString(R.string.menu_lunch_add));
			}else if(type.equals("4")){
				holder.typeText.setText(activity.getString(R.string.menu_dinnert));
			}else{
				holder.typeText.setText("");
			}
			holder.contentText.setText(menuBean.mealContent);
			
			imagePath = menuBean.imagePath;
			// A row with no images returns here with only its label and text set.
			if (imagePath == null || imagePath.equals("")){
				return convertView;
			}
			
			if (null != imagePath && !imagePath.equals("")) {
				// Measures the text after the last dot of the whole string. For "p/1.png,p/2.jpg",
				// pos is 11 and the length is 15, so the suffix length is 15-11-1=3 and the images
				// load. For "p/photo", which has no dot, pos is -1, so the suffix length is
				// 7-(-1)-1=7 and the row shows no images.
				int pathLength = imagePath.length();
				int pos = imagePath.lastIndexOf(".") ;
				int suffixNameLength = pathLength - pos -1;
				if(suffixNameLength >= 5){
					return convertView;
				}
				String[] imgPath_ary = imagePath.split(",");
				// Only the first four paths get an ImageView; any further entries are ignored.
				for (int i = 0; i < imgPath_ary.length; i++) {
					if (i == 0) {
						setBitmapToImageView(holder.imageView0,
								imgPath_ary[i], imgPath_ary[i]);
					} else if (i == 1) {
						setBitmapToImageView(holder.imageView1,
								imgPath_ary[i], imgPath_ary[i]);
					} else if (i == 2) {
						setBitmapToImageView(holder.imageView2,
								imgPath_ary[i], imgPath_ary[i]);
					} else if (i == 3) {
						setBitmapToImageView(holder.imageView3,
								imgPath_ary[i], imgPath_ary[i]);
					}
				}
			}

		}

		return convertView;
	}
	

	private void setBitmapToImageView(ImageView view, String cacheId,
			final String imgePath) {
		// A blank path leaves the view exactly as it was inflated, without a listener or tag.
		if (imgePath == null || imgePath.trim().equals("")) {
			return;
		}
		view.setVisibility(View.VISIBLE); //设置成可见
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				// The cached file path is worked out at click time from the URL and the "menu"
				// folder, and passed along with the raw URL.
				intent.putExtra("pathName", CacheManagerApp.getFilePathByUrl(imgePath, false, "menu",false));
				intent.putExtra("folder", "menu");
				intent.putExtra("imageUrl", imgePath);
				intent.setClass(activity, ImageViewZoomActivity.class);
				activity.startActivity(intent);
			}
		});
		// The tag must equal the cache key, because the load callback finds the view by this tag.
		view.setTag(cacheId);
		SoftReference<Bitmap> sf = cacheImages.get(cacheId);
		Bitmap bitmap = sf == null ? null : sf.get();
		// On a cache miss, or when the soft reference has been cleared, the placeholder is shown
		// until the async load returns.
		if (bitmap == null) {
			view.setImageResource(R.drawable.menu_default);
			AsyncGetSimpleCacheImageTask asynGetImg = new AsyncGetSimpleCacheImageTask(
					cacheId, new IImageCallBack() {
						@Override
						public void imageLoaded(String key, Bitmap bitmap) {
							// If no view in the list still carries this key, nothing is drawn, but
							// the bitmap is still cached for the next time that path is bound.
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(key);
							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(bitmap);
							}
							SoftReference<Bitmap> sf = new SoftReference<Bitmap>(
									bitmap);
							cacheImages.put(key, sf);
						}
					});
			asynGetImg.setSelfPath("menu");
			asynGetImg.execute(imgePath);
		} else {
			view.setImageBitmap(bitmap);
		}
	}

	class ViewHolder {

		TextView typeText;
		TextView contentText;
		
		ImageView imageView0;
		ImageView imageView1;
		ImageView imageView2;
		ImageView imageView3;
		

	}

}
