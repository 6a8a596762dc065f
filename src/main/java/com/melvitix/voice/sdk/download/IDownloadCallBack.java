/*
 * Receives the finished local File together with the key that identifies the request.
 */
package com.melvitix.voice.sdk.download;

import java.io.File;

public interface IDownloadCallBack {

	public void downloadEnd(String key, File downloadFile);
}
