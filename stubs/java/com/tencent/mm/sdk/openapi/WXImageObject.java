// Stand-in for the old WeChat SDK's WXImageObject (com.tencent.mm.sdk.openapi): a shared image. As
// IWXAPI sends nothing, it keeps nothing of the bitmap.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public WXImageObject(Bitmap bitmap) {
	}
}
