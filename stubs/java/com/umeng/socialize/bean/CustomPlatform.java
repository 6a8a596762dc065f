// Stand-in for the old Umeng social SDK's CustomPlatform (com.umeng.socialize.bean): an app-defined
// entry of the share panel.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;

public class CustomPlatform {
	public final String mName;
	public SocializeListeners.OnCustomPlatformClickListener mClickListener;

	public CustomPlatform(String name, int iconRes) {
		mName = name;
	}
}
