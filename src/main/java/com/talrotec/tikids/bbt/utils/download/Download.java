/*
 * Streams one URL into a file under one of two cache directories and reports progress to a Handler
 * and to an IDownLoadFlag. getDownloadData does the blocking work and is run on a worker thread by
 * ThreadForRunnable; it calls updateProgressBar, which posts what=1 messages carrying the
 * percentage, type, URL and optional file name. Setting isCancelDownload from another thread stops
 * the work before the file is opened, or after the current buffer is written. setHide must be
 * called before getDownloadData to have any effect.
 */
package com.talrotec.tikids.bbt.utils.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.framework.utils.KBMCLog;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/***************************************************************************************************
 * 线程下载
 */
public class Download {

	String TAG = "*VideoDownload**********************";

	boolean isSaveToCamera;

	private long fileSize = 0;

	private boolean isHide = false;

	File dFile1;

	FileOutputStream outs1;

	private String downloadUrl;

	public boolean isCancelDownload = false;
	Context con;
	Handler handler;
	String fileName;
	String type;
	IDownLoadFlag obj;
	boolean isRunning = true;

	public Download(IDownLoadFlag obj, Context con, String url,
			Handler handler, String fileName, String type,
			boolean isSaveToCamera) {
		this.con = con;
		this.downloadUrl = url;
		this.handler = handler;
		this.obj = obj;
		this.fileName = fileName;
		this.type = type;
		this.isSaveToCamera = isSaveToCamera;
	}

	public boolean isHide() {
		return isHide;
	}

	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}

	public long getFileSize() {
		return fileSize;
	}

	/**
	 * Last percentage reported, so progress is sent only in steps of at least 2 points.
	 */
	int oldResult = 0;

	public void updateProgressBar(String url, int readLen, String fileName,
			int download_result_percent) {
		Message msg = new Message();
		msg.what = 1;
		// Reaching the content length reports 100 and the complete flag instead of the computed
		// percentage.
		if (readLen == fileSize) {
			msg.getData().putInt("size", 100);
			if (obj != null) {
				obj.setDownLoadFlag(CacheManagerApp.DOWN_COMPLETE);
			}
		} else {
			msg.getData().putInt("size", download_result_percent);
			if (obj != null) {
				obj.setDownLoadFlag(download_result_percent + "%");
			}
		}
		msg.getData().putString("type", type);
		msg.getData().putString("key", url);
		if (fileName != null) {
			msg.getData().putString("fileName", fileName);
		}
		handler.sendMessage(msg);
	}

	public void getDownloadData() throws Exception {
		URL myURL = new URL(downloadUrl);
		URLConnection conn = myURL.openConnection();
		conn.setUseCaches(false);
		conn.connect();
		InputStream is = conn.getInputStream();
		// getContentLength returns -1 when the server sends no length; progress is then never
		// reported during the copy.
		this.fileSize = conn.getContentLength();
		// In hide mode the last extension is cut from the URL, which changes both the saved file
		// name and the key in progress messages; for example ".../a.jpg.dat" becomes ".../a.jpg".
		if (this.isHide()) {
			int l = this.downloadUrl.lastIndexOf(".");
			downloadUrl = downloadUrl.substring(0, l);
		}
		String file_path = "";
		if (isSaveToCamera) {
			file_path = CacheManagerApp.FILE_CAMERA_PATH;
		} else {
			file_path = CacheManagerApp.FILE_PATH;
		}

		File path = new File(file_path);
		if (!path.exists()) {
			path.mkdirs();
		}
		File myFileTemp = new File(file_path, Utils.getFileName(downloadUrl));
		// A cancel requested before this point closes the stream without creating the file.
		if (isCancelDownload) {
			isRunning = false;
			is.close();
			return;
		}
		FileOutputStream fos = null;
		try {
		fos = new FileOutputStream(myFileTemp);
		byte buf[] = new byte[1024 * 100];
		int numread;
		int readLen = 0;
		while ((numread = is.read(buf)) > 0) {
			fos.write(buf, 0, numread);
			readLen = readLen + numread;
			KBMCLog.e("readLen--------fileSize--->" + readLen + " - "
					+ fileSize);
			if (fileSize != -1) {
				// For example 51200 of 1024000 bytes gives 5; with oldResult at 0 the difference 5
				// passes the 2-point step.
				int result = (int) (readLen * 100.0f / fileSize);
				if (result - oldResult >= 2) {
					updateProgressBar(downloadUrl, readLen, fileName, result);
					oldResult = result;
				}
				// This extra report at the exact end makes sure 100 is sent even when the last
				// step was under 2 points, so the final chunk can produce two messages.
				if (readLen == fileSize) {
					updateProgressBar(downloadUrl, readLen, fileName, result);
				}
			}
			// Cancelling mid-transfer leaves the partly written file on disk.
			if (isCancelDownload) {
				break;
			}
		}
		} finally {
		try {
			if (is != null)
				is.close();
			if (fos != null)
				fos.close();
			KBMCLog.i("Download----------", "Download is over!!!!!!");
		} catch (Exception ex) {
			KBMCLog.e(TAG, "error: " + ex.getMessage(), ex);
		}
		}
	}

}
