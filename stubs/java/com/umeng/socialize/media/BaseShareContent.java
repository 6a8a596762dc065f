// Stand-in for the old Umeng social SDK's share contents (com.umeng.socialize.media): what is shared to
// one built-in platform. Only the text is kept; the platforms that would post the rest are not rebuilt.
package com.umeng.socialize.media;

public class BaseShareContent {
	public String mShareContent;

	public void setShareContent(String shareContent) {
		mShareContent = shareContent;
	}

	public void setShareImage(UMImage shareImage) {
	}

	public void setAppWebSite(String appWebSite) {
	}
}
