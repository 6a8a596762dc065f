/*
 * Downloads a URL to a file under a normalized selfPath, reusing a file already at that path.
 * doInBackground takes the file name from the URL's last path segment, opens an HttpURLConnection,
 * copies the body to disk and returns the File, or null on any IOException. onPostExecute passes
 * only non-null results to the callback along with key.
 */
package com.melvitix.voice.sdk.download;

import com.melvitix.voice.sdk.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncDownloadFileTaskImpl extends AbstractAsyncImageTask{
	
	String key;
	
	/**
	 * When true, the extension is dropped from the saved file name.
	 */
	private boolean hide = false;
	
	IDownloadCallBack callBack;
	InputStream is=null;
	//缩率
	int inSampleSize = -1;
	int maxNumOfPixels = -1;

	/**
	 * Target directory; it is always passed through normalizeSelfPath before use.
	 */
	private String selfPath;
	
	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}
	
	public String getSelfPath() {
		return selfPath;
	}

	public void setSelfPath(String selfPath) {
		this.selfPath = selfPath;
	}
	
	public int getMaxNumOfPixels() {
		return maxNumOfPixels;
	}

	public void setMaxNumOfPixels(int maxNumOfPixels) {
		this.maxNumOfPixels = maxNumOfPixels;
	}

	

	public AsyncDownloadFileTaskImpl(String key, IDownloadCallBack callBack, int inSampleSize) {
		super();
		this.key = key;
		this.callBack = callBack;
		this.inSampleSize = inSampleSize;
	}

	public AsyncDownloadFileTaskImpl(String key, IDownloadCallBack callBack) {
		this(key, callBack, -1);
	}

	@Override
	protected File doInBackground(String... params) {
		File downloadFile = null;
		
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			URL myFileUrl = new URL(params[0]);
			
			String photoName = myFileUrl.getFile();
			String[] names = photoName.split(File.separator);
			int size = 0;
			if (names != null)
				size = names.length;
			if (size > 0) {
				photoName = names[size - 1];
				if(isHide() && photoName.lastIndexOf(".") >= 0) {
					photoName = photoName.substring(0,photoName.lastIndexOf("."));
				}
				String path = normalizeSelfPath(selfPath) + photoName;
				// The normalized path is root-relative, so selfPath /sdcard/x and clip.amr give
				// /sdcard/x/clip.amr.
				downloadFile = new File("/", path);
			}
			
			// Returning here still runs the finally block, where is and conn are both null.
			if(downloadFile!=null&&downloadFile.exists()){
				return downloadFile;
			}else{
				
				conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				// An HTTP error status makes getInputStream throw, so the catch below returns
				// null.
				conn.connect();
				is = conn.getInputStream();
				
				String localPath = null;
				if (photoName != null) {
					String path = normalizeSelfPath(selfPath);

					if ((path != null)) {
						// 目录路径下的文件
						// path 后台存放的路径 ，photoName 文件名称
						File content = new File("/", path);
						// The mkdirs result is not checked; if it fails, opening the stream throws
						// and the task returns null.
						if (!content.exists()) {
							content.mkdirs();
						}

						File f = new File(content, photoName);

						BufferedOutputStream outStream = null;
						try {
							outStream = new BufferedOutputStream(
									new FileOutputStream(f));

							byte[] buffer = new byte[1024];
							int len = -1;
							// Copies in 1 KB chunks until read returns -1 at end of stream.
							while ((len = is.read(buffer)) != -1) {
								outStream.write(buffer, 0, len);
							}
							outStream.flush();
							outStream.close();// 关闭流
						} catch (IOException e) {
							// Deleting the partial file stops a later call's existence check from
							// treating a truncated download as complete, and rethrowing makes the
							// outer catch return null.
							f.delete();
							throw e;
						} finally {
							// Closes the stream when the copy failed before its own close was
							// reached.
							try {
								if (outStream != null) {
									outStream.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// 保存的相对路径
					localPath = path + photoName;
				} else {
					// 临时文件 即不需要保存到本地的文件
					localPath = null;
				}
				
				is.close();
				
				// Points at the same absolute file as f, so callers get the path that was just
				// written.
				downloadFile = new File("/", localPath);
			}
			
		} catch (IOException e) {
			e.printStackTrace(); 
			downloadFile = null;
		}finally {

			// Releases the stream and the connection on every exit path, including the early
			// return and the failure path.
			try {
				if (is != null) {
					is.close();
				}

				if (conn != null) {
					conn.disconnect();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}			
		return downloadFile;
	}

	// Normalize selfPath: drop one leading separator and ensure a trailing one, e.g. "/sdcard/x"
	// becomes "sdcard/x/". A blank selfPath puts the file directly under the filesystem root.
	private String normalizeSelfPath(String path) {
		if (Utils.isNotBlank(path)) {
			if (path.startsWith(File.separator))
				path = path.substring(1);
			if (!path.endsWith(File.separator))
				path = path + File.separator;
		} else {
			path = "";
		}
		return path;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	public void onPostExecute(File result) {
		// Null results are not passed to the callback; AsyncDownloadFileTask's subclass reports
		// them through onResultIsNull.
		if (result != null)
			callBack.downloadEnd(key, result);
		super.onPostExecute(result);
	}

}
