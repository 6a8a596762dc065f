/*
 * Draws mBitmap scaled to fit the view, multiplied by the zoom of the shared ImageZoomState and
 * shifted by its pan. Each change the state announces redraws the view.
 */
package com.talrotec.tikids.bbt.utils.imageZoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows a bitmap fitted into the view, then zoomed and moved as its ImageZoomState says.
 */
public class ImageZoomView extends View implements Observer {

	/** The smallest zoom drawn, so the image never vanishes. */
	private static final float MIN_ZOOM = 0.25f;

	private Bitmap mBitmap;
	private ImageZoomState mState;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF mDst = new RectF();

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setImageZoomState(ImageZoomState state) {
		if (mState != null) {
			// Detaches from the old state so that its changes no longer redraw this view.
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without a bitmap, a state or a size, there is nothing to scale.
		if (mBitmap == null || mState == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Example: a 400x300 view with an 800x400 bitmap gives fit min(0.5, 0.75) = 0.5. At zoom 2
		// the scale is 1, and the image is drawn 800x400 around the centre.
		float fit = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		// The floor applies only to drawing; the state keeps any smaller zoom.
		float scale = fit * Math.max(mState.getmZoom(), MIN_ZOOM);
		float w = mBitmap.getWidth() * scale;
		float h = mBitmap.getHeight() * scale;
		// A pan of 0 puts the image centre at the view centre. A pan of 0.5 moves it half a view
		// width to the right.
		float cx = getWidth() * (0.5f + mState.getmPanX());
		float cy = getHeight() * (0.5f + mState.getmPanY());
		mDst.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
		canvas.drawBitmap(mBitmap, null, mDst, mPaint);
	}
}
