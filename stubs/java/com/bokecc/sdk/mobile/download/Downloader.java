// Stand-in for the bokecc CC video SDK's Downloader (com.bokecc.sdk.mobile.download): copies a stored
// video (see VideoStore) out to the target file, on its own thread, telling the listener. Its status
// is 100 waiting, 200 downloading, 300 paused or 400 finished.
package com.bokecc.sdk.mobile.download;

import com.bokecc.sdk.mobile.VideoStore;
import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.bokecc.sdk.mobile.exception.ErrorCode;

import java.io.File;
import java.io.IOException;

public class Downloader {
	private static final int WAIT = 100;
	private static final int DOWNLOAD = 200;
	private static final int PAUSE = 300;
	private static final int FINISH = 400;

	private final File file;
	private final String videoId;
	private DownloadListener listener;
	private volatile int status = WAIT;
	private volatile boolean cancelled;

	/**
	 * userId and apiKey are ignored in this stub; in the CC video SDK they are the account
	 * credentials used to fetch the video.
	 */
	public Downloader(File file, String videoId, String userId, String apiKey) {
		this.file = file;
		this.videoId = videoId;
	}

	public void setDownloadListener(DownloadListener listener) {
		this.listener = listener;
	}

	public int getStatus() {
		return status;
	}

	public void start() {
		begin(false);
	}

	public void resume() {
		begin(true);
	}

	public synchronized void pause() {
		if (status == DOWNLOAD) {
			status = PAUSE;
		}
	}

	/** Stops a running download, or drops a waiting or paused one at once. */
	public synchronized void cancel() {
		cancelled = true;
		if (status != DOWNLOAD) {
			inBackground(new Runnable() {
				@Override
				public void run() {
					cancelled();
				}
			});
		}
	}

	private synchronized void begin(final boolean resume) {
		if (status == DOWNLOAD) {
			return;
		}
		status = DOWNLOAD;
		cancelled = false;
		inBackground(new Runnable() {
			@Override
			public void run() {
				download(resume);
			}
		});
	}

	private void inBackground(Runnable work) {
		new Thread(work).start();
	}

	private void download(boolean resume) {
		File from = VideoStore.file(videoId);
		if (!from.isFile()) {
			status = WAIT;
			listener.handleException(new DreamwinException(ErrorCode.INVALID_REQUEST, "no video " + videoId), status);
			return;
		}
		listener.handleStatus(videoId, DOWNLOAD);
		boolean whole;
		try {
			whole = VideoStore.copy(from, file, resume ? file.length() : 0, new VideoStore.Step() {
				@Override
				public boolean copied(long done, long total) {
					listener.handleProcess(done, total, videoId);
					return status == DOWNLOAD && !cancelled;
				}
			});
		} catch (IOException e) {
			status = PAUSE;
			listener.handleException(new DreamwinException(ErrorCode.NETWORK_ERROR, e.getMessage()), status);
			return;
		}
		if (cancelled) {
			cancelled();
		} else if (whole) {
			status = FINISH;
			listener.handleStatus(videoId, FINISH);
		} else {
			listener.handleStatus(videoId, PAUSE);
		}
	}

	private void cancelled() {
		status = WAIT;
		file.delete();
		listener.handleCancel(videoId);
	}
}
