package com.framework.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.framework.R;
import com.framework.dialog.CustProgressDialog;

public class UIUtils {

	/** A waiting dialog, not yet shown. */
	public static ProgressDialog getProgress(Activity activity) {
		ProgressDialog dlg = new CustProgressDialog(activity);
		dlg.setTitle(R.string.kbmc_utils_progressdialog_title);
		dlg.setMessage(activity.getString(R.string.kbmc_utils_progressdialog_message));
		return dlg;
	}

	public static void hideProgress(ProgressDialog dlg) {
		if (dlg != null && dlg.isShowing())
			dlg.dismiss();
	}
}
