/*
 * Progress dialog that, on API level 11 and above, sets system UI visibility on create and
 * replaces the window flags with FLAG_FORCE_NOT_FULLSCREEN after showing. Because the base show
 * calls onStart, the decor view is hidden inside that call and made visible again once it returns.
 */
package com.framework.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

@SuppressLint("NewApi")
public class CustProgressDialog extends ProgressDialog {

	public CustProgressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 11) {
			getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void show() {
		super.show();
		if (Build.VERSION.SDK_INT >= 11) {
			getWindow().getDecorView().setVisibility(View.VISIBLE);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
			getWindow().setAttributes(params);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (Build.VERSION.SDK_INT >= 11) {
			// Runs during super.show(), before the visibility is restored in show.
			getWindow().getDecorView().setVisibility(View.GONE);
		}
	}
}
