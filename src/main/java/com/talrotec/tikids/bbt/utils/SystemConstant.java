/*
 * Collects the broadcast action strings and extra keys that screens use to notify each other of
 * layout changes, red-dot updates, successful questions and the cc SDK status check.
 */
package com.talrotec.tikids.bbt.utils;

/**
 * 一些广播key
 * 
 */
public class SystemConstant {
	/***层动布局广播 key**/
	public static final String ONLAYOUT_CHANGED_MESSAGE = "com.talrotec.tikids.layoutchanged.message";
	/**
	 * Senders and receivers must use identical strings, so changing a value cuts off any receiver
	 * registered with the old one.
	 */
	public static final String ONLAYOUT_CHANGED_BROADCAST_ACTION = "com.talrotec.tikids.layoutchangded.action";
	
	/**改变红点**/
	public static final String RED_POINT_DATA = "com.talrotec.tikids.redpoint.data";
	public static final String ON_RED_POINT_CHANGED_BROADCAST_ACTION = "com.talrotec.tikids.redpoint.action";
	
	public static final String ON_MAKE_ASK_SUCCESS_ACTION = "com.talrotec.tikids.on.makeasksuccess.action";
	public static final String ON_MAKE_ASK_MESSAGE = "com.talrotec.tikids.makeasksuccess.message";
	
	/***检测cc及时音视频SDK激活状态 广播 action 参数key**/
	public static final String CHECK_CC_STATUS_BROADCAST_ACTION = "com.talrotec.tikids.check_cc_status.action";
}
