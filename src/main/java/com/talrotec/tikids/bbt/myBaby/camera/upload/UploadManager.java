/*
 * Singleton upload manager that hands out the moment upload provider and broadcasts whether upload
 * status should be shown in the title bar. Its title state depends on whether tasks remain queued
 * and on the network check.
 */
package com.talrotec.tikids.bbt.myBaby.camera.upload;

import android.content.Intent;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.myBaby.camera.upload.impl.MomentUploadProviderImple;

import ftp.upload.AbstractUploadManager;
import ftp.upload.UploadProvider;

/**
 * 
 * 上传管理类
 *
 */
public class UploadManager extends AbstractUploadManager {
	public static synchronized AbstractUploadManager getInstance() {
		if(instance==null){
			instance = new UploadManager();
		}
		return instance;
	}
	private UploadManager() {
		super();
	}

	@Override
	public UploadProvider initCourseUploadProviderImple(){
		return null;
	}
	@Override
	public UploadProvider initMomentUploadProviderImple() {
		return new MomentUploadProviderImple(this);
	}
	@Override
	public void setTitleStatus() {
		Intent intent=new Intent();
		// The show action is sent only when hasTask() is true and isNotNetWork() is false; in
		// every other case the hide action is broadcast.
		if(hasTask()&&!TIKidsApp.getInstance().isNotNetWork()){
			intent.setAction("showTitleStatus");
		}else{
			intent.setAction("hideTitleStatus");
		}
		CacheManager.getInstance().getApplication().sendBroadcast(intent);
	}
}
