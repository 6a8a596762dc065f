// Stand-in for Baidu's mobile statistics SDK (com.baidu.mobstat.StatService): only the members the
// app calls. Nothing is sent anywhere; the events go to the log.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	private static final String TAG = "StatService";

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "event " + eventId + " " + label);
	}
}
