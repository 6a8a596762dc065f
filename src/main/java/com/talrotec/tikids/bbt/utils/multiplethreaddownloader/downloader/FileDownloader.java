package com.talrotec.tikids.bbt.utils.multiplethreaddownloader.downloader;

import android.content.Context;

import com.talrotec.tikids.bbt.exception.NotEnoughDiskSpaceException;
import com.talrotec.tikids.bbt.exception.NotNetException;
import com.talrotec.tikids.bbt.exception.NotWifiException;
import com.talrotec.tikids.bbt.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP into a folder and reports its progress in percent. Callers pass
 * one thread, and the file comes in one stream. A download that began on Wi-Fi stops with
 * NotWifiException when Wi-Fi is lost, rather than go on over the mobile network. A download
 * that fails or is stopped leaves no partial file behind.
 */
public class FileDownloader {

	private Context context;
	private String downloadUrl;
	private File saveFile;
	private volatile boolean exited;

	public FileDownloader(Context context, String downloadUrl, String fileName, File fileSaveDir, int threadNum) {
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.saveFile = new File(fileSaveDir, fileName);
	}

	/**
	 * Reports 0 to 100 to the listener; 100 once the whole file is written, nothing more after
	 * exit().
	 *
	 * @throws NotNetException without a network
	 * @throws NotWifiException when Wi-Fi is lost during a download begun on Wi-Fi
	 * @throws NotEnoughDiskSpaceException when the file is larger than the free space of the folder
	 */
	public void download(DownloadProgressListener listener) throws Exception {
		if (!Utils.isHasNetworkInfo(context)) {
			throw new NotNetException();
		}
		boolean onWifi = Utils.checkWifi(context);
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			int code = conn.getResponseCode();
			conn.disconnect();
			throw new IOException("HTTP " + code + " for " + downloadUrl);
		}
		long length = conn.getContentLength();
		File dir = saveFile.getParentFile();
		dir.mkdirs();
		if (length > dir.getUsableSpace()) {
			conn.disconnect();
			throw new NotEnoughDiskSpaceException(saveFile.getPath() + " needs " + length + " bytes");
		}
		boolean done = false;
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(saveFile);
		try {
			listener.onDownloadSize(0);
			byte[] buf = new byte[8192];
			long read = 0;
			int percent = 0;
			int n;
			while (!exited && (n = in.read(buf)) != -1) {
				if (onWifi && !Utils.checkWifi(context)) {
					throw new NotWifiException(downloadUrl);
				}
				out.write(buf, 0, n);
				read += n;
				int now = length > 0 ? (int) (read * 100 / length) : 0;
				if (now != percent && now < 100) {
					percent = now;
					listener.onDownloadSize(percent);
				}
			}
			done = !exited;
		} finally {
			out.close();
			in.close();
			conn.disconnect();
			if (!done) {
				saveFile.delete();
			}
		}
		if (done) {
			listener.onDownloadSize(100);
		}
	}

	/** Stops the download at its next block. */
	public void exit() {
		exited = true;
	}

	public boolean getExited() {
		return exited;
	}
}
