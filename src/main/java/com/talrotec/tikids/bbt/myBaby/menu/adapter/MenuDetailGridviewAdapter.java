/*
 * Shows a meal's photos in a grid. The constructor splits MenuBean.imagePath on "@" into image
 * URLs, sets the grid to one, two or three columns from how many there are, and writes the screen
 * size into TIKidsApp. getView creates a touch image view per URL, sized by that count. Tapping an
 * item's "next" layout opens MenuPicActivity with the whole path string and the tapped URL. A
 * recycled view only gets the new URL and tag.
 */
package com.talrotec.tikids.bbt.myBaby.menu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.myBaby.menu.activity.MenuPicActivity;
import com.talrotec.tikids.bbt.myBaby.menu.bean.MenuBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.pageview.touchview.MomentFileTouchImageView;
import com.talrotec.tikids.unicom.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class MenuDetailGridviewAdapter extends BaseAdapter {
	private Activity ac;
	private GridView gridview;
	private Map<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Static and rewritten by every constructor, so the last adapter built decides it. It is 9/16
	 * of the screen width, e.g. 1080 * 9 / 16 = 607.
	 */
	public static int img_height = 0;
	int count = 0;
	int img_weight = 0;
	public static final int SPACE_WIDTH = 50;
	public static final int GRIDVIEW_SPACE_WIDTH = 10;
	String imagePath, currIcon;
	boolean isHaveVideo, isVideo = false;
	MenuBean menuBean;
	private Handler handler = null;
	String[] images;
	
	public MenuDetailGridviewAdapter(MenuBean menuBean, Activity ac, GridView gridview, Handler handler) {
		this.handler = handler;
		this.menuBean = menuBean;
		this.ac = ac;
		this.gridview = gridview;
		// Overwrites the app-wide screen size that the sizing in getView reads.
		TIKidsApp.screenWidth = ac.getWindowManager().getDefaultDisplay().getWidth();
		TIKidsApp.screenHeight = ac.getWindowManager().getDefaultDisplay().getHeight();
		img_weight = TIKidsApp.screenWidth;
		img_height = TIKidsApp.screenWidth * 9 / 16;
		imagePath = menuBean.imagePath;
		// A null or empty path leaves images null, so count is 0, no rows are shown and the column
		// count is left as it was.
		if(imagePath != null && !imagePath.equals("")){
			images = imagePath.split("@");
		}
		count = images == null ? 0 : images.length;
		// More than two images still gives only three columns.
		if (count == 1) {
			gridview.setNumColumns(1);
		} else if (count == 2) {
			gridview.setNumColumns(2);
		} else if(count > 2){
			gridview.setNumColumns(3);
		}
	}

	public int getCount() {
		return count;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final String key = images[position];
		// Only the two-image branch reads this. With WIDTH_PIXELS 1080 it is (1080 - 10 - 50) / 2
		// = 510.
		int picHeight = (CacheManagerApp.WIDTH_PIXELS - (count - 1) * GRIDVIEW_SPACE_WIDTH - SPACE_WIDTH) / count;
		if (convertView == null) {
			final ViewHolder holder = new ViewHolder();
			MomentFileTouchImageView iv = new MomentFileTouchImageView(ac);
			int width = 0;
			int height = 0;
			// A single image fills the screen width at half that height, e.g. 1080 x 540.
			if (count == 1) {
				width = TIKidsApp.screenWidth;
				height = width / 2;
			} else {
				if(count > 1 && count < 3){
					height = picHeight;
					width=TIKidsApp.screenWidth / count;
				} else {
					// Three or more images: (1080 - 20 - 50) / 3 = 336 high, and 1080 / 3 = 360
					// wide.
					height = (CacheManagerApp.WIDTH_PIXELS - 2* GRIDVIEW_SPACE_WIDTH - SPACE_WIDTH) / 3;
					width = TIKidsApp.screenWidth / 3;
				}
			}
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(width, height);
			// Caps decoded image size at the full screen area.
			iv.setMaxNumOfPixels(TIKidsApp.screenWidth * TIKidsApp.screenHeight);
			iv.setUrl(key);
			iv.setLayoutParams(p);
			
			
			// The image view is added into the layout's container by code, and the layout's own
			// "pic" view is hidden.
			convertView = ac.getLayoutInflater().inflate(R.layout.moments_card_gridview_item, null);
			holder.pic = iv;
			
			final FrameLayout frame = (FrameLayout) convertView.findViewById(R.id.frame);
			LinearLayout container = (LinearLayout) convertView.findViewById(R.id.container);
			LinearLayout next = (LinearLayout) convertView.findViewById(R.id.next);
			frame.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.pic).setVisibility(View.GONE);
			container.addView(iv);
			// The listener reads this tag at click time, not the key captured here, so a recycled
			// view that got a new URL opens the right picture.
			holder.pic.setTag(key);

			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currIcon = (String) holder.pic.getTag();
					Intent intent = new Intent();
					// Both extras carry the whole "@"-joined string, not a single URL.
					intent.putExtra("imageUrl", imagePath);
					intent.putExtra("paths", imagePath);
					intent.putExtra("currIcon", currIcon);
					intent.setClass(ac, MenuPicActivity.class);
					ac.startActivity(intent);
					currIcon = "";
				}

			});
			convertView.setTag(holder);
		} else {
			// The layout params set at creation stay valid, because count is fixed for the
			// adapter's life.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.pic.setUrl(key);
			holder.pic.setTag(key);
		}

	return convertView;
	
	
	}

	class ViewHolder {
		public MomentFileTouchImageView pic;
	}
}
