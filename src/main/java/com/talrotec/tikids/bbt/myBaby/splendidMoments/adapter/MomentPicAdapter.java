package com.talrotec.tikids.bbt.myBaby.splendidMoments.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.talrotec.tikids.bbt.utils.pageview.BasePagerAdapter;
import com.talrotec.tikids.bbt.utils.pageview.GalleryViewPager;
import com.talrotec.tikids.bbt.utils.pageview.touchview.MomentFileTouchImageView;
import com.talrotec.tikids.bbt.utils.pageview.touchview.UrlTouchImageView;

import java.util.List;

/**
 * One zoomable page per image URL. The page shown is handed to the GalleryViewPager, which asks it
 * whether a swipe scrolls the image or turns the page.
 */
public class MomentPicAdapter extends BasePagerAdapter {

	public MomentPicAdapter(Context context, List<String> urls) {
		super(context, urls);
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		MomentFileTouchImageView iv = new MomentFileTouchImageView(mContext);
		iv.setUrl(mResources.get(position));
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		collection.addView(iv, 0);
		return iv;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object).getImageView();
	}
}
