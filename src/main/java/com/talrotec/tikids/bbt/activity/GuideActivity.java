/*
 * Shows a three-page swipe introduction whose page views are inflated once in onCreate and kept in
 * pageViews. Both the pager adapter and the dot row read pageViews, so there is one dot per page.
 * The adapter adds and removes these same View objects instead of inflating new ones. Each page
 * change calls showDot to light the dot for the new position. The dots are created and the first
 * one lit before the pager is set up, because showDot reads the dots array.
 */
package com.talrotec.tikids.bbt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.talrotec.tikids.bbt.login.act.LoginActivity;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次启动的引导页: three pages with a dot for each; the last page's button leads to the login.
 */
public class GuideActivity extends Activity {

	private ViewPager guidePages;
	private ViewGroup viewGroup;
	private List<View> pageViews = new ArrayList<View>();
	private ImageView[] dots;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects a window feature requested after content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_activity);
		LayoutInflater inflater = getLayoutInflater();
		pageViews.add(inflater.inflate(R.layout.viewpager_page1, null));
		pageViews.add(inflater.inflate(R.layout.viewpager_page2, null));
		pageViews.add(inflater.inflate(R.layout.viewpager_page3, null));
		// The close button is looked up only on the last page (index size - 1, the third).
		// Finishing after starting the login means Back from the login does not return to the
		// guide.
		pageViews.get(pageViews.size() - 1).findViewById(R.id.btn_close_guide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				finish();
			}
		});

		viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
		// Sized from pageViews after all three pages are added, so dot i always pairs with page i.
		dots = new ImageView[pageViews.size()];
		for (int i = 0; i < dots.length; i++) {
			dots[i] = new ImageView(this);
			dots[i].setPadding(5, 0, 5, 0);
			viewGroup.addView(dots[i]);
		}
		showDot(0);

		guidePages = (ViewPager) findViewById(R.id.guidePages);
		guidePages.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view object is reused each time; destroyItem removes it from the
				// container so it has no parent when it is added again.
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		guidePages.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	/**
	 * Lights exactly one dot. For position 1 of three, dots 0 and 2 get page_off and dot 1 gets
	 * page_on; a position outside 0..length-1 leaves every dot off.
	 */
	private void showDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.page_on : R.drawable.page_off);
		}
	}
}
