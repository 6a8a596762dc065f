/*
 * Reports user actions to the StatService analytics library. Five pairs of static fields each hold
 * an event ID and a display label. Each static method sends exactly one pair through
 * StatService.onEvent, passing on the caller's Context. The click and the later success of the
 * same share button use separate IDs, so callers report them as two separate calls.
 */
package com.talrotec.tikids.bbt.utils;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * 百度统计Util类
 * **/
public class BaiduStatisticsUtile {
	//---------------统计信息--------------------
	/**点击发送给老师留言按钮**/
	public static String VOICE_SEND_TO_TEACHER_EVENT_ID = "001";
	/**
	 * Like every ID and label here, these fields are public and not final, so reassigning one
	 * changes what all later calls report.
	 */
	public static String VOICE_SEND_TO_TEACHER_EVENT_LABEL = "发送给老师的语音留言";

	/**先点击精彩瞬间分享按钮**/
	public static String moment_share_EVENT_ID = "002";
	public static String moment_share_EVENT_LABEL = "精彩瞬间分享点击";
	
	/**精彩瞬间分享按钮分享成功**/
	public static String moment_share_success_EVENT_ID = "003";
	public static String moment_share_success_EVENT_LABEL = "精彩瞬间分享成功";
	
	/**先点击亲子频道分享按钮**/
	public static String parent_child_share_EVENT_ID = "004";
	public static String parent_child_share_EVENT_LABEL = "亲子频道分享点击";
	
	/**亲子频道分享按钮分享成功**/
	public static String parent_child_share_success_EVENT_ID = "005";
	public static String parent_child_share_success_EVENT_LABEL = "亲子频道分享成功";
	//--------------------------------------------
	
	/**
	 * 点击发送给老师留言按钮
	 * @param con
	 */
	public static void voiceSendStatistics(Context con){
		// Each method is a single onEvent call and keeps no state of its own, so calling it twice
		// reports the event twice.
		StatService.onEvent(con, VOICE_SEND_TO_TEACHER_EVENT_ID, VOICE_SEND_TO_TEACHER_EVENT_LABEL);
	}

	/**
	 * 先点击精彩瞬间分享按钮
	 * @param con
	 */
	public static void momentShareStatistics(Context con){
		StatService.onEvent(con, moment_share_EVENT_ID, moment_share_EVENT_LABEL);
	}
	/**
	 * 精彩瞬间分享按钮分享成功
	 * @param con
	 */
	public static void momentShareSuccessStatistics(Context con){
		StatService.onEvent(con, moment_share_success_EVENT_ID, moment_share_success_EVENT_LABEL);
	}
	/**
	 * 先点击亲子频道分享按钮
	 * @param con
	 */
	public static void parentChildShareStatistics(Context con){
		StatService.onEvent(con, parent_child_share_EVENT_ID, parent_child_share_EVENT_LABEL);
	}
	/**
	 * 亲子频道分享按钮分享成功
	 * @param con
	 */
	public static void parentChildShareSuccessStatistics(Context con){
		StatService.onEvent(con, parent_child_share_success_EVENT_ID, parent_child_share_success_EVENT_LABEL);
	}
}
