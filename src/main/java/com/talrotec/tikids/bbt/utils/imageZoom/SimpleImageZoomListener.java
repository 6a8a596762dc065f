package com.talrotec.tikids.bbt.utils.imageZoom;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Drags the image with one finger and zooms it by pinching with two. A tap that does not move
 * is passed on as a click.
 */
public class SimpleImageZoomListener implements View.OnTouchListener {

	private ImageZoomState mState;
	private float mX, mY, mDownX, mDownY;
	private float mStartDistance, mStartZoom;
	private boolean mMoved;

	public void setZoomState(ImageZoomState state) {
		mState = state;
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mX = mDownX = event.getX();
			mY = mDownY = event.getY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mStartDistance = distance(event);
			mStartZoom = mState.getmZoom();
			mMoved = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the screen goes on dragging from where it is.
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			mX = event.getX(stay);
			mY = event.getY(stay);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				if (mStartDistance > 0) {
					mState.setmZoom(mStartZoom * distance(event) / mStartDistance);
				}
			} else {
				float x = event.getX(), y = event.getY();
				int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
				if (Math.abs(x - mDownX) > slop || Math.abs(y - mDownY) > slop) {
					mMoved = true;
				}
				mState.setmPan(mState.getmPanX() + (x - mX) / v.getWidth(), mState.getmPanY() + (y - mY) / v.getHeight());
				mX = x;
				mY = y;
			}
			mState.notifyObservers();
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				v.performClick();
			}
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
