/*
 * Turns a download URL into a local file path under selfPath and reports a file already at that
 * path straight to the callback. Otherwise it hands the same params to an
 * AsyncDownloadFileTaskImpl, which gets the same path, hide flag and pixel limit and does the
 * network work. onResultIsNull is an empty hook that subclasses override to learn that no file
 * came back, whether from a malformed URL or a failed download.
 */
package com.melvitix.voice.sdk.download;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncDownloadFileTask {
	
	/**
	 * Passed back unchanged to the callback so callers can match a finished file to its request.
	 */
	String key;
	File downloadFile;

	private boolean hide = false;
	
	IDownloadCallBack callBack;
	InputStream is=null;
	//缩率
	int inSampleSize = -1;
	int maxNumOfPixels = -1;

	private String selfPath;
	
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

	public AsyncDownloadFileTask(String selfPath,String key, IDownloadCallBack callBack, int inSampleSize) {
		super();
		this.selfPath = selfPath;
		this.key = key;
		this.callBack = callBack;
		this.inSampleSize = inSampleSize;
	}

	public AsyncDownloadFileTask(String key, IDownloadCallBack callBack) {
		this(key, callBack, -1);
	}

	public AsyncDownloadFileTask(String key, IDownloadCallBack callBack, int inSampleSize) {
		this(null, key, callBack, inSampleSize);
	}

	public void execute(String... params) {
		try {
			// params[0] must hold the URL; a malformed URL is logged and the null hook fires.
			URL myFileUrl = new URL(params[0]);
			String customFileName = null;
			if (params.length > 1) {
				customFileName = params[1];
			}
			String photoName = myFileUrl.getFile();
			String[] names = photoName.split(File.separator);
			int size = 0;
			if (names != null)
				size = names.length;
			// A URL path of just "/" splits into an empty array, so downloadFile stays null and
			// the download is always delegated.
			if (size > 0) {
				// For a URL path /media/v/clip.amr the last segment clip.amr is kept, or clip when
				// hide is set.
				photoName = names[size - 1];
				if(isHide()) {
					// A name without a dot is kept whole, since lastIndexOf returns -1.
					if (photoName.lastIndexOf(".") >= 0) {
						photoName = photoName.substring(0,photoName.lastIndexOf("."));
					}
				}
				String path = selfPath + photoName;
				downloadFile = new File(path);
			}
			
			// An existing file is reported synchronously on the caller's thread, with no network
			// access.
			if(downloadFile!=null&&downloadFile.exists()){
				callBack.downloadEnd(key, downloadFile);
			}else{
				
				// The override first runs the Impl's onPostExecute, which reports non-null
				// results, then calls this outer task's onResultIsNull when the result is null.
				AsyncDownloadFileTaskImpl atImg = new AsyncDownloadFileTaskImpl(key,callBack){
					public void onPostExecute(File result) {
						super.onPostExecute(result); 
						if(result == null){
							onResultIsNull();
						}
					}
				};
				atImg.setSelfPath(selfPath);
				atImg.setHide(isHide());
				atImg.setMaxNumOfPixels(maxNumOfPixels);
				// The whole params array goes on, but the Impl reads only params[0].
				atImg.execute(params); 
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			onResultIsNull();
		}
	}
	
	public void onResultIsNull(){};

}
