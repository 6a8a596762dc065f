/*
 * Contract for one kind of upload queue. It provides lists of queued, completed, failed and all
 * tasks, cancels and removes lists of tasks, and queues, restarts or completes single tasks. It
 * also starts uploading from an activity with a handler. AbstractUploadManager keeps several
 * providers, asks each one hasTask, and calls clear on them when its instance is destroyed.
 */
package ftp.upload;

import android.os.Handler;

import com.framework.activity.IBaseActivity;

import ftp.IUploadTaskBean;

import java.util.ArrayList;
import java.util.List;

public  interface UploadProvider {
 
	// <----------------- 上传列表管理 ------------------->

	 
	/**
	 * 获得界面显示的队列
	 */
	public ArrayList getQueuedUploads();

	/**
	 * Like the other list getters this returns a raw ArrayList, so the element type is left to the
	 * implementation.
	 */
	public ArrayList getCompletedUploads();

	public ArrayList getFailUploads();

	/**
	 * 获得所有数据
	 * 
	 * @return
	 */
	public ArrayList getAllUploads();

	/**
	 * 取消上传
	 * 
	 * @param jobs
	 */
	public void cancelUpload(List<IUploadTaskBean> jobs);

	/**
	 * 执行删除记录，上传相关文件，即调用 removeUpload( jobs);
	 * 如果，该任务完成则不需要其他操作，只需要调用 cancelUpload(jobs); removeUpload(jobs);
	 * 
	 */
	public void removeUploadRecordAndFile(List<IUploadTaskBean> jobs);

	/**
	 * 执行 删除记录
	 * 
	 * @param jobs
	 */
	public void removeUpload(List<IUploadTaskBean> jobs);

	/**
	 * 清除所有任务
	 */
	public void clear();

	/**
	 * 重新开始上传任务
	 */
	public boolean reStartUpload(IUploadTaskBean earliestWaitingUploadJob);

	// <----------------- 新任务管理 ------------------->

	public void uploadCompleted(IUploadTaskBean earliestWaitingUploadJob);

	public  boolean queueUpload(IUploadTaskBean uploadTaskBean);

	/**
	 * 已废弃
	 */
	@Deprecated
	public void setTitleStatus();

	/**
	 * 判断当前是否存在上传任务
	 */
	public boolean hasTask();

	/**
	 * 开始执行
	 * 
	 * @param msg
	 */
	public void startUpload(Object msg);

	/**
	 * 判断是否有任务需要上传，有则进入上传操作
	 * 
	 */
	public void upload(IBaseActivity activity, Handler mHandler);
}
