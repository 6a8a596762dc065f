/*
 * Holds one video's download state, starting as waiting (status 100) and stamped with its creation
 * time. getStatusInfo turns the status code into the list label, while progress and its text are
 * plain values that callers update.
 */
package com.talrotec.tikids.bbt.cc.model;

import java.util.Date;

/**
 * The download record of one CC video. Status is the downloader's: 100 waiting, 200 downloading,
 * 300 paused, 400 finished.
 */
public class DownloadInfo {
	private String videoId;
	private int status = 100;
	private int progress;
	private String progressText;
	private Date createTime = new Date();

	public DownloadInfo(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getStatusInfo() {
		switch (status) {
		case 200:
			return "下载中";
		case 300:
			return "暂停中";
		case 400:
			return "已下载";
		// Any code other than 200, 300 or 400, including the initial 100, reads as waiting.
		default:
			return "等待中";
		}
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getProgressText() {
		return progressText;
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}

	public Date getCreateTime() {
		return createTime;
	}
}
