// Stand-in for the old Umeng social SDK's QZoneShareContent (com.umeng.socialize.media): a share to
// QZone, which also takes a title and a link.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
	public void setTargetUrl(String targetUrl) {
	}

	public void setTitle(String title) {
	}
}
