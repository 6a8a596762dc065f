package com.talrotec.tikids.bbt.utils.pageview.touchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image page that fits its picture into the view, zooms by pinching and is dragged while
 * zoomed. onLeftSide and onRightSide tell GalleryViewPager when an edge of the picture is at the
 * edge of the view, so that a further drag turns the page.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 3f;

	public boolean onLeftSide = true;
	public boolean onRightSide = true;

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final PointF mLast = new PointF();
	private float mZoom = 1f;
	private float mFitScale = 1f;
	private final ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		super(context);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float zoom = Math.max(1f, Math.min(mZoom * factor, MAX_ZOOM));
				factor = zoom / mZoom;
				mZoom = zoom;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
	}

	/** True while the picture is not zoomed in: the pager may turn the page. */
	public boolean pagerCanScroll() {
		return mZoom <= 1f;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getScaleType() != ScaleType.MATRIX || getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLast.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScaleDetector.isInProgress() && mZoom > 1f) {
				mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
				fixTranslation();
			}
			mLast.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			mLast.set(event.getX(stay), event.getY(stay));
			break;
		}
		return true;
	}

	/** Scales the picture to fit the view and centres it. */
	private void fitImage() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		mFitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		mZoom = 1f;
		mMatrix.setScale(mFitScale, mFitScale);
		mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * mFitScale) / 2,
				(getHeight() - d.getIntrinsicHeight() * mFitScale) / 2);
		fixTranslation();
	}

	/** Keeps the picture over the view (centred where it is smaller) and updates the side flags. */
	private void fixTranslation() {
		Drawable d = getDrawable();
		mMatrix.getValues(mValues);
		float scale = mFitScale * mZoom;
		float w = d.getIntrinsicWidth() * scale, h = d.getIntrinsicHeight() * scale;
		float x = mValues[Matrix.MTRANS_X], y = mValues[Matrix.MTRANS_Y];
		float nx = w <= getWidth() ? (getWidth() - w) / 2 : Math.max(getWidth() - w, Math.min(x, 0));
		float ny = h <= getHeight() ? (getHeight() - h) / 2 : Math.max(getHeight() - h, Math.min(y, 0));
		mMatrix.postTranslate(nx - x, ny - y);
		onLeftSide = nx >= -1;
		onRightSide = nx + w <= getWidth() + 1;
		setImageMatrix(mMatrix);
	}
}
