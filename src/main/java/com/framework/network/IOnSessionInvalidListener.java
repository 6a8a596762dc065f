/*
 * NetTask calls this with activity, task and URL when a session is invalid.
 */
package com.framework.network;

import com.framework.activity.IBaseActivity;

public interface IOnSessionInvalidListener {
	void onSessionInvalidLlistener(IBaseActivity context, NetTask task, String url);
}
