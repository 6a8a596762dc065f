// Stand-in for the bokecc CC video SDK's Uploader (com.bokecc.sdk.mobile.upload): copies the video's
// file into the store (see VideoStore) under a new video id, on its own thread, telling the listener.
package com.bokecc.sdk.mobile.upload;

import com.bokecc.sdk.mobile.VideoStore;
import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.bokecc.sdk.mobile.exception.ErrorCode;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class Uploader {
	private static final int WAIT = 100;
	private static final int UPLOAD = 200;
	private static final int FINISH = 400;

	private final VideoInfo videoInfo;
	private UploadListener listener;

	/**
	 * userId and apiKey are ignored in this stub, unlike the SDK, where they identify the
	 * uploading account.
	 */
	public Uploader(VideoInfo videoInfo, String userId, String apiKey) {
		this.videoInfo = videoInfo;
	}

	public void setUploadListener(UploadListener listener) {
		this.listener = listener;
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload();
			}
		}).start();
	}

	private void upload() {
		final String videoId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		File from = new File(videoInfo.getFilePath());
		if (!from.isFile()) {
			listener.handleException(new DreamwinException(ErrorCode.PROCESS_FAIL, "no file " + from), WAIT);
			return;
		}
		listener.handleStatus(videoInfo, UPLOAD);
		try {
			VideoStore.copy(from, VideoStore.file(videoId), 0, new VideoStore.Step() {
				@Override
				public boolean copied(long done, long total) {
					listener.handleProcess(done, total, videoId);
					return true;
				}
			});
		} catch (IOException e) {
			listener.handleException(new DreamwinException(ErrorCode.NETWORK_ERROR, e.getMessage()), WAIT);
			return;
		}
		videoInfo.videoId = videoId;
		listener.handleStatus(videoInfo, FINISH);
	}
}
