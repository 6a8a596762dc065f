// Stand-in for the old Umeng social SDK's UMShareMsg (com.umeng.socialize.bean): a share reported to
// the statistics.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMRichMedia;

public class UMShareMsg {
	public String mText;

	public void setMediaData(UMRichMedia media) {
	}
}
