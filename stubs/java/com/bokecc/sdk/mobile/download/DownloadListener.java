// Stand-in for the bokecc CC video SDK's DownloadListener (com.bokecc.sdk.mobile.download): told of a
// download's status (200 downloading, 300 paused, 400 finished), progress, failure and cancel, on the
// downloader's thread.
package com.bokecc.sdk.mobile.download;

import com.bokecc.sdk.mobile.exception.DreamwinException;

public interface DownloadListener {
	void handleStatus(String videoId, int status);

	void handleProcess(long current, long total, String videoId);

	void handleException(DreamwinException exception, int status);

	void handleCancel(String videoId);
}
