package com.talrotec.tikids.bbt.cc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.bokecc.sdk.mobile.upload.UploadListener;
import com.bokecc.sdk.mobile.upload.Uploader;
import com.bokecc.sdk.mobile.upload.VideoInfo;

/**
 * Uploads one video at a time to the CC video cloud. Started with the extras "title", "tag",
 * "desc", "filePath" and "uploadId"; a start while an upload runs is ignored. Every change goes
 * out as a "video.upload" broadcast with the uploadId: status 200 with "progress" (0..100) while
 * uploading, status 400 with the new "videoId" when finished, or "errorCode" on failure.
 */
public class UploadService extends Service {

	private String uploadId;
	/**
	 * True whenever no upload is running.
	 */
	private volatile boolean stop = true;

	private UploadBinder binder = new UploadBinder();

	private UploadListener uploadListener = new UploadListener() {

		@Override
		public void handleStatus(VideoInfo videoInfo, int status) {
			Intent intent = newBroadcast();
			intent.putExtra("status", status);
			if (status == 400) {
				intent.putExtra("videoId", videoInfo.getVideoId());
				finishUpload();
			}
			sendBroadcast(intent);
		}

		@Override
		public void handleProcess(long current, long total, String videoId) {
			Intent intent = newBroadcast();
			intent.putExtra("status", 200);
			intent.putExtra("progress", (int) (current * 100 / Math.max(total, 1)));
			sendBroadcast(intent);
		}

		@Override
		public void handleException(DreamwinException exception, int status) {
			Intent intent = newBroadcast();
			intent.putExtra("errorCode", exception.getErrorCode().Value());
			finishUpload();
			sendBroadcast(intent);
		}
	};

	public class UploadBinder extends Binder {
		public boolean isStop() {
			return stop;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null || !stop) {
			return START_NOT_STICKY;
		}
		VideoInfo videoInfo = new VideoInfo();
		videoInfo.setTitle(intent.getStringExtra("title"));
		videoInfo.setTags(intent.getStringExtra("tag"));
		videoInfo.setDescription(intent.getStringExtra("desc"));
		videoInfo.setFilePath(intent.getStringExtra("filePath"));
		uploadId = intent.getStringExtra("uploadId");
		Uploader uploader = new Uploader(videoInfo, "YOUR_CC_USER_ID", "YOUR_CC_API_KEY");
		uploader.setUploadListener(uploadListener);
		stop = false;
		uploader.start();
		return START_NOT_STICKY;
	}

	private Intent newBroadcast() {
		Intent intent = new Intent("video.upload");
		intent.putExtra("uploadId", uploadId);
		return intent;
	}

	/**
	 * The service stays while SendMomentActivity is bound to it, ready for the next upload.
	 */
	private void finishUpload() {
		stop = true;
		stopSelf();
	}
}
