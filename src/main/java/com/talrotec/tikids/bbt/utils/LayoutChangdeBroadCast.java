/*
 * Forwards the "message" string extra of each received broadcast to a single registered listener.
 * Broadcasts that arrive while no listener is set are dropped.
 */
package com.talrotec.tikids.bbt.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LayoutChangdeBroadCast extends BroadcastReceiver{

	OnLayoutChangedLiastener listener;
	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		
		if(null != listener){
			listener.onLayoutChangedLiastener(message);
		}
		
	}

	public void setListerner(OnLayoutChangedLiastener listener) {
		this.listener = listener;
	}
	
	public interface OnLayoutChangedLiastener {
		public void onLayoutChangedLiastener(String message);
	}
	
}
