package com.framework.utils;

import android.util.Log;

/**
 * android.util.Log behind one switch; the one-argument forms log under the tag "KBMC".
 */
public class KBMCLog {

	public static boolean SHOW_LOG = true;

	private static final String TAG = "KBMC";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (SHOW_LOG)
			Log.d(tag, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (SHOW_LOG)
			Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (SHOW_LOG)
			Log.e(tag, msg, tr);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (SHOW_LOG)
			Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (SHOW_LOG)
			Log.w(tag, msg);
	}
}
