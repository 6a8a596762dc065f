package com.talrotec.tikids.bbt.myBaby.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A camera control that keeps its image upright: the image is drawn turned back by the degree the
 * orientation listener hands in, around the view's centre.
 */
public class RotateImageView extends ImageView {
	private int mDegree = 0;

	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Any value is taken modulo 360, so 450 draws like 90.
	 */
	public void setDegree(int degree) {
		degree = (degree % 360 + 360) % 360;
		if (degree != mDegree) {
			mDegree = degree;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(-mDegree, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
