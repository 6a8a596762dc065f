/*
 * AsyncTask that repeats the cache lookup off the main thread and, on a miss, downloads the URL in
 * params[0], saves it through ImageUtil under the derived name and reads it back with the same
 * sample size and pixel limit. Name derivation matches AsyncGetSimpleCacheImageTask, so both look
 * at the same file, and isGlobal comes from the base class. A non-null bitmap goes to the callback
 * with the key.
 */
package com.framework.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncGetSimpleCacheImageTaskImpl extends AbstractAsyncImageTask {

	private String selfPath;

	private boolean hide = false;

	private String customFilePath = null;

	InputStream is = null;
	IImageCallBack callBack;
	String key;
	/**
	 * -1 means no sample size or pixel limit was set.
	 */
	int inSampleSize = -1;
	int maxNumOfPixels = -1;

	public void setCustomFilePath(String customFilePath) {
		this.customFilePath = customFilePath;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public String getSelfPath() {
		return selfPath;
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

	public AsyncGetSimpleCacheImageTaskImpl(String key, IImageCallBack callBack) {
		this(key, callBack, -1);
	}

	public AsyncGetSimpleCacheImageTaskImpl(String key, IImageCallBack callBack, int inSampleSize) {
		this.key = key;
		this.callBack = callBack;
		this.inSampleSize = inSampleSize;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			URL myFileUrl = new URL(params[0]);
			String photoName = myFileUrl.getFile();
			String[] names = photoName.split(File.separator);
			int size = names == null ? 0 : names.length;
			if (size > 0) {
				photoName = names[size - 1];
				// With hide set, "b.png" is looked up and saved as "b".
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

			if (bitmap == null) {
				// download, store on the SD card, then read back from there
				conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				if (photoName != null) {
					if (customFilePath != null) {
						ImageUtil.savePhotoSDCard(isGlobal, selfPath, is, photoName, customFilePath);
					} else {
						ImageUtil.savePhotoSDCard(isGlobal, selfPath, is, photoName);
					}
				}

				is.close();
				// The read after saving uses the same path arguments as the lookup, so it finds
				// the file just written.
				if (customFilePath != null) {
					bitmap = ImageUtil.readImagByParentPath(isGlobal, selfPath, photoName,
							inSampleSize, maxNumOfPixels, customFilePath);
				} else {
					bitmap = ImageUtil.readImagByParentPath(isGlobal, selfPath, photoName,
							inSampleSize, maxNumOfPixels);
				}
			}

		} catch (IOException e) {
			// A malformed URL or failed connection lands here before bitmap is set, so null
			// reaches onPostExecute.
			e.printStackTrace();
		} finally {
			// Runs on every path, releasing the stream and connection after a failure as well.
			try {
				if (is != null) {
					is.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	public void onPostExecute(Bitmap result) {
		// Null results are not passed to the callback; callers learn of them only by overriding
		// onPostExecute, as AsyncGetSimpleCacheImageTask does.
		if (result != null) {
			callBack.imageLoaded(key, result);
		}
		super.onPostExecute(result);
	}

}
