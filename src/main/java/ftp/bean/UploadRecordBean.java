/*
 * Describes one file inside an upload task: local path and name, a generated remote name and path,
 * progress and send states. The record is persisted through AbstractDBModel. initFromFileInfo
 * fills the names from a FileInfo. saveToDB links the record to its parent task id and assigns a
 * UUID when none is set. The delete methods remove the row and, in one case, the local file first.
 */
package ftp.bean;

import com.framework.model.AbstractDBModel;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.framework.utils.Util;
import com.framework.utils.filemanager.FileInfo;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;

import ftp.IUploadRecordBean;
import ftp.IUploadTaskBean;

import java.io.File;
import java.util.UUID;

public class UploadRecordBean extends AbstractDBModel implements
		IUploadRecordBean {
	public String qLocalPath;
	public String qRemotePath;
	public String qRemoteName;
	public String qRemoteOnlyName;
	public String qLocalName;
	public String qParentId;
	public long qProgeress;
	public double qSpeed;
	public int qTotalSize;
	public int qType;
	/**
	 * 是否是像片缩略图
	 */
	public int isThumbnail;
	/**
	 * 发送状态：<br>
	 * 0:正在发送<br>
	 * 1:暂停状态<br>
	 * 2：删除标记 </br>
	 * 3：结束状态（成功或失败）</br>
	 */
	public int sendState;
	/***
	 * 发送状态：<br>
	 * 0:正在发送<br>
	 * 1:发送成功<br>
	 * 2：发送失败<br>
	 */
	public int sendResultState;
	/**
	 * 上传任务bean
	 */
	public IUploadTaskBean parentBean;

	public void initFromFileInfo(FileInfo infoBean, String remotModelPath,
			String whichDay) {
		// A null FileInfo leaves every field unchanged.
		if (null != infoBean) {
			qLocalName = infoBean.name();
			qLocalPath = infoBean.path();
			// The remote base name comes from Util.encryptPassword applied to a fresh random UUID,
			// upper-cased, so each call yields a new name.
			UUID uid = UUID.randomUUID();
			qRemoteOnlyName = Util.encryptPassword(uid.toString())
					.toUpperCase();
			qRemoteName = qRemoteOnlyName + "." + infoBean.getFileExtension();
			// remotModelPath is joined to whichDay with no separator, so the caller must end it
			// with one; e.g. "course/" and "d1" give FTP_ACROSS + separator +
			// "course/d1/NAME.ext".
			qRemotePath = CacheManagerApp.FTP_ACROSS + File.separatorChar
					+ remotModelPath + whichDay + "/" + qRemoteName;
		}

	}

	public void initFromFileInfo(FileInfo infoBean, String remotModelPath,
			String remoteOnlyName, String whichDay) {
		if (null != infoBean) {
			qLocalName = infoBean.name();
			qLocalPath = infoBean.path();
			// Unlike the other overload, the base name is derived from the caller's value rather
			// than a random UUID.
			qRemoteOnlyName = Util.encryptPassword(remoteOnlyName)
					.toUpperCase();
			qRemoteName = qRemoteOnlyName + "." + infoBean.getFileExtension();
			qRemotePath = CacheManagerApp.FTP_ACROSS + File.separatorChar
					+ remotModelPath + whichDay + "/" + qRemoteName;
		}

	}

	@Override
	public UploadRecordBean getUploadRecordBean() {
		return this;
	}

	public boolean saveToDB(String parentId) {
		qParentId = parentId;
		// An existing id is kept, so saving the same record again reuses its id.
		if (StringUtils.isBlank(_id)) {
			_id = UUID.randomUUID().toString();
		}

		return super.saveToDB(CacheManager.getInstance().getWritableDatabase());
	}

	public boolean deleteById() {
		super.deleteById(CacheManager.getInstance().getWritableDatabase(), _id);
		// Reports true whatever the underlying delete did.
		return true;
	}

	/**
	 * 删除记录及上传文件（仅删除本地文件）
	 */
	public boolean deleteRecordAndFileById() {
		boolean isSucced = false;
		File nFile = new File(qLocalPath);
		if (nFile.exists()) {
			isSucced = nFile.delete();
		}
		// The row is deleted only if the local file existed and was removed; a missing file
		// returns false and leaves the row.
		return isSucced ? deleteById() : false;
	}

}
