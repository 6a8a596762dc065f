package ftp;

import java.util.List;

/**
 * 类说明 服务器，文件存储以及上传下载组件接口
 */
public interface IUploadTaskBean {
	/**
	 * Values of getSendStatus; SEND_CANCEL is a pending request, SEND_FINSH the end state.
	 */
	public static int SEND_DEFAULT = 0; // 默认状态，既未开始
	public static int SEND_PAUSE = 1; // 暂停操作
	public static int SEND_CANCEL = 2; // 取消任务（请求取消，中间态）
	public static int SEND_FINSH = 3; // 完成状态（最终态）
	
	/**
	 * Result is kept apart from send status; only SUCCED and FAIL are final.
	 */
	public static int SEND_RESULT_DEFAULT = 0; // 任务状态默认值
	public static int SEND_RESULT_SUCCED = 1; // 任务状态 ，成功（最终态）
	public static int SEND_RESULT_FAIL = 2; // 任务状态，失败（最终态）
	
	/**
	 * Values for setDeleteScope: record and file, or record only.
	 */
	public static int DELETE_RECORD_FILE = 1; //删除文件和记录
	public static int DELETE_RECORD = 2;	//仅删除记录
	
	public String getId();
	
	public List<IUploadRecordBean> getUploadRecordBeans(); // 获取任务队列
	
	public boolean start(); // 开始或重新启动

	public boolean pause(); // 暂停

	public boolean resume(); // 恢复

	public boolean cancel(); // 取消

	public boolean isSendSucced(); // 操作成功

	public boolean saveToDB(); // 保存数据库

	public boolean deleteRecordAndFileById(); // 删除记录和文件

	public boolean deleteById(); // 删除记录

	public int getSendStatus(); // 获取状态

	public int getUploadFileSize(); // 获取上传文件大小

	public long getProgeress(); // 获取处理进度

	/**
	 * Adds to the current progress instead of replacing it.
	 */
	public void incrementProgeress(long incrementSize); // 自增长一定的值

	public double getSpeed(); // 获取网络速度

	public void setSpeed(double i); // 设置网络速度

	public int getSendResultStatus(); // 获取操作结果

	public void setSendResultStatus(int setSendResultStatus); // 设置操作结果

	public int getDeleteScope(); // 获取删除范围

	public void setDeleteScope(int deleteScope); // 设置删除方式
	
	void cancelFinished(); // 取消完成
}
