/*
 * Callback taking the same arguments as Activity.onActivityResult, for forwarding results.
 */
package com.framework.base.ibase;

import android.content.Intent;

public interface OnTabActivityResultListener
{
	void onActivityResult(final int requestCode, final int resultCode,
                          final Intent data);
}
