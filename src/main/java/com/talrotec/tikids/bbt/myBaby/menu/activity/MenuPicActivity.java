/*
 * Shows full-screen images in a swipeable pager, with the image paths arriving as one
 * "@"-separated string in the launching intent. onCreate splits the paths into imageList and binds
 * them to a MomentPicAdapter on a GalleryViewPager. MyPageChangeListener keeps a PageControlView
 * indicator in step with the page being shown. If the currIcon extra equals one of the paths, the
 * pager opens on that image. BindIMGTAsk is a separate task that decodes a Drawable away from the
 * UI thread and hands it to a subclass through onComplate.
 */
package com.talrotec.tikids.bbt.myBaby.menu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.adapter.MomentPicAdapter;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.pagecontrol.PageControlView;
import com.talrotec.tikids.bbt.utils.pageview.BasePagerAdapter;
import com.talrotec.tikids.bbt.utils.pageview.GalleryViewPager;
import com.talrotec.tikids.unicom.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MenuPicActivity extends Activity{
	PageControlView pageControl;
	final int defaluatWidth = 640;
	private GalleryViewPager mViewPager;
	List<String> imageList = new ArrayList();
	String[] imgPath_ary;
	
	String currIcon = "";
	
	int currId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_pic);
 		Intent intent =getIntent();
		String paths = intent.getStringExtra("paths");
		currIcon = intent.getStringExtra("currIcon");
		String imagePath = intent.getStringExtra("imageUrl");
		intent.getExtras().getString("folder");
		
		
		if (paths != null && !paths.equals("")) {
			
			imgPath_ary = paths.split("@");
			int len = imgPath_ary == null ? 0 : imgPath_ary.length;
			// A blank imageUrl extra closes the screen even when paths holds images.
			if(StringUtils.isBlank(imagePath) || len==0){
				this.finish();
			}
			for (int i = 0; i < len; i++) {
				imageList.add(imgPath_ary[i]);
			}
		}
		MomentPicAdapter pagerAdapter = new MomentPicAdapter(this, imageList);
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
			@Override
			public void onItemChange(int currentPosition) {
			}
		});
		pageControl = (PageControlView) findViewById(R.id.pageControl);
		
		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
		// Keeps up to three pages on each side of the current one alive, so neighbouring images
		// are not rebuilt on every swipe.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(pageControl, pagerAdapter.getCount()));
		// The indicator is only drawn when there is more than one image.
		if(pagerAdapter.getCount()>1){
			pageControl.onScreenChange(0,pagerAdapter.getCount());
		}
		Button title_btn_left = (Button) findViewById(R.id.title_btn_left);
		title_btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuPicActivity.this.finish();
			}
		});

		// 选择当前点击的那张
		if(StringUtils.isNotBlank(currIcon)){
			// The loop does not stop at the first match, so if currIcon appears twice the later
			// index wins. With no match, currId stays 0 and the first image is shown.
			for(int i=0;i<imageList.size();i++){
				String v = imageList.get(i);
				if(v.equals(currIcon)){
					currId = i;
				}
			}
		}
		mViewPager.setCurrentItem(currId);
		
	}
	 
	
         /**
          * Subclasses supply onComplate, which receives the decoded Drawable on the UI thread
          * after doInBackground finishes.
          */
         abstract public static class BindIMGTAsk extends AsyncTask<Void, Void, Drawable> {
		private String imgPath;
		private Context mContext;

		public BindIMGTAsk(Context context, String imgPath) {
			this.imgPath = imgPath;
			this.mContext = context;
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			InputStream is = null;
			ByteArrayOutputStream bos = null;
			try {
				is = Utils.getBitmapInputStreamFromSDCard(imgPath);
				return BitmapDrawable.createFromStream(is,System.currentTimeMillis()+"");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (bos != null) {
						bos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			onComplate(result);
		}

		abstract public void onComplate(Drawable drawable);
	}
	/**
	 * The page count is fixed when the listener is built, and each selected position is forwarded
	 * to the indicator with that count.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {// ViewPager页面滑动时的监听器
		int size = 0;
		PageControlView pageControlView;

		public MyPageChangeListener(PageControlView pageControlView, int size) {
			this.size = size;
			this.pageControlView = pageControlView;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		@Override
		public void onPageSelected(int position) {
			pageControlView.onScreenChange(position, size);
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}
}
