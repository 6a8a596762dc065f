/*
 * Passes the "message" string extra of each received broadcast to one OnAskSucessLiastener, which
 * receives it as its type parameter. With no listener set, the broadcast is ignored.
 */
package com.talrotec.tikids.bbt.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MakeAskSuccessBroadCast extends BroadcastReceiver {

	OnAskSucessLiastener listener;
	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		if(null != listener){
			listener.onMakeAskSucessListener(message);
		}
	}


	public interface OnAskSucessLiastener {
		public void onMakeAskSucessListener(String type);
	}

	public void setListerner(OnAskSucessLiastener listener) {
		this.listener = listener;
	}
}
