package com.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.framework.R;

import java.security.MessageDigest;

public class Util {

	/**
	 * The MD5 digest of the text as lower-case hex.
	 */
	public static String encryptPassword(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Asks before closing the activity.
	 */
	public static void exitPrompt(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.kbmc_alert_title).setMessage(R.string.kbmc_utils_exit)
				.setPositiveButton(R.string.kbmc_alert_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).setNegativeButton(R.string.kbmc_cancel, null).show();
	}

	/** 0 when the text is no integer. */
	public static int stringToInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
