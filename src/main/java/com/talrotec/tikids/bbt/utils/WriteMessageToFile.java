/*
 * Appends how long login took to a text log on external storage. Callers first store the start
 * time with setLoginTimeBegin. saveCrashInfo2File then writes the seconds elapsed since that time
 * to 3ikids--logintime.txt in a 3ikids folder, and returns the file name.
 */
package com.talrotec.tikids.bbt.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WriteMessageToFile {

	public final static String TAG = "登陆时间";
	private static long mloginTimeBegin;

	public static long getLoginTimeBegin() {
		return mloginTimeBegin;
	}

	public static void setLoginTimeBegin(long loginTimeBegin) {
		mloginTimeBegin = loginTimeBegin;
	}

	public static String path_base = "";
	private static DateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm-ss");

	public static String saveCrashInfo2File() {
		StringBuffer sb = new StringBuffer();
		String fileName;
		try {
			long timestamp = System.currentTimeMillis();
			String time = format.format(new Date());
			// Dividing by 1000.0 keeps the fraction: a start 2500 ms ago writes **2.5**. If no
			// start was set it is 0, and the figure becomes seconds since the epoch.
			sb.append("**" + ((timestamp - getLoginTimeBegin()) / 1000.0)
					+ "**" + "\n");
			sb.append("------------------------\n");
			fileName = "3ikids--logintime.txt";

			// 获取文件所在的目录 如果目录不存在则创建目录
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				path_base = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				String path = "/3ikids/";

				// The folder is created if missing, and the file is opened in append mode, so each
				// call adds one record.
				File dir = new File(path_base + path);
				if (!dir.exists())
					dir.mkdirs();
				// 写入文件
				FileOutputStream fos = new FileOutputStream(path_base + path
						+ fileName, true);
				try {
					fos.write(sb.toString().getBytes());
				} finally {
					fos.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception makes the method return null. When storage is not mounted, nothing is
			// written, yet the file name is still returned.
			fileName = null;
		}
		return fileName;
	}
}
