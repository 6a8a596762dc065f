/*
 * Shared base for background image loaders: it holds the target view, a stream field and the
 * isGlobal flag, which subclasses pass on to their ImageUtil calls, plus helpers that take a
 * file's extension.
 */
package com.framework.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;

public abstract class  AbstractAsyncImageTask extends AsyncTask<String, Object, Bitmap> {

	ImageView imageview;
	InputStream is = null;
	boolean isGlobal = false;
	
	public void setImagePathToGlobal(){
		this.isGlobal = true;
	}
	
	private Bitmap.CompressFormat getFileType(String fileName){
		Bitmap.CompressFormat ft = Bitmap.CompressFormat.PNG;
		String type = getExtensionName(fileName);
		KBMCLog.d("getFileType = " ,type);
		// Anything other than jpg or jpeg, in any letter case, maps to PNG.
		if ("jpg".equalsIgnoreCase(type) || "jpeg".equalsIgnoreCase(type)) {
			ft = Bitmap.CompressFormat.JPEG;
		}
		return ft;
	}
	
	/**
	 * Returns the text after the last dot; with no dot or a trailing dot the whole name comes
	 * back, e.g. "a.JPG" gives "JPG" and "photo." gives "photo.".
	 */
	public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot >-1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }
}
