package com.talrotec.tikids.bbt.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.framework.activity.IBaseActivity;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.framework.utils.NetworkMonitor;
import com.talrotec.tikids.bbt.myBaby.camera.upload.UploadManager;

/**
 * @Description: 网络监听广播
 */
public class NetworkBroadcast extends BroadcastReceiver  implements IBaseActivity{

	static long lastOfflineTime = 0;
	
	/**
	 * On every connectivity broadcast, re-read the network type and store it in CacheManager,
	 * overwriting the previous value. With a network, the moments still waiting to upload go on.
	 */
	@Override
	public void onReceive(Context context, Intent arg1) {
		int networkType = NetworkMonitor.getSelfNetworkType(context);
		CacheManager.getInstance().setNetworkType(networkType);
		if (networkType != 0)
			UploadManager.getInstance().getMomentProvider().upload(this, null);
	}

	@Override
	public void hideProcess(NetTask task) {
		
	}

	@Override
	public void sendTask(NetTask task) {
		sendTask(task,false);
		
	}

	/**
	 * This receiver is set as the task context, and its handler methods below do nothing.
	 */
	@Override
	public void sendTask(NetTask task, boolean cancelable) {
		task.setContext(this);
		task.send();
		
	}

	@Override
	public void handleResopnseFinished(int taskCode, Object bundle) {
		
	}

	@Override
	public void handleResopnseCodeErr(int taskCode, String message) {
		
	}
	
	
}
