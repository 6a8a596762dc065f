/*
 * Wraps one Toast created up front; each show call sets the duration and text on that same
 * instance before showing it.
 */
package com.framework.utils;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {
	
	Context mContext; 
	Toast mToast; 

	
	public CustomToast(Context context) {
		mContext = context; 
		mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

	public void cancel() { 
		mToast.cancel(); 
	} 

	public void show(int textid, int duration) { 
		show(mContext.getText(textid), duration); 
	} 
	public void show(CharSequence text) {
		show(text, Toast.LENGTH_SHORT); 
	}

	public void show(CharSequence text, int duration) {
		mToast.setDuration(duration);
		mToast.setText(text);
		mToast.show();
	}
}
