/*
 * Dialog that, on API level 11 and above, sets the decor view's system UI visibility on create. It
 * keeps the decor view hidden while the base show attaches the window, then reveals it and
 * replaces the window flags with FLAG_FORCE_NOT_FULLSCREEN. On any level it dismisses itself as
 * soon as its window loses focus.
 */
package com.framework.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

@SuppressLint("NewApi")
public class CustDialog extends Dialog {

	public CustDialog(Context context) {
		super(context);
	}

	public CustDialog(Context context, int theme) {
		super(context, theme);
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
		if (Build.VERSION.SDK_INT >= 11) {
			getWindow().getDecorView().setVisibility(View.GONE);
			super.show();
			getWindow().getDecorView().setVisibility(View.VISIBLE);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// Assignment replaces every existing window flag with this single one rather than
			// adding to them.
			params.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
			getWindow().setAttributes(params);
		} else {
			super.show();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus loss, for example another window coming to the front, closes the dialog.
		if (!hasFocus) {
			dismiss();
		}
	}

}
