/*
 * Receiver that reads the message extra from each broadcast and passes it to the one listener set
 * through setListerner; broadcasts that arrive before a listener is set are dropped.
 */
package com.talrotec.tikids.bbt.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShowInnerRedPointBroadCast extends BroadcastReceiver {

	OnShowingListener listener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		if(listener != null)listener.onRedPointChangedLiastener(message);
	}
	
	public void setListerner(OnShowingListener l)
	{
		listener = l;
	}

	public interface OnShowingListener
	{
		void onRedPointChangedLiastener(String message);
	}
	
}
