/*
 * Keeps upload jobs in in-memory lists by state (queued, completed, failed, canceled) and moves
 * each job between them as it is queued, finishes, restarts, is removed or is canceled. Most
 * changes that move a job call the manager's notifyObservers, and the queueing paths then call
 * startUpload, an empty hook here for subclasses to fill. The methods that change the lists are
 * synchronized on the provider. The getters return new lists holding the current contents rather
 * than the fields themselves.
 */
package com.talrotec.tikids.bbt.myBaby.camera.upload.impl;

import com.framework.utils.KBMCLog;

import ftp.IUploadTaskBean;
import ftp.upload.AbstractUploadManager;
import ftp.upload.UploadProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractUploadProivder implements UploadProvider {

	// 所有完成和未完成的列表
	ArrayList<IUploadTaskBean> mCancelJobs = new ArrayList<IUploadTaskBean>();
	ArrayList<IUploadTaskBean> mFailJobs = new ArrayList<IUploadTaskBean>();
	ArrayList<IUploadTaskBean> mQueuedJobs = new ArrayList<IUploadTaskBean>();
	ArrayList<IUploadTaskBean> mCompletedJobs = new ArrayList<IUploadTaskBean>();

	/**
	 * Used by the changing methods to call notifyObservers and setTitleStatus; clear() sets it to
	 * null.
	 */
	AbstractUploadManager mUploadManager;

	public AbstractUploadProivder(AbstractUploadManager uploadManager) {
		mUploadManager = uploadManager;

	}

	/*************************************************************************************************************/
	// 状态查询&管理
	// 状态查询
	/*************************************************************************************************************/

	/** 获取全部作业(包括未完成和已完成) */
	@Override
	public ArrayList getAllUploads() {
		// Queued jobs come first, then completed ones; failed and canceled jobs are not included.
		ArrayList ret = new ArrayList();
		ret.addAll(mQueuedJobs);
		ret.addAll(mCompletedJobs);
		return ret;
	}

	@Override
	public ArrayList getCompletedUploads() {
		ArrayList ret = new ArrayList();
		ret.addAll(mCompletedJobs);
		return ret;
	}

	@Override
	public ArrayList getFailUploads() {
		ArrayList failList = new ArrayList();
		failList.addAll(mFailJobs);
		return failList;
	}

	@Override
	public ArrayList getQueuedUploads() {
		ArrayList queuedList = new ArrayList();
		queuedList.addAll(mQueuedJobs);
		return queuedList;
	}

	@Override
	public synchronized void uploadCompleted(IUploadTaskBean job) {

		// 从队列中移除
		mQueuedJobs.remove(job);
		int sendResultStatus = job.getSendResultStatus();
		// Status 2 goes to the fail list and status 1 goes to the front of the completed list, so
		// the newest is first; any other status leaves the job in no list.
		if (sendResultStatus == 2) {
			// 加到失败列表中
			mFailJobs.add(job);

		} else if (sendResultStatus == 1) {
			// 加到完成列表中
			mCompletedJobs.add(0, job);
		}
	}

	@Override
	public synchronized boolean reStartUpload(IUploadTaskBean uploadJob) {
		// Removing from both lists before appending keeps a job that was already queued from
		// appearing twice and puts it at the end of the queue.
		mFailJobs.remove(uploadJob);
		mQueuedJobs.remove(uploadJob);
		mQueuedJobs.add(uploadJob);
		mUploadManager.notifyObservers();
		startUpload(uploadJob);
		return true;
	}

	/** 向上传队列中添加一个作业 */
	@Override
	public synchronized boolean queueUpload(IUploadTaskBean uploadJob) {
		boolean queued = false;
		// Duplicates are found by id in the completed and queued lists only; a match returns false
		// with nothing changed.
		Iterator<IUploadTaskBean> completedIter = mCompletedJobs.iterator();
		while (completedIter.hasNext()) {
			IUploadTaskBean job = (IUploadTaskBean) completedIter.next();
			if (job.getId().equals(uploadJob.getId()))
				return queued;
		}

		Iterator<IUploadTaskBean> queuedIter = mQueuedJobs.iterator();
		while (queuedIter.hasNext()) {
			IUploadTaskBean job = (IUploadTaskBean) queuedIter.next();
			if (job.getId().equals(uploadJob.getId()))
				return queued;
		}

		// The job is queued only if saveToDB succeeds; otherwise the method returns false.
		if (uploadJob.saveToDB()) {
			mQueuedJobs.add(uploadJob);
			mUploadManager.notifyObservers();
			startUpload(uploadJob);
			queued = true;
		}
		return queued;
	}

	/** 从内存中中移除 **/
	private synchronized void removeJobsFromCache(IUploadTaskBean job) {
		// The lists searched depend on the status: 1 searches completed, 2 searches fail and
		// queued, and any other status searches queued.
		if (job.getSendResultStatus() == 1) {
			mCompletedJobs.remove(job);
		} else {
			if (job.getSendResultStatus() == 2) {
				mFailJobs.remove(job);
				mQueuedJobs.remove(job);
			} else {
				mQueuedJobs.remove(job);
			}
		}
	}

	@Override
	public synchronized void removeUpload(List<IUploadTaskBean> jobs) {
		// A null list counts as empty.
		int size = jobs == null ? 0 : jobs.size(); 
		for (int i = 0; i < size; i++) {
			IUploadTaskBean job = jobs.get(i);
			removeJobsFromCache(job);
			// 从数据库中移除
			job.deleteById();
			mUploadManager.notifyObservers();
		}
	}

	@Override
	public synchronized void removeUploadRecordAndFile(List<IUploadTaskBean> jobs) {
		int size = jobs == null ? 0 : jobs.size(); 
		for (int i = 0; i < size; i++) {
			IUploadTaskBean job = jobs.get(i);
			removeJobsFromCache(job);
			// 从数据库中移除表记录以及对应文件
			job.deleteRecordAndFileById();
			mUploadManager.notifyObservers();
		}
	}

	/* 取消 */
	@Override
	public synchronized void cancelUpload(List<IUploadTaskBean> jobs) {
		int size = jobs == null ? 0 : jobs.size(); 
		for (int i = 0; i < size; i++) {
			IUploadTaskBean job = jobs.get(i);
			job.setDeleteScope(2);
			// Only jobs whose cancel() returns true move to the cancel list; the others are logged
			// and stay where they were.
			if (job.cancel()) {
				mCancelJobs.add(job);
				removeJobsFromCache(job);
				mUploadManager.notifyObservers();
			} else {
				KBMCLog.d("AbstractUploadProivder", "cancelUpload fail jobid=" + job.getId());
			}
		}
		// Runs once after the loop, even when no job was canceled.
		mUploadManager.setTitleStatus();
	}

	@Override
	public void startUpload(Object job) {
	}

	@Override
	public boolean hasTask() {
		// Only queued jobs count, not failed ones.
		return mQueuedJobs.size() > 0;
	}

	@Override
	public void clear() {
		mCancelJobs.clear();
		mFailJobs.clear();
		int size = mQueuedJobs.size();
		IUploadTaskBean job;
		// Each queued job is paused before the list is emptied.
		for (int i = 0; i < size; i++) {
			job = mQueuedJobs.get(i);
			job.pause();
		}
		mQueuedJobs.clear();
		mCompletedJobs.clear();
		mUploadManager = null;

	}

	@Override
	@Deprecated 
	public void setTitleStatus() {

	}
}
