// Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): hands out an IWXAPI
// that answers as a device without WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
		};
	}
}
