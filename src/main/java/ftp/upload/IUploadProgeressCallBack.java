package ftp.upload;

/**
 * 上传进度回调
 * 
 */
public interface IUploadProgeressCallBack {

	/**
	 * 更新上传进度和速度
	 * 
	 */
	public void updateProgeress(Long progeress, double speed);
}
