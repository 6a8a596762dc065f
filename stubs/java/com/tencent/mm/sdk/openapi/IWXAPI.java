// Stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), with only the members the
// app calls. It answers as a device without WeChat: not installed, no API support, nothing sent.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	default boolean registerApp(String appId) {
		return false;
	}

	default boolean isWXAppInstalled() {
		return false;
	}

	default boolean isWXAppSupportAPI() {
		return false;
	}

	default boolean sendReq(SendMessageToWX.Req req) {
		return false;
	}
}
