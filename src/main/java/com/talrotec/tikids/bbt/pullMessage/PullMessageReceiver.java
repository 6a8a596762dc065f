/*
 * Starts the pull-message service whenever it receives any broadcast, ignoring the intent's
 * contents.
 */
package com.talrotec.tikids.bbt.pullMessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.utils.service.PullMessageService;

public class PullMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Starts the service with the application context from CacheManager instead of the
		// receiver's context argument.
		PullMessageService.startAction(CacheManager.getInstance().getApplication().getApplicationContext());
	}

}
