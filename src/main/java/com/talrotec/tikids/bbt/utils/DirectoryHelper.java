/*
 * Creates the app's two cache directories on external storage, but only when that storage reports
 * MEDIA_MOUNTED; otherwise it does nothing.
 */
package com.talrotec.tikids.bbt.utils;

import android.os.Environment;

import java.io.File;

/**
 * 创建文件夹工具类
 * 
 */
public class DirectoryHelper {
	public void getSdCardPath(){
		createFile();
	}

	/**
	 * 创建文件夹
	 */
	public void createFile() {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				
				File path = new File(CacheManagerApp.FILE_PATH);
				if (!path.exists()) {
					path.mkdirs();
				}
				File path2 = new File(CacheManagerApp.GET_AV_FILE_FROM_SD_PATH);
				if (!path2.exists()) {
					path2.mkdirs();
				}
			}
		} catch (Exception e) {
			// Failures are printed and swallowed, so callers get no signal that a folder is
			// missing.
			e.printStackTrace();
		}
	}
}
