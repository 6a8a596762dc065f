// Stand-in for the old Umeng social SDK's SocializeEntity (com.umeng.socialize.bean): what is being
// shared. Every platform gets the one share image.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

public class SocializeEntity {
	public boolean mInitialized;
	public String mShareContent;
	public UMediaObject mShareImage;

	public UMediaObject getMedia(SHARE_MEDIA platform) {
		return mShareImage;
	}

	public String getShareContent() {
		return mShareContent;
	}
}
