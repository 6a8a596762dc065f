/*
 * Runnable that opens an FTP connection and then either uploads each record of a task or, when
 * cancelled, deletes the remote files; either way it closes the connection afterwards. FTP
 * progress callbacks write into the shared fileBean, and updateStatus persists it to the database
 * and notifies UploadManager observers. The fields fileBean and uploadStatus are set inside the
 * upload loop and read again in its finally block and in updateStatus.
 */
package com.talrotec.tikids.bbt.myBaby.camera.upload;

import android.os.Handler;
import android.os.Message;

import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.myBaby.camera.bean.MomentsBean;
import com.talrotec.tikids.bbt.myBaby.camera.view.AppUtils;

import ftp.FtpManager;
import ftp.IUploadRecordBean;
import ftp.IUploadTaskBean;
import ftp.UploadStatus;
import ftp.bean.UploadRecordBean;
import ftp.upload.IUploadProgeressCallBack;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class UploadTask implements Runnable {
	IUploadTaskBean businessBean;
	List<IUploadRecordBean> uploads;
	UploadRecordBean fileBean;
	Handler mHandler;
	UploadStatus uploadStatus,deleteStatus;
	/**
	 * This flag is read in run to choose deletion over upload, so it must be set before run
	 * starts.
	 */
	boolean isCancelTask=false;
	public boolean isCancelTask() {
		return isCancelTask;
	}
	public void setCancelTask(boolean isCancelTask) {
		this.isCancelTask = isCancelTask;
	}
	public UploadTask(IUploadTaskBean businessBean) {
		this(businessBean,null);
	}
	public UploadTask(List<IUploadRecordBean> uploads) {
		this(uploads,null);
	}
	public UploadTask(IUploadTaskBean businessBean,Handler mHandler) {
		super();
		this.businessBean = businessBean;
		this.uploads = businessBean.getUploadRecordBeans();
		this.mHandler=mHandler;
	}
	public UploadTask(List<IUploadRecordBean> uploads,Handler mHandler) {
		super();
		this.uploads = uploads;
		this.mHandler=mHandler;
		// The wrapper always reports send status 0, so uploadFiles never stops early and
		// deleteFiles, which needs status 2, never deletes. Its setters discard their values.
		businessBean=new IUploadTaskBean(){
			// The id is created once per wrapper, so repeated getId calls return the same value.
			String uuid=UUID.randomUUID().toString();
			@Override
			public int getSendStatus() {
				return 0;
			}

			@Override
			public List<IUploadRecordBean> getUploadRecordBeans() {
				return UploadTask.this.uploads;
			}

			@Override
			public void incrementProgeress(long progeress) {
			}

			@Override
			public void setSpeed(double speed) {
			}

			@Override
			public void setSendResultStatus(int status) {
			}

			@Override
			public int getSendResultStatus() {
				return 0;
			}

			@Override
			public long getProgeress() {
				return 0;
			}

			@Override
			public double getSpeed() {
				return 0;
			}

			@Override
			public boolean pause() {
				return false;
			}

			@Override
			public boolean resume() {
				return false;
			}

			@Override
			public boolean start() {
				return false;
			}

			@Override
			public boolean cancel() {
				return false;
			}

			@Override
			public boolean saveToDB() {
				return false;
			}

			@Override
			public boolean isSendSucced() {
				return false;
			}

			@Override
			public int getUploadFileSize() {
				return UploadTask.this.uploads==null?0:UploadTask.this.uploads.size();
			}

			@Override
			public String getId() {
				return uuid;
			}

			@Override
			public void cancelFinished() {
			}

			@Override
			public void setDeleteScope(int scope) {
			}

			@Override
			public int getDeleteScope() {
				return 0;
			}

			@Override
			public boolean deleteById() {
				return false;
			}

			@Override
			public boolean deleteRecordAndFileById() {
				return false;
			}
		};
	}

	@Override
	public void run() {
		FtpManager myFtp = null;
		try {
			// If the connection fails and the task is not cancelled, the result status becomes 0,
			// then 2 only when isNotNetWork() is false. Observers are then notified.
			myFtp = AppUtils.newFtpConnect();
		} catch (IOException e) {
			System.out.println("ftp打开错误！" + e.getMessage());
			if(!isCancelTask){
				businessBean.setSendResultStatus(0);
				if(!TIKidsApp.getInstance().isNotNetWork()){
					businessBean.setSendResultStatus(2);
				}
				businessBean.incrementProgeress(0);
				UploadManager.getInstance().notifyObservers();
			}
		}
		// myFtp stays null after a connect failure, so no upload or delete is attempted.
		if (myFtp != null) {
			try {
				if(isCancelTask){
					deleteFiles(myFtp);
				}else{
					uploadFiles(myFtp);
				}
			} finally {
				try {
					AppUtils.closeFtpConnect(myFtp);
				} catch (IOException e) {
					System.out.println("ftp关闭错误！" + e.getMessage());
				}
			}
		}
	}

	public void uploadFiles(FtpManager myFtp) {
		int size= uploads == null ? 0 : uploads.size();
		// Any non-zero send status refreshes observers and the title, then returns before any file
		// is touched.
		if (businessBean.getSendStatus() != 0) {
			UploadManager.getInstance().notifyObservers();
			UploadManager.getInstance().setTitleStatus();
			return;
		}
		try {
			for (int i = 0; i <size; i++) {
				// The status is rechecked before each file, so a change made during an upload
				// stops the loop after the current file.
				if (businessBean.getSendStatus() != 0) {
					break;
				}
				IUploadRecordBean bean=uploads.get(i);
				fileBean=bean.getUploadRecordBean();
				// State 1 marks a finished file, so rerunning a task skips files that were already
				// sent.
				if(fileBean.sendResultState==1){
					continue;
				}
				businessBean.setSendResultStatus(0);
				fileBean.sendResultState=0;
				fileBean.parentBean=businessBean;
				// The status defaults to failed. A record with a blank path is skipped without
				// breaking, so with three files and a blank third one, the finally block marks the
				// third file failed.
				uploadStatus=UploadStatus.Upload_New_File_Failed;
				if(StringUtils.isNotBlank(fileBean.qLocalPath)
						&&StringUtils.isNotBlank(fileBean.qRemotePath)){
					uploadStatus=myFtp.upload(fileBean, new IUploadProgeressCallBack() {
						@Override
						public void updateProgeress(final Long progeress,final double speed) {
							Message msg=new Message();
							fileBean.qSpeed=speed;
							fileBean.parentBean.setSpeed(speed);
							fileBean.qProgeress = progeress;
							// A progress of 100 sets state 1, which updateStatus then saves as a
							// success.
							if(progeress==100L){
								fileBean.sendResultState=1;
							}
							msg.obj=fileBean;
							updateStatus(fileBean);
						}
					});
					// The loop stops at the first file that does not succeed, and later files keep
					// their previous state.
					if(uploadStatus!=UploadStatus.Upload_New_File_Success){
						break;
					}
				}
			}
		}catch(IOException e){
			// The file is marked 2 here only when isNotNetWork() is false.
			if(!TIKidsApp.getInstance().isNotNetWork()){
				fileBean.sendResultState=2;
			}
			uploadStatus=UploadStatus.Upload_New_File_Failed;
			System.out.println(fileBean.qRemotePath+ "ftp上传文件错误！" + e.getMessage());
		} finally {
			// This runs only for a non-success result on a parent that is not suspended. When
			// isNotNetWork() is true, the state drops back to 0 and the title is refreshed.
			if(uploadStatus!=null&&uploadStatus!=UploadStatus.Upload_New_File_Success&&!isSuspend(fileBean)){
				fileBean.sendResultState=2;
				// 二次提醒网络判断
				if(TIKidsApp.getInstance().isNotNetWork()){
					fileBean.sendResultState=0;
					UploadManager.getInstance().setTitleStatus();
				}
				updateStatus(fileBean);
			}
		}
	}
	/**
	 * A parent send status of 1 or 2 counts as suspended, so a failure leaves the file state
	 * unchanged.
	 */
	private boolean isSuspend(UploadRecordBean fileBean){
		return fileBean.parentBean!=null&&(fileBean.parentBean.getSendStatus()==2
				||fileBean.parentBean.getSendStatus()==1);
	}
	public void deleteFiles(FtpManager myFtp) {
		int size= uploads == null ? 0 : uploads.size();
		// Deletion needs parent send status 2.
		if (myFtp == null||businessBean==null||businessBean.getSendStatus() != 2) {
			return;
		}
		UploadRecordBean fileBean = null;
		try {
			deleteStatus=UploadStatus.Delete_Remote_Succed;
			for (int i = 0; i <size; i++) {
				IUploadRecordBean bean=uploads.get(i);
				fileBean=bean.getUploadRecordBean();
				// Only files in state 1 or 2 that have both paths are deleted remotely.
				if((fileBean.sendResultState==1
						||fileBean.sendResultState==2)
					&&StringUtils.isNotBlank(fileBean.qLocalPath)
						&&StringUtils.isNotBlank(fileBean.qRemotePath)){
					deleteStatus=myFtp.deleteFile(fileBean, mHandler);
				}
			}
		}catch(IOException e){
			System.out.println(fileBean.qRemotePath+ "ftp文件删除错误！" + e.getMessage());
			deleteStatus=UploadStatus.Delete_Remote_Faild;
		}finally{
			// deleteStatus holds only the last deleteFile result. For example, a failed delete
			// followed by a successful one still calls cancelFinished.
			if(deleteStatus==UploadStatus.Delete_Remote_Succed){
				businessBean.cancelFinished();
			}
		}
	}
	/**
	 *  保存文件的发送状态，并通知进度变化
	 */
	public void updateStatus(UploadRecordBean fileBean){
		// State 0 is not persisted. State 1 is saved, and the record is deleted unless its parent
		// is a MomentsBean. Any other non-zero state is saved as 2 with progress reset to 0.
		if(fileBean.sendResultState!=0){
			if(fileBean.sendResultState==1){
				fileBean.sendResultState=1;
				fileBean.saveToDB(CacheManager.getInstance().getWritableDatabase());
				if(!(fileBean.parentBean instanceof MomentsBean)){
					fileBean.deleteById(CacheManager.getInstance().getWritableDatabase(), fileBean._id);
				}
			}else if(fileBean.sendResultState==2){
				fileBean.qProgeress = 0L;
				fileBean.sendResultState=2;
				fileBean.saveToDB(CacheManager.getInstance().getWritableDatabase());
				fileBean.parentBean.setSendResultStatus(2);
			}else{
				fileBean.qProgeress = 0L;
				fileBean.sendResultState=2;
				fileBean.saveToDB(CacheManager.getInstance().getWritableDatabase());
			}
		}
		// During callbacks, uploadStatus still holds the failed value set before the upload call,
		// so every callback notifies. The modulo-5 check matters only after the upload succeeds.
		if(fileBean.parentBean instanceof MomentsBean){
			fileBean.parentBean.incrementProgeress(fileBean.qProgeress);
			int lsize=(int)fileBean.parentBean.getProgeress();
			if(lsize%5==0){
				UploadManager.getInstance().notifyObservers();
			}else if(uploadStatus != UploadStatus.Upload_New_File_Success){
				UploadManager.getInstance().notifyObservers();
			}
		}
	}
}
