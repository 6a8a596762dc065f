package com.talrotec.tikids.bbt.cc.model;

import com.bokecc.sdk.mobile.upload.VideoInfo;

/**
 * One video upload: the id the app gave it and the video's details.
 */
public class UploadInfo {
	private String uploadId;
	private VideoInfo videoInfo;

	public UploadInfo(String uploadId, VideoInfo videoInfo) {
		this.uploadId = uploadId;
		this.videoInfo = videoInfo;
	}

	public String getUploadId() {
		return uploadId;
	}

	public VideoInfo getVideoInfo() {
		return videoInfo;
	}
}
