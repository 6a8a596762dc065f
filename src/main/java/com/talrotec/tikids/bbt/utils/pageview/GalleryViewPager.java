/*
 * Lets the pager turn pages only when the current TouchImageView reports pagerCanScroll, or
 * reports an edge flag that matches the swipe direction. Each touch event first goes through
 * handleMotionEvent, which records the press point and measures the travel from it. Both touch
 * methods then check mCurrentView's state before they hand the event to the ViewPager.
 * mCurrentView must be assigned before any touch reaches the pager, since both methods read it on
 * every event.
 */
package com.talrotec.tikids.bbt.utils.pageview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talrotec.tikids.bbt.utils.pageview.touchview.TouchImageView;

public class GalleryViewPager extends ViewPager {

	public TouchImageView mCurrentView;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Press point of the first pointer, set on ACTION_DOWN and used as the origin for later moves
	 * and the release.
	 */
	PointF last;

	/**
	 * Returns null for a press or any other action; for a move or release it returns the offset
	 * {dx, dy} of the first pointer from the press point, e.g. a press at x=300 and a move to
	 * x=220 give dx=-80.
	 */
	private float[] handleMotionEvent(MotionEvent event) {
		float[] xy = null;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// down
		case MotionEvent.ACTION_DOWN:
			last = new PointF(event.getX(0), event.getY(0));
			break;
		// move / up
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			PointF current = new PointF(event.getX(0), event.getY(0));
			// x,y移动开始减去移动之间的差额
			xy = new float[] { current.x - last.x, current.y - last.y };
			break;
		}
		return xy;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		// The release always reaches the pager so it can finish a drag it started, even if the
		// checks below keep the event from it; the result of this call is not returned.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onTouchEvent(event);
		}
		float[] xy = handleMotionEvent(event);
		if (mCurrentView.pagerCanScroll()==true) {
			ret = super.onTouchEvent(event);
		} else if ((xy != null) && (mCurrentView.onRightSide==true) && (xy[0] < 0)) {
			ret = super.onTouchEvent(event);
		} else if (((xy != null) && (mCurrentView.onLeftSide==true) && (xy[0] > 0))) {
			ret = super.onTouchEvent(event);
		} else if ((xy == null) && ((mCurrentView.onLeftSide==true) || mCurrentView.onRightSide==true)) {
			ret = super.onTouchEvent(event);
		}
		return ret;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean ret = false;
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onInterceptTouchEvent(event);
		}
		float[] xy = handleMotionEvent(event);
		// Same checks as onTouchEvent, here deciding whether the pager takes the gesture away from
		// the image.
		if (mCurrentView.pagerCanScroll()) {
			ret = super.onInterceptTouchEvent(event);
		} else if ((xy != null) && (mCurrentView.onRightSide) && (xy[0] < 0)) {
			ret = super.onInterceptTouchEvent(event);
		} else if (((xy != null) && (mCurrentView.onLeftSide) && (xy[0] > 0))) {
			ret = super.onInterceptTouchEvent(event);
		} else if ((xy == null) && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			
			ret = super.onInterceptTouchEvent(event);
		}
		return ret;
	}

}
