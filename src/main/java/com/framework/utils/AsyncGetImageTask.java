/*
 * Loads one image into an ImageView off the main thread. params[0] is the row _id, params[1] a
 * name part and params[2] the full URL, whose extension completes the local file name. The cached
 * file is read only when serverVar and localVar are equal as integers; otherwise the URL is
 * downloaded, saved through ImageUtil, the row's version column is set to serverVar, and the file
 * is read back. The result is shown only if the view is still visible.
 */
package com.framework.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncGetImageTask extends AbstractAsyncImageTask {

	String tableName;
	String filedName;
	String serverVar;
	String localVar;
	
	public AsyncGetImageTask(ImageView imageview) {
		this.imageview = imageview;
	}
	
	public AsyncGetImageTask(ImageView imageview,String tableName, String filedName,String serverVar, String localVar) {
		this.imageview = imageview;
		this.tableName = tableName;
		this.filedName = filedName;
		this.serverVar = serverVar;
		this.localVar = localVar;
	}
	
	@Override
	protected Bitmap doInBackground(String... params) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		String photoName = "";
		String extensionName = ".png";
		String photoFullPath = params[2];
		if(photoFullPath != null && photoFullPath.lastIndexOf('.') > photoFullPath.lastIndexOf('/'))
			extensionName = photoFullPath.substring(photoFullPath.lastIndexOf('.'));
		// e.g. params "7" and "_icon" with ".../x.jpg" give "7_icon.jpg".
		photoName = params[0] + params[1] + extensionName;
		Bitmap tbitmap = null;
		// A blank params[0] skips both cache and download, so null is returned.
		if (StringUtils.isNotBlank(params[0])) {
			// the cached copy is only used when its version matches the server's
			if(Util.stringToInt(serverVar) == Util.stringToInt(localVar))
				bitmap = ImageUtil.readImagByDefaultPath(isGlobal,photoName);
			if (bitmap == null) {
				String photo_path = photoFullPath;
				try {
					myFileUrl = new URL(photo_path);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return null;
				}
				try {
					conn = (HttpURLConnection) myFileUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
					is = conn.getInputStream();

					if (is != null) {
						ImageUtil.savePhotoSDCard(isGlobal,is, photoName);
						// Storing serverVar lets a later call with the same versions read the
						// cached file instead of downloading again.
						updateLocalVar(params[0]);
					}
					is.close();
					bitmap = ImageUtil.readImagByDefaultPath(isGlobal,photoName);

				} catch (IOException e) {
					e.printStackTrace();
				}
				finally{
					try {
						if (is != null) {
							is.close();
						}
						if(conn != null){
							conn.disconnect();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}	
				}
			}

		}
		
		if(bitmap != null)
			tbitmap = bitmap;
		else
			bitmap = tbitmap;

		return bitmap;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A hidden or detached view drops the result, and a null result leaves the current image
		// in place.
		if (result != null&&imageview.isShown()) {
			imageview.setImageBitmap(result);
		}
		super.onPostExecute(result);
	}
	
	public void updateLocalVar(String fdId) {
		// Nothing is written if the table, column, id or server version is blank.
		if (StringUtils.isNotBlank(tableName) && StringUtils.isNotBlank(fdId) && StringUtils.isNotBlank(filedName) && StringUtils.isNotBlank(serverVar)) {
			// Table and column names are concatenated into the SQL; only the values are bound,
			// serverVar into the column and fdId as _id.
			String sql = "update " + tableName + " set " + filedName + "=? where _id = ?";
			String selectionArgs[] = {serverVar, fdId};
			// The same isGlobal flag given to ImageUtil picks which CacheManager database is
			// updated.
			if(isGlobal)
				CacheManager.getInstance().getGlobalWritableDatabase().execSQL(sql,selectionArgs);
			else
				CacheManager.getInstance().getWritableDatabase().execSQL(sql,selectionArgs);
		}
	}
}
