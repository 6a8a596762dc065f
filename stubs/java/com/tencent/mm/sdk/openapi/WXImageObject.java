// Stand-in for the old WeChat SDK's WXImageObject (com.tencent.mm.sdk.openapi): a shared image. It
// keeps the bitmap's compressed bytes, since the app recycles the bitmap right after.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.platformtools.Util;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public byte[] imageData;

	public WXImageObject(Bitmap bitmap) {
		imageData = Util.bmpToByteArray(bitmap, false);
	}
}
