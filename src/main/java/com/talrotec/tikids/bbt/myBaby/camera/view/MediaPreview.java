package com.talrotec.tikids.bbt.myBaby.camera.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera preview of MediaRecorderActivity. The camera is opened when the surface appears and
 * released when it goes, so hiding this view (as a video recording does) frees the camera for
 * MediaRecorder, and showing it again reopens it. getCamera() is null while there is no camera.
 */
public class MediaPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera;

	public MediaPreview(Context context) {
		super(context);
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public Camera getCamera() {
		return mCamera;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (mCamera == null) {
				mCamera = Camera.open();
			}
			// Camera.open() gives null on a device without a back camera.
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
			}
		} catch (Exception e) {
			// The camera is in use or cannot be opened: the screen stays without a preview.
			e.printStackTrace();
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	public void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
