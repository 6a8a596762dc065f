package com.talrotec.tikids.bbt.cc;

import com.talrotec.tikids.bbt.cc.model.DownloadInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The download records of CC videos by video id, kept while the app runs.
 */
public class DataSet {
	private static final Map<String, DownloadInfo> downloadInfos = new HashMap<String, DownloadInfo>();

	/**
	 * null when no record exists for the video.
	 */
	public static synchronized DownloadInfo getDownloadInfo(String videoId) {
		return downloadInfos.get(videoId);
	}

	public static synchronized void updateDownloadInfo(DownloadInfo downloadInfo) {
		downloadInfos.put(downloadInfo.getVideoId(), downloadInfo);
	}
}
