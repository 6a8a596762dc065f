// Stand-in for the old Umeng social SDK's SocializeConfig (com.umeng.socialize.bean): the share
// panel's entries. Only custom platforms are shown here, so the switches for built-in entries
// (platforms, mail, SMS, location) have nothing to turn off.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {
	private final List<CustomPlatform> customPlatforms = new ArrayList<CustomPlatform>();

	public void addCustomPlatform(CustomPlatform platform) {
		customPlatforms.add(platform);
	}

	public List<CustomPlatform> getCustomPlatforms() {
		return customPlatforms;
	}

	public void removePlatform(SHARE_MEDIA platform) {
	}

	public void setShareMail(boolean share) {
	}

	public void setShareSms(boolean share) {
	}

	public void setDefaultShareLocation(boolean share) {
	}
}
