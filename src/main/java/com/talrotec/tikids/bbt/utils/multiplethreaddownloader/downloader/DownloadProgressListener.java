/*
 * Callback that receives a download size as an int.
 */
package com.talrotec.tikids.bbt.utils.multiplethreaddownloader.downloader;

public interface DownloadProgressListener {
    public void onDownloadSize(int size);
}
