package com.talrotec.tikids.bbt.utils.imageZoom;

import java.util.Observable;

/**
 * Zoom and pan of an ImageZoomView. The pan is the offset of the image centre from the view
 * centre, in view widths and heights. Observers hear of a change on notifyObservers().
 */
public class ImageZoomState extends Observable {

	private float mZoom = 1.0f;
	private float mPanX;
	private float mPanY;

	public float getmZoom() {
		return mZoom;
	}

	public void setmZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}

	public float getmPanX() {
		return mPanX;
	}

	public float getmPanY() {
		return mPanY;
	}

	public void setmPan(float panX, float panY) {
		if (panX != mPanX || panY != mPanY) {
			mPanX = panX;
			mPanY = panY;
			setChanged();
		}
	}
}
