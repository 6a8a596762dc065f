/*
 * Splits the intent's file names into full picture URLs, hands them to MomentPicAdapter inside the
 * GalleryViewPager, and keeps the PageControlView dots in step with the pager. The page listener
 * drives the dots on every swipe, and the opening page is set by hand once the adapter is in
 * place.
 */
package com.talrotec.tikids.bbt.myBaby.splendidMoments.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.adapter.MomentPicAdapter;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.bean.SplendidMomentsBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.pagecontrol.PageControlView;
import com.talrotec.tikids.bbt.utils.pageview.GalleryViewPager;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one moment, one zoomable page each. "imagePath" holds the comma-separated file
 * names under FTP_FILE_URL + the bean's commonPath; "currIcon", the full URL of the tapped
 * picture, chooses the first page. A moment without pictures closes at once.
 */
public class MomentPicActivity extends Activity {
	PageControlView pageControl;
	private GalleryViewPager mViewPager;
	List<String> imageList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moment_pic);
		Intent intent = getIntent();
		SplendidMomentsBean bean = (SplendidMomentsBean) intent.getSerializableExtra("bean");
		String imagePath = intent.getStringExtra("imagePath");
		String currIcon = intent.getStringExtra("currIcon");
		// Closing here, before setContentView's views are looked up, keeps a moment without
		// pictures from building an empty pager; the return stops the rest of onCreate from
		// running on a finishing activity.
		if (bean == null || StringUtils.isBlank(imagePath)) {
			finish();
			return;
		}
		for (String name : imagePath.split(",")) {
			// The three parts are joined as they stand, with nothing added between them:
			// "a.jpg,b.jpg" gives two URLs and two pages.
			imageList.add(CacheManagerApp.FTP_FILE_URL + bean.commonPath + name);
		}
		MomentPicAdapter pagerAdapter = new MomentPicAdapter(this, imageList);
		pageControl = (PageControlView) findViewById(R.id.pageControl);
		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
		// Keeps up to three pages on each side of the current one built, so nearby pictures are
		// already loaded when the user swipes back.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);
		final int size = pagerAdapter.getCount();
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pageControl.onScreenChange(position, size);
			}
		});
		// indexOf gives -1 when currIcon is null or differs in any character from the URLs built
		// above; Math.max turns that into the first page.
		int currId = Math.max(0, imageList.indexOf(currIcon));
		// With one picture no dots are set, and the pager never fires onPageSelected for it.
		if (size > 1) {
			pageControl.onScreenChange(currId, size);
		}
		mViewPager.setCurrentItem(currId);
		Button title_btn_left = (Button) findViewById(R.id.title_btn_left);
		title_btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
