// Stand-in for the old Umeng social SDK's UMImage (com.umeng.socialize.media): a shared image, kept as
// PNG bytes (none for a null bitmap).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class UMImage implements UMediaObject {
	private byte[] data;

	public UMImage(Context context, Bitmap bitmap) {
		if (bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			data = out.toByteArray();
		}
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String targetUrl) {
	}

	@Override
	public MediaType getMediaType() {
		return MediaType.IMAGE;
	}

	@Override
	public byte[] toByte() {
		return data;
	}
}
