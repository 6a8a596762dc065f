package com.talrotec.tikids.bbt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.Toast;

import com.framework.utils.DisplayUtils;
import com.framework.utils.NetworkMonitor;
import com.framework.utils.Util;
import com.talrotec.tikids.bbt.activity.VideoViewActivity;
import com.talrotec.tikids.unicom.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Static helpers of the app: network state, validation, files on the SD card, bitmaps and dates.
 */
public class Utils {

	/** True when any network is connected. */
	public static boolean isHasNetworkInfo(Context context) {
		return NetworkMonitor.getSelfNetworkType(context) != 0;
	}

	/** True when the connected network is Wi-Fi. */
	public static boolean checkWifi(Context context) {
		return NetworkMonitor.getSelfNetworkType(context) == 1;
	}

	/** The same hash as the framework's, which the servers compare. */
	public static String encryptPassword(String password) {
		return Util.encryptPassword(password);
	}

	public static boolean isMobileNum(String str) {
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** A user uuid: 32 hexadecimal digits. */
	public static boolean isUUID(String str) {
		return str != null && str.matches("^[0-9A-Fa-f]{32}$");
	}

	/** The last path segment of a URL or path. */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** The text after the last dot, e.g. "apk". */
	public static String getFileExtension(String name) {
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public static boolean findFileFromSD(String path) {
		return path != null && new File(path).exists();
	}

	/** The decoded image file, or null when it is missing. */
	public static Bitmap getImageFromSD(String path) {
		if (!findFileFromSD(path)) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	public static InputStream getBitmapInputStreamFromSDCard(String path) throws IOException {
		return new FileInputStream(path);
	}

	/** Writes the bitmap as JPEG to CacheManagerApp.FILE_PATH + fileName; a null bitmap writes nothing. */
	public static void saveImageFile(Context context, Bitmap bitmap, String fileName) throws IOException {
		if (bitmap == null) {
			return;
		}
		File dir = new File(CacheManagerApp.FILE_PATH);
		dir.mkdirs();
		OutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}

	/** Copies fromFile to toFile, creating toDir first. Returns 0 on success, -1 on failure. */
	public static int CopySdcardFile(String fromFile, String toFile, String toDir) {
		new File(toDir).mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(fromFile);
			out = new FileOutputStream(toFile);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/** Deletes the directory and everything in it. */
	public static boolean deleteDirectory(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirectory(f.getPath());
				} else {
					f.delete();
				}
			}
		}
		return dir.delete();
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		return getRoundedCornerBitmap(bitmap, pixels);
	}

	/** The centred square of the bitmap, cut to a circle. */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** The bitmap as Base64 of its JPEG bytes, the form the servers take head images in. */
	public static String bitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/** Decodes what bitmapToString made; null for blank or undecodable text. */
	public static Bitmap stringToBitmap(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(str, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		return DisplayUtils.getDisplayMetrics(activity);
	}

	/** "MM-dd HH:mm": the year is left out, as in the other date labels. */
	public static String getFormatTimeStr(Date date) {
		return new SimpleDateFormat("MM-dd HH:mm").format(date);
	}

	/** Today as "yyyy-MM-dd". */
	public static String getCurrentDay() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentDayTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** "MM-dd" of a "yyyy-MM-dd HH:mm:ss" time; shorter text is returned as it is. */
	public static String getMomentDay(String dateTime) {
		return dateTime != null && dateTime.length() >= 10 ? dateTime.substring(5, 10) : dateTime;
	}

	/** "HH:mm" of a "yyyy-MM-dd HH:mm:ss" time; shorter text is returned as it is. */
	public static String getMomentDate(String dateTime) {
		return dateTime != null && dateTime.length() >= 16 ? dateTime.substring(11, 16) : dateTime;
	}

	/** Keeps the text at most max characters long and says so when input is cut. */
	public static void limitChars(final Activity activity, EditText editText, int max) {
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				CharSequence kept = super.filter(source, start, end, dest, dstart, dend);
				if (kept != null) {
					Toast.makeText(activity, activity.getString(R.string.limit_chars_alert), Toast.LENGTH_SHORT).show();
				}
				return kept;
			}
		} });
	}

	/** A random number from min to max, both included. */
	public static int getRandom(int min, int max) {
		return min + new Random().nextInt(max - min + 1);
	}

	/** Plays a video: online from its URL, else the copy downloaded to FILE_PATH. */
	public static void showVideo(Activity activity, String videoUrl, boolean isOnline) {
		Intent intent = new Intent(activity, VideoViewActivity.class);
		if (isOnline) {
			intent.putExtra("url", videoUrl);
		} else {
			intent.putExtra("videoPath", CacheManagerApp.FILE_PATH + getFileName(videoUrl));
		}
		activity.startActivity(intent);
	}

	/** Opens the file that was downloaded from url into dir with an app for its type. */
	public static void playAudioOrVideo(Context context, String dir, String url) {
		new OpenFiles().openfile(context, new File(dir + getFileName(url)));
	}
}
