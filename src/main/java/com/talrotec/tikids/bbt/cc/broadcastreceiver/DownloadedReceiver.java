/*
 * Receiver for download broadcasts that tells its listener when a video has finished and shows a
 * toast for three known bokecc error codes. Status and error code are read separately, so one
 * broadcast can trigger both a listener call and a toast.
 */
package com.talrotec.tikids.bbt.cc.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bokecc.sdk.mobile.exception.ErrorCode;

public class DownloadedReceiver extends BroadcastReceiver {

	private OnNotificationChangedListenner mListener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int status = intent.getIntExtra("status", -1);
		String videoId = intent.getStringExtra("videoId");
		// Status 400 is the value DownloadService broadcasts on completion, and the listener gets
		// flag 1 with the finished message.
		if (status == 400 && mListener != null) {
			mListener.onNotificationChangedListenner("以下视频已下载完成", videoId,1);
		}
		// Any code other than these three shows no toast.
		int errorCode = intent.getIntExtra("errorCode", -1);
		if (errorCode == ErrorCode.NETWORK_ERROR.Value()) {
			Toast.makeText(context, "网络异常，请检查", Toast.LENGTH_SHORT).show();
		} else if (errorCode == ErrorCode.PROCESS_FAIL.Value()) {
			Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT).show();
		} else if (errorCode == ErrorCode.INVALID_REQUEST.Value()) {
			Toast.makeText(context, "下载失败，请检查帐户信息", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void setOnNotificationChangedListenner(OnNotificationChangedListenner l){
		mListener = l;
	}

	public interface OnNotificationChangedListenner{
		public void onNotificationChangedListenner(String content,String videoId,int flag);
	}
}
