package com.talrotec.tikids.bbt.cc;

import com.talrotec.tikids.bbt.utils.CacheManagerApp;

import java.io.File;

/**
 * Where downloaded CC videos are kept: one file per video id in videoPathStr.
 */
public class MediaUtil {

	public static String videoPathStr = CacheManagerApp.FILE_PATH + "video/";

	/**
	 * The file for this video id, with its folder made; null when the folder cannot be made.
	 */
	public static File createFile(String videoId) {
		File dir = new File(videoPathStr);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, videoId + ".mp4");
	}
}
