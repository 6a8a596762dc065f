// Stand-in for the old Umeng social SDK's SocializeListeners (com.umeng.socialize.controller.listener):
// the listeners the app implements or passes on.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {
	public interface SocializeClientListener {
		void onStart();

		void onComplete(int status, SocializeEntity entity);
	}

	/** Told which custom platform the user picked in the share panel. */
	public interface OnCustomPlatformClickListener {
		void onClick(CustomPlatform platform, SocializeEntity entity, SnsPostListener listener);
	}

	/** A listener for posts to the built-in platforms; the app registers none. */
	public interface SnsPostListener {
	}
}
