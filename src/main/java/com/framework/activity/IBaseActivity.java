package com.framework.activity;

import com.framework.network.NetTask;

/**
 * Contract for screens that send NetTask work and receive the outcome through callbacks keyed by
 * requestCode.
 */
public interface IBaseActivity {

	/**
	 * 增加任务
	 * 
	 * @param mClazz
	 */
	public void sendTask(NetTask mClazz);

	/**
	 * 发送任务
	 * 
	 * @param mClazz
	 * @param cancelkey
	 *            key值不可为空(任务未完成前点击手机返回键关闭等待框)
	 */
	public void sendTask(final NetTask mClazz, final boolean cancelkey);

	/**
	 * 去除alertdialog
	 * 
	 * @param tasktag
	 */
	public void hideProcess(final NetTask tasktag);

	/**
	 * 处理服务器错误
	 * 
	 * @param requestCode
	 * @param errorMsg
	 */
	public void handleResopnseCodeErr(int requestCode, String errorMsg);

	/**
	 * 处理服务器正确返回
	 * 
	 * @param requestCode
	 * @param obj
	 */
	public void handleResopnseFinished(int requestCode, Object obj);

}
