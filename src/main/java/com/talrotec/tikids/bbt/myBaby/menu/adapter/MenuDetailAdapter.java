/*
 * Shows the same meal-type rows as MenuAdapter, but puts each row's images in a GridView filled by
 * MenuDetailGridviewAdapter. The handler given to the constructor is passed on to that grid
 * adapter. The grid stays hidden unless imagePath is non-empty. When there are more than three
 * "@"-separated images, the grid height is set from a computed cell width. setBitmapToImageView
 * uses the same soft-cache and tag loading as MenuAdapter, except that a tap opens MenuPicActivity
 * on the tapped image.
 */
package com.talrotec.tikids.bbt.myBaby.menu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.IImageCallBack;
import com.talrotec.tikids.bbt.myBaby.menu.activity.MenuPicActivity;
import com.talrotec.tikids.bbt.myBaby.menu.bean.MenuBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuDetailAdapter extends BaseAdapter {

	private String type;
	private List menuList = new ArrayList();
	private Activity activity;
	private ListView listView;
	/**
	 * Held only to pass on to each row's MenuDetailGridviewAdapter.
	 */
	private Handler handler = null;
	private Map<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();
	String imagePath;
	String currIcon;
	
	public MenuDetailAdapter(List list, Activity ac, ListView listView,Handler handler) {
		this.menuList = list;
		this.activity = ac;
		this.listView = listView;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return menuList == null ? 0:menuList.size();
	}

	@Override
	public Object getItem(int position) {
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
			// A fresh row is inflated on every call, so the grid's visibility and height start
			// from the layout defaults each time.
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.new_menu_list_item, null);
			holder = new ViewHolder();

			holder.typeText = (TextView) convertView
					.findViewById(R.id.new_menu_type_text);
			
			holder.contentText = (TextView) convertView
					.findViewById(R.id.new_menu_item_text);
			holder.gv_menudetail_list=(GridView)convertView.findViewById(R.id.gv_menudetail_list);
			holder.gv_menudetail_list.setVisibility(View.GONE); //默认不显示 在下面判断显示和位置
			// Same codes as MenuAdapter: "0" through "4" pick a label, and anything else blanks
			// it.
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
			
			if (imagePath == null || imagePath.equals("")){
				return convertView;
			}else{
				holder.gv_menudetail_list.setVisibility(View.VISIBLE);
				holder.gv_menudetail_list.setAdapter(new MenuDetailGridviewAdapter(menuBean,activity,holder.gv_menudetail_list,handler));
				String[] this_length= imagePath.split("@");
				if(this_length.length>3){
					int img_point=10;
					// Integer arithmetic over n images: for example, with a width of 1080 and 4
					// images, (1080-3*10-50)/4 gives 250, so the grid is 750 high. With three or
					// fewer images, the grid keeps its layout height.
					int width=(CacheManagerApp.WIDTH_PIXELS-(this_length.length-1)*img_point-50)/this_length.length;
					ViewGroup.LayoutParams p = holder.gv_menudetail_list.getLayoutParams();
					p.height=width*3;//gridview最多显示3行
					holder.gv_menudetail_list.setLayoutParams(p);
				}
			}
			
		}

		return convertView;
	}
	

	private void setBitmapToImageView(ImageView view, String cacheId,
			final String imgePath,final String imgPath_ary) {
		if (imgePath == null || imgePath.trim().equals("")) {
			return;
		}
		view.setVisibility(View.VISIBLE); //设置成可见
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the cache id. MenuPicActivity opens on the page whose path equals
				// it, so the cache id must be a path taken from the "@"-separated string.
				currIcon =(String) v.getTag();
				
				Intent intent = new Intent();
				intent.putExtra("imageUrl", imgePath);
				// MenuPicActivity splits this string on "@" to build its pages.
				intent.putExtra("paths", imgPath_ary);
				intent.putExtra("currIcon", currIcon);
				intent.setClass(activity, MenuPicActivity.class);
				activity.startActivity(intent);
				// Cleared after launch, so a value never lingers into the next tap.
				currIcon="";
			}
		});
		view.setTag(cacheId);
		SoftReference<Bitmap> sf = cacheImages.get(cacheId);
		Bitmap bitmap = sf == null ? null : sf.get();
		if (bitmap == null) {
			view.setImageResource(R.drawable.menu_default);
			AsyncGetSimpleCacheImageTask asynGetImg = new AsyncGetSimpleCacheImageTask(
					cacheId, new IImageCallBack() {
						@Override
						public void imageLoaded(String key, Bitmap bitmap) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(key);
							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(bitmap);
							}
							SoftReference<Bitmap> sf = new SoftReference<Bitmap>(
									bitmap);
							// The bitmap is cached even when no view with this tag is found, so a
							// later bind of the same path can skip the load.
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
		//照片列表
		GridView gv_menudetail_list;

	}

}
