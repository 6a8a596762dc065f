// Stand-in for the bokecc CC video SDK's upload listener (com.bokecc.sdk.mobile.upload): told of an
// upload's status (200 uploading, 400 finished), progress and failure, on the uploader's thread.
package com.bokecc.sdk.mobile.upload;

import com.bokecc.sdk.mobile.exception.DreamwinException;

public interface UploadListener {
	void handleStatus(VideoInfo videoInfo, int status);

	void handleProcess(long current, long total, String videoId);

	void handleException(DreamwinException exception, int status);
}
