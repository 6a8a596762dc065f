/*
 * Runnable that runs one Download on whatever thread executes it, turning any exception into an
 * error flag on the IDownLoadFlag and a what=-1 Handler message. getDownload exposes the Download
 * so a caller can cancel it or set hide mode before run starts.
 */
package com.talrotec.tikids.bbt.utils.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.framework.utils.KBMCLog;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;

/********************************************************************************************
 * 线程下载
 */
public class ThreadForRunnable implements Runnable {

	String TAG = "ThreadForRunnable********************";

	IDownLoadFlag obj;
	Context con;
	Handler handler;
	String url;

	Download download;

	public ThreadForRunnable(IDownLoadFlag obj, Context con, Handler handler,
			String url, boolean isSaveToCamera) {
		this.con = con;
		this.handler = handler;
		this.obj = obj;
		this.url = url;
		// No file name or type is passed, so progress messages from this path carry a null type
		// and no fileName entry.
		download = new Download(obj, con, url, handler, null, null,
				isSaveToCamera);
	}

	public Download getDownload() {
		return download;
	}

	public void run() {
		try {
			download.getDownloadData();
		} catch (Exception e) {
			// obj is used here without the null check Download applies, so it must be non-null
			// whenever the download can fail.
			obj.setDownLoadFlag(CacheManagerApp.DOWN_ERROR);
			Message msg = new Message();
			msg.what = -1;
			msg.getData().putString("error", "下载失败");
			handler.sendMessage(msg);
			KBMCLog.e(TAG, e.toString());
		}

	}
}
