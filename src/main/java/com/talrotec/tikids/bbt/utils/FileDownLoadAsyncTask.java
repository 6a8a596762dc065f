/*
 * Runs a FileDownloader on the AsyncTask background thread and turns its failures into user
 * messages. doInBackground builds the downloader and blocks inside download(). Each known
 * exception type is mapped to a negative code, which is sent to mHandler, and the listener
 * receives onDownloadSize(-1). The handler shows a matching toast and then calls exit(), which
 * stops the downloader. An optional progress bar is shown in onPreExecute and hidden in
 * onPostExecute, both on the UI thread.
 */
package com.talrotec.tikids.bbt.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.framework.utils.CustomToast;
import com.talrotec.tikids.bbt.exception.NotEnoughDiskSpaceException;
import com.talrotec.tikids.bbt.exception.NotNetException;
import com.talrotec.tikids.bbt.exception.NotWifiException;
import com.talrotec.tikids.bbt.utils.multiplethreaddownloader.downloader.DownloadProgressListener;
import com.talrotec.tikids.bbt.utils.multiplethreaddownloader.downloader.FileDownloader;
import com.garvebex.voice.R;

import java.io.File;

@Deprecated
public class FileDownLoadAsyncTask extends AsyncTask<Void, Void, Object> {
	private Context context;
	private String downloadUrl;
	DownloadProgressListener downloadProgressListener;
	FileDownloader downloader;
	File fileSaveDir;
	int threadNum;
	private LinearLayout progressbar;
	/**
	 * The no-argument Handler constructor binds it to the Looper of the thread that constructs the
	 * task, so build the task on the UI thread for the toasts to run there. The codes are: -1
	 * other failure, -2 low disk space, -3 not on Wi-Fi, -4 no network.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				// 附件下载失败
				new CustomToast(context).show(context
						.getString(com.talrotec.tikids.unicom.R.string.affix_file_download_fail));
				break;
			case -2:
				// 手机存储空间不足
				new CustomToast(context).show(context
						.getString(com.talrotec.tikids.unicom.R.string.not_enough_disk_space));
				break;
			case -3:
				new CustomToast(context).show(context
						.getString(com.talrotec.tikids.unicom.R.string.not_wifi));
				break;
			case -4:
				new CustomToast(context).show(context
						.getString(R.string.kbmc_task_nonet));
				break;
			default:
				break;
			}
			// Reached for every message, including unknown codes, so any failure report also stops
			// the download.
			FileDownLoadAsyncTask.this.exit();
		};
	};
	String targetFileName;

	public FileDownLoadAsyncTask(Context context, String downloadUrl, String targetFileName,
			File fileSaveDir, int threadNum,
			DownloadProgressListener downloadProgressListener) {
		super();
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.fileSaveDir = fileSaveDir;
		this.threadNum = threadNum;
		this.targetFileName = targetFileName;
		this.downloadProgressListener = downloadProgressListener;
	}

	public void setProgressbar(LinearLayout progressbar) {
		this.progressbar = progressbar;
	}

	@Override
	protected Object doInBackground(Void... params) {
		// The specific exception catches must stay above the final catch of Exception, which turns
		// everything else into code -1.
		try {
			// 初始化一个FileDownloader域对象
			downloader = new FileDownloader(context, downloadUrl, targetFileName,
					fileSaveDir, threadNum);
			downloader.download(downloadProgressListener);
		} catch (NotEnoughDiskSpaceException e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = -2;
			mHandler.sendMessage(msg);
			// Every failure branch passes -1 to the listener, so listeners can tell failure apart
			// by that value.
			downloadProgressListener.onDownloadSize(-1);
		}catch (NotNetException e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = -4;
			mHandler.sendMessage(msg);
			downloadProgressListener.onDownloadSize(-1);
		}
		
		catch (NotWifiException e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = -3;
			mHandler.sendMessage(msg);
			downloadProgressListener.onDownloadSize(-1);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = -1;
			mHandler.sendMessage(msg);
			downloadProgressListener.onDownloadSize(-1);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (null != progressbar && progressbar.isShown()) {
			progressbar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (null != progressbar && !progressbar.isShown()) {
			progressbar.setVisibility(View.VISIBLE);
		}
	}

	public void exit() {
		if (downloader != null) {
			downloader.exit();
		}
	}

	/**
	 * Returns false until doInBackground has created the downloader; after that it reports the
	 * downloader's own flag.
	 */
	public boolean getExited() {
		boolean result = false;
		if (downloader != null) {
			result = downloader.getExited();
		}
		return result;
	}
}
