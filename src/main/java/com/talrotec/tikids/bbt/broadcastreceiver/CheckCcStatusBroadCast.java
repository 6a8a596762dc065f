/*
 * Receiver that reads the videoId extra from each broadcast and passes it to the one listener set
 * through setListerner; broadcasts that arrive before a listener is set are dropped.
 */
package com.talrotec.tikids.bbt.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CheckCcStatusBroadCast extends BroadcastReceiver {

	OnCcCheckNeededListener listener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String videoId1 = intent.getStringExtra("videoId");
		if(listener != null)listener.onCcCheckNeedListener(videoId1);
		
	}
	
	public void setListerner(OnCcCheckNeededListener l)
	{
		listener = l;
	}

	public interface OnCcCheckNeededListener
	{
		void onCcCheckNeedListener(String videoId);
	}
	
}
