/*
 * Shows a centered placeholder picture while a moment image loads, and offers setBigUrl to load
 * another image without the placeholder, so the current picture stays until the new bitmap
 * arrives.
 */
package com.talrotec.tikids.bbt.utils.pageview.touchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrotec.tikids.unicom.R;

public class MomentFileTouchImageView extends UrlTouchImageView {

	public MomentFileTouchImageView(Context ctx) {
		super(ctx);
	}

	public MomentFileTouchImageView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	@Override
	public void setUrl(String imageUrl) {
		mImageView.setScaleType(ImageView.ScaleType.CENTER);
		mImageView.setImageResource(R.drawable.splendid_moment_pic_default);
		super.setUrl(imageUrl);
	}

	public void setBigUrl(String imageUrl) {
		super.setUrl(imageUrl);
	}
}
