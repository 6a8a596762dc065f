package com.talrotec.tikids.bbt.cc;

import android.content.Context;

import com.talrotec.tikids.bbt.utils.Utils;

/**
 * Conversions for the CC video screens.
 */
public class ParamsUtil {

	/**
	 * Bytes as megabytes with two decimals: 5,242,880 gives "5.00".
	 */
	public static String byteToM(long bytes) {
		return String.format("%.2f", bytes / 1024.0 / 1024.0);
	}

	public static int dpToPx(Context context, int dp) {
		return Utils.dip2px(context, dp);
	}
}
