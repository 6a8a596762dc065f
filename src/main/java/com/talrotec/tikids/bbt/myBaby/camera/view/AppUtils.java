/*
 * Static helpers for the user's media directory, a free-space check, opening and closing an FTP
 * connection, the current time and trimmed text from a view.
 */
package com.talrotec.tikids.bbt.myBaby.camera.view;

import android.widget.TextView;

import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.framework.utils.filemanager.FileManager;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;

import ftp.FtpManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {
	
	/**
	 * 
	 * Function:  获取路径
	 *
	 * @return
	 */
	public static File getUserMediaFilePath(){
		// 创建目的地址
		File dir = new File(CacheManager.getRootPath() + "/KBMC/MdiaStorageDir/"
				+ CacheManager.getInstance().getUserBean().getUserName().trim());
		
		// 判断该目录是否存在
		if ( !dir.exists()) {
			// 目录不存在则创建,创建失败返回null
			if (!dir.mkdirs()) {
				// Returns null when the directory cannot be created, so callers must check before
				// using it.
				return null;
			}
		}
		return dir;
	}
	
	public static boolean hasFreeSize(){
		boolean flag = false;
		if(FileManager.hasSD()){
			// The free size is divided by 1024 twice and must then be strictly over 10: a value of
			// 10*1024*1024 gives exactly 10 and fails.
			if((FileManager.getSDFreeSize() / 1024L / 1024L) > 10L){
				flag = true;
			}
		}else{
			if((FileManager.getMobileFreeSize() / 1024L / 1024L) > 10L){
				flag = true;
			}
		}
		return flag;
	}
	
	public static FtpManager newFtpConnect() throws IOException{
		FtpManager myFtp = new FtpManager();
		String url = CacheManagerApp.SHOOLE_URL;
		if (url.contains("http://")) {
			String[] tmp = url.split("http://");
			if (tmp.length > 1) {
				url = tmp[1];
				if (url.contains("/")) {
					tmp = url.split("/");
					if (tmp.length > 1) {
						url = tmp[0];
					}
				}
			}
		}
		if (StringUtils.isNotBlank(url)) {
			url = "ftp." + url;
			myFtp.connect(url, 21, CacheManagerApp.GENERAL_FTP_ACROSS, CacheManagerApp.GENERAL_FTP_PWD);
		} else {
			// A blank host returns null without connecting.
			myFtp = null;
		}
		return myFtp;
	}
	

	public static void closeFtpConnect(FtpManager ftpManager) throws IOException{
		if(ftpManager != null)
			ftpManager.disconnect();
	}

	public static String getCurrentHHmmss(){
		// Gives the local time as 24-hour hours, minutes and seconds.
		SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
		return f.format(new Date());
	}
	
	public static String getStringByEditText(TextView editText) {
		return editText.getText().toString().trim();
	}
}
