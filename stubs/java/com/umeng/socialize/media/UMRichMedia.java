// Stand-in for the old Umeng social SDK's UMRichMedia (com.umeng.socialize.media): media attached to a
// share that is reported to the statistics.
package com.umeng.socialize.media;

public class UMRichMedia {
	public static UMRichMedia toUMRichMedia(UMediaObject media) {
		return new UMRichMedia();
	}
}
