package com.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {

	/**
	 * 0 when no network is connected, 1 for Wi-Fi, 2 for any other connection.
	 */
	public static int getSelfNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return 0;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
