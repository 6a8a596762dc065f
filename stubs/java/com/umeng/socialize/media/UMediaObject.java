// Stand-in for the old Umeng social SDK's UMediaObject (com.umeng.socialize.media): shared media.
package com.umeng.socialize.media;

public interface UMediaObject {
	enum MediaType {
		IMAGE
	}

	MediaType getMediaType();

	byte[] toByte();
}
