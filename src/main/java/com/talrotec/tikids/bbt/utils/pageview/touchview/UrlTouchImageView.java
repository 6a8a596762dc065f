/*
 * Hosts one full-size TouchImageView and fills it from an image URL, loading bitmaps in the
 * background and keeping them in a per-instance map of soft references keyed by URL. setUrl tags
 * the image view with the requested URL and shows a cached bitmap at once. On a cache miss, a load
 * task runs; its callback caches the result and displays it only if the view still carries that
 * URL.
 */
package com.talrotec.tikids.bbt.utils.pageview.touchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.IImageCallBack;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class UrlTouchImageView extends RelativeLayout {

	protected TouchImageView mImageView;
	protected Context mContext;
	/**
	 * Soft references let the system reclaim bitmaps under memory pressure; a cleared entry counts
	 * as a miss and is loaded again.
	 */
	protected Map<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * -1 means no pixel limit is passed to the load task.
	 */
	private int maxNumOfPixels = -1;

	public UrlTouchImageView(Context ctx) {
		super(ctx);
		mContext = ctx;
		init();
	}

	public UrlTouchImageView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mContext = ctx;
		init();
	}

	public int getMaxNumOfPixels() {
		return maxNumOfPixels;
	}

	public void setMaxNumOfPixels(int maxNumOfPixels) {
		this.maxNumOfPixels = maxNumOfPixels;
	}

	public TouchImageView getImageView() {
		return mImageView;
	}

	protected void init() {
		mImageView = new TouchImageView(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mImageView.setLayoutParams(params);

		addView(mImageView);
	}

	public void setUrl(String imageUrl) {
		final String key = imageUrl;
		// The tag marks the latest request so that a slower, earlier load cannot replace the newer
		// picture.
		mImageView.setTag(key);

		SoftReference<Bitmap> sf = cacheImages.get(key);
		Bitmap bitmap = (sf == null) ? null : (Bitmap) sf.get();
		if (bitmap == null) {
			@SuppressWarnings("unchecked")
			AsyncGetSimpleCacheImageTask asynGetImg = new AsyncGetSimpleCacheImageTask(key, new IImageCallBack() {
				@Override
				public void imageLoaded(String key, Bitmap bitmap) {
					if (bitmap != null) {
						// A stale result is still cached below, so returning to that URL later
						// finds it in the map.
						if (key.equals(mImageView.getTag())) {
							mImageView.setScaleType(ImageView.ScaleType.MATRIX);
							mImageView.setImageBitmap(bitmap);
						}
						SoftReference<Bitmap> sf = new SoftReference<Bitmap>(bitmap);
						cacheImages.put(key, sf);
					}
				}
			});
			asynGetImg.setSelfPath("splendid");
			asynGetImg.setHide(true);
			if (maxNumOfPixels != -1) {
				asynGetImg.setMaxNumOfPixels(maxNumOfPixels);
			}

			// a URL ending in "/" names no image file
			if (!key.endsWith("/")) {
				// When the task is skipped, the image view keeps whatever it showed before.
				asynGetImg.execute(key);
			}
		} else {
			mImageView.setScaleType(ImageView.ScaleType.MATRIX);
			mImageView.setImageBitmap(bitmap);
		}
	}
}
