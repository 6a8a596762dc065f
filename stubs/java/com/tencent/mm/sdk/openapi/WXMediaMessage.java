// Stand-in for the old WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.openapi): a shared message
// with its title, description, thumbnail bytes and a web page or image object.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;
}
