/*
 * Looks up an image in the local cache on the calling thread and, on a miss, starts an
 * AsyncGetSimpleCacheImageTaskImpl to download it. The file name is the last path segment of the
 * URL in params[0], without its extension when hide is set. A hit calls the callback at once,
 * while a miss hands the same lookup settings to the download task. onResultIsNull is a hook that
 * runs when the download yields no bitmap.
 */
package com.framework.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncGetSimpleCacheImageTask {

	private String selfPath;

	private boolean hide = false;

	private String customFilePath = null;

	InputStream is = null;
	IImageCallBack callBack;
	String key;
	/**
	 * -1 is passed on to ImageUtil when no sample size or pixel limit has been set.
	 */
	int inSampleSize = -1;
	int maxNumOfPixels = -1;
	boolean isGlobal = false;
	
	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public String getSelfPath() {
		return selfPath;
	}

	public void setCustomFilePath(String customFilePath) {
		this.customFilePath = customFilePath;
	}

	public void setSelfPath(String selfPath) {
		this.selfPath = selfPath;
	}

	public int getMaxNumOfPixels() {
		return maxNumOfPixels;
	}

	public void setMaxNumOfPixels(int maxNumOfPixels) {
		this.maxNumOfPixels = maxNumOfPixels;
	}

	public void setImagePathToGlobal() {
		this.isGlobal = true;
	}

	public AsyncGetSimpleCacheImageTask(String key, IImageCallBack callBack) {
		this(key, callBack, -1);
	}

	public AsyncGetSimpleCacheImageTask(String key, IImageCallBack callBack, int inSampleSize) {
		this(null, key, callBack, inSampleSize);
	}

	public AsyncGetSimpleCacheImageTask(String selfPath, String key, IImageCallBack callBack, int inSampleSize) {
		this.selfPath = selfPath;
		this.key = key;
		this.callBack = callBack;
		this.inSampleSize = inSampleSize;
	}

	public void execute(String... params) {
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(params[0]);
			if (params.length > 1) {
				String s = params[1];
			}
			String photoName = myFileUrl.getFile();
			// "/img/a/b.png" splits into "", "img", "a", "b.png", so the name is "b.png", or "b"
			// when hide is set.
			String[] names = photoName.split(File.separator);
			int size = names == null ? 0 : names.length;
			if (size > 0) {
				photoName = names[size - 1];
				if (isHide() && photoName.lastIndexOf(".") >= 0) {
					photoName = photoName.substring(0, photoName.lastIndexOf("."));
				}
				KBMCLog.d("AsyncGetSimpleCacheImageTask photoName=", photoName);
				if (customFilePath != null) {
					bitmap = ImageUtil.readImagByParentPath(isGlobal, selfPath, photoName,
							inSampleSize, maxNumOfPixels, customFilePath);
				} else {
					bitmap = ImageUtil.readImagByParentPath(isGlobal, selfPath, photoName,
							inSampleSize, maxNumOfPixels);
				}
			}
			if (bitmap != null) {
				// On a hit the callback runs synchronously on the caller's thread; on a miss it
				// runs later from the download task's onPostExecute.
				callBack.imageLoaded(key, bitmap);
			} else {

				// not cached locally: download it in the background
				AsyncGetSimpleCacheImageTaskImpl atImg = new AsyncGetSimpleCacheImageTaskImpl(key, callBack, inSampleSize) {

					@Override
					public void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						if (result == null) {
							// Only a failed download reaches this hook; a cache hit never calls
							// it.
							onResultIsNull();
						}
					}

				};

				// The sample size, isGlobal, the paths, hide and the pixel limit are copied so the
				// download writes and reads the file this lookup checked, as it reads it.
				if (isGlobal) {
					atImg.setImagePathToGlobal();
				}

				atImg.setCustomFilePath(customFilePath);
				atImg.setSelfPath(selfPath);
				atImg.setHide(isHide());
				atImg.setMaxNumOfPixels(maxNumOfPixels);
				atImg.execute(params);
			}

		} catch (MalformedURLException e) {
			// A malformed URL is printed and no callback is called.
			e.printStackTrace();
		}

	}

	/**
	 * Empty by default; override it to react to a download that produced no bitmap.
	 */
	public void onResultIsNull() {

	}

}
