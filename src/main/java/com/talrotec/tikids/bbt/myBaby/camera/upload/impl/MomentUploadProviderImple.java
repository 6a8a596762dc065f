package com.talrotec.tikids.bbt.myBaby.camera.upload.impl;

import android.os.Handler;

import com.framework.activity.IBaseActivity;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.myBaby.camera.bean.MomentsBean;
import com.talrotec.tikids.bbt.myBaby.camera.protocal.MomentsProtocol;
import com.talrotec.tikids.bbt.myBaby.camera.upload.UploadManager;
import com.talrotec.tikids.bbt.myBaby.camera.upload.UploadTask;
import com.melvitix.voice.sdk.model.VoiceMessageBean;

import ftp.IUploadTaskBean;
import ftp.SyncNetTask;
import ftp.ThreadPool;
import ftp.bean.UploadRecordBean;
import ftp.upload.UploadJobListener;

import java.util.List;

public class MomentUploadProviderImple extends AbstractUploadProivder {

	IBaseActivity ibase;
	Handler mHandler;

	public static final String CHAR = "\u0001";

	VoiceMessageBean vb = null;

	// description:完成监听消息
	private UploadJobListener mUploadJobListener = new UploadJobListener() {

		@Override
		public void uploadEnded(IUploadTaskBean job) {
			//上传完所有文件后需要判断是否发送成功
			boolean sent = true;
			if(job.getSendResultStatus() == 1){
				sent = send(job);
			}
			// 重新刷新列表
			if (sent && !TIKidsApp.getInstance().isNotNetWork())
				uploadCompleted(job);
			mUploadManager.setTitleStatus();
			UploadManager.getInstance().notifyObservers();
		}

		@Override
		public void uploadStarted() {
		}

		@Override
		public void uploadCanceled(IUploadTaskBean job) {
			// 重新从缓存中移除
			mCancelJobs.remove(job);
		}
	};

	public MomentUploadProviderImple(UploadManager m) {
		super(m);

		// 查询所有动态
		List<MomentsBean> quals = new MomentsBean().queryAll(CacheManager.getInstance().getReadableDatabase(), null, null);
		int size = quals == null ? 0 : quals.size(); 
		for (int i = 0; i < size; i++) {
			MomentsBean tuoMoste = quals.get(i);
			tuoMoste.setUploadFiles(new UploadRecordBean().queryAll(CacheManager.getInstance().getReadableDatabase(), "qParentId = ?", new String[] { tuoMoste._id }));
			int fileLen = tuoMoste.getUploadFileSize();
			for (int j = 0; j < fileLen; j++) {
				UploadRecordBean tuBean = (UploadRecordBean)tuoMoste.getUploadRecordBeans().get(j);
				if(tuBean.isThumbnail == 0){
					tuoMoste.uploadRealFiles.add(tuBean);
				}
			}

			if (tuoMoste.getSendStatus() == 2) {
				mCancelJobs.add(tuoMoste);
			} else if (tuoMoste.isSended == 1) {
				mCompletedJobs.add(0, tuoMoste);
			} else {
				tuoMoste.resume();
				mQueuedJobs.add(tuoMoste);
			}
		}
	}

	// 发送到服务器
	@Override
	public synchronized void upload(IBaseActivity activity, Handler handler) {
		this.ibase = activity;
		this.mHandler = handler;
		sendMoment(mQueuedJobs);
		cancelMoment(mCancelJobs);
	}

	// 取消
	private void cancelMoment(final List jobs) {
		int size = jobs == null ? 0 : jobs.size(); 
		for (int i = 0; i < size; i++) {
			MomentsBean bean = (MomentsBean)jobs.get(i);
			bean.setUploadJobListener(mUploadJobListener);
			UploadTask ut = new UploadTask(bean, mHandler);
			ut.setCancelTask(true);
			ThreadPool.getInstance().execute(ut);
		}
	}

	private void sendMoment(final List momentsBeans) {
		mUploadManager.setTitleStatus();
		// 打子线程发动态
		new Thread() {

			public void run() {
				// the provider's lock, which uploadCompleted and queueUpload hold to change the list
				synchronized (MomentUploadProviderImple.this) {
					//循环发送
					if (momentsBeans != null)
						momentsBeans.size();					
					// 每次循环重新取列表长度,列表可能在发送过程中变化
					for (int i = 0; momentsBeans != null && i < momentsBeans.size(); i++) {
						final MomentsBean bean = (MomentsBean)momentsBeans.get(i);
						// 设置监听
						bean.setUploadJobListener(mUploadJobListener);
						if(StringUtils.isNotBlank(bean.voiceFilePath)){
							continue;
						}else{
							if (bean.getSendResultStatus() == 1) {// 发送状态成功.
								// 成功直接走监听接口
								new Thread() {
									public void run() {
										super.run();
										bean.getUploadJobListener().uploadEnded(bean);
									}
								}.start();

							} else { // 发送其他状态
								ThreadPool.getInstance().execute(new UploadTask(bean, mHandler));
							}
							
						}

					}
					return;
				}

			}
		}.start();
	}

	@Override
	public void startUpload(final Object momentsBeans) {
		mUploadManager.setTitleStatus();
		// 发动态
		MomentsBean bean = (MomentsBean)momentsBeans;
		// 设置监听
		bean.setUploadJobListener(mUploadJobListener);
		// 发送状态成功
		if (bean.getSendResultStatus() == 1) {
			// 发送成功,走监听接口
			bean.getUploadJobListener().uploadEnded(bean);
		} else {
			ThreadPool.getInstance().execute(new UploadTask(bean, mHandler));
		}

	}

	public boolean send(IUploadTaskBean job) {
		boolean flag = false;
		MomentsBean bean = (MomentsBean)job;
		if (!bean.isSendSucced()) {
			// 只有当前用户发送的动态才提交服务器
			if (CacheManager.getInstance().getUserBean() != null && bean.sendUserId != null && (bean.sendUserId.equals(CacheManager.getInstance().getUserBean().getUserId()))) {
				SyncNetTask syncnet = new SyncNetTask(new MomentsProtocol(), bean);
				Object o = syncnet.send();
				if (o != null) {
					bean.isSended = 1;
					bean.setSendResultStatus(1);
					flag = bean.saveToDB(CacheManager.getInstance().getWritableDatabase());
				}
			}
		}else{
			flag = true;
		}
		return flag;
	}
}
