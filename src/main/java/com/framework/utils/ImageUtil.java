package com.framework.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image files under the kbmc cache: getAbsoluteKbmcPath(isGlobal) + [selfPath/] + name, or
 * customFilePath + name when a custom directory is given.
 */
public class ImageUtil {

	private static String getDir(boolean isGlobal, String selfPath, String customFilePath) {
		if (customFilePath != null)
			return customFilePath.endsWith(File.separator) ? customFilePath : customFilePath + File.separator;
		return CacheManager.getInstance().getAbsoluteKbmcPath(isGlobal)
				+ (StringUtils.isBlank(selfPath) ? "" : selfPath + File.separator);
	}

	public static Bitmap readImagByDefaultPath(boolean isGlobal, String photoName) {
		return readImagByParentPath(isGlobal, null, photoName, -1, -1);
	}

	public static Bitmap readImagByParentPath(boolean isGlobal, String selfPath, String photoName, int inSampleSize,
			int maxNumOfPixels) {
		return readImagByParentPath(isGlobal, selfPath, photoName, inSampleSize, maxNumOfPixels, null);
	}

	/**
	 * Null when the file is missing or can't be decoded. inSampleSize, when positive, scales the
	 * image; otherwise a positive maxNumOfPixels chooses the scale.
	 */
	public static Bitmap readImagByParentPath(boolean isGlobal, String selfPath, String photoName, int inSampleSize,
			int maxNumOfPixels, String customFilePath) {
		String path = getDir(isGlobal, selfPath, customFilePath) + photoName;
		if (!new File(path).isFile())
			return null;
		if (inSampleSize > 0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = inSampleSize;
			return BitmapFactory.decodeFile(path, opts);
		}
		return getBitmapByPath(path, -1, maxNumOfPixels);
	}

	public static void savePhotoSDCard(boolean isGlobal, InputStream is, String photoName) {
		savePhotoSDCard(isGlobal, null, is, photoName, null);
	}

	public static void savePhotoSDCard(boolean isGlobal, String selfPath, InputStream is, String photoName) {
		savePhotoSDCard(isGlobal, selfPath, is, photoName, null);
	}

	/**
	 * Copies the stream into the file, creating its directory.
	 */
	public static void savePhotoSDCard(boolean isGlobal, String selfPath, InputStream is, String photoName,
			String customFilePath) {
		File dir = new File(getDir(isGlobal, selfPath, customFilePath));
		dir.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, photoName));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			new File(dir, photoName).delete();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Writes the bitmap as JPEG, or PNG when the name ends in .png, and returns the file's path
	 * (null when it can't be written).
	 */
	public static String savePhotoSDCard(boolean isGlobal, String selfPath, Bitmap bitmap, String photoName) {
		File dir = new File(getDir(isGlobal, selfPath, null));
		dir.mkdirs();
		File file = new File(dir, photoName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(photoName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Decodes the file scaled down by a power of two so that its shorter side stays at least
	 * minSideLength and its pixel count at most maxNumOfPixels; -1 leaves either bound out.
	 */
	public static Bitmap getBitmapByPath(String path, int minSideLength, int maxNumOfPixels) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		long w = opts.outWidth, h = opts.outHeight;
		while ((maxNumOfPixels > 0 && (w / sample) * (h / sample) > maxNumOfPixels)
				&& (minSideLength <= 0 || Math.min(w, h) / (sample * 2) >= minSideLength)) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
