/*
 * Wraps one file path with its name, lower-cased extension, a type code from switchIcon, display
 * size and date, a selection flag and UI attachments. The one-argument constructor reads length
 * and directory status from disk at once. The five-argument constructor takes caller values, and
 * when size is passed as null, size() or date() later fill size, fileSize and date together from
 * one disk read. Icons come from static drawables shared by all instances, which stay null until
 * initFileBitmap loads them. compareTo orders directories before files, then by name.
 */
package com.framework.utils.filemanager;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.framework.R;

import java.io.File;
import java.io.Serializable;
import java.sql.Date;

/**
 * 用于包装文件信息
 */
public class FileInfo implements Comparable<FileInfo>, Serializable {
	/**
	 * Codes 1 to 9 are the values switchIcon returns; All and NOTDIRECTORY are never produced by
	 * it and serve only as filters for FileManager.findFileInfo.
	 */
	public static final int DIRECTORY = 1;
	public static final int TXT = 2;
	public static final int HTM = 3;
	public static final int MOVIE = 4;
	public static final int MUSIC = 5;
	public static final int PHOTO = 6;
	public static final int APK = 7;
	public static final int ZIP = 8;
	public static final int UNKNOW = 9;
	public static final int All = 10;

	public static final int NOTDIRECTORY = 11;
	int type;
	String name = null;
	String size = null;

	boolean canRead = false;
	/**
	 * Raw byte count kept beside the formatted size string; the five-argument constructor leaves
	 * it 0 until size() or date() loads it.
	 */
	int fileSize = 0;

	String path = null;
	String date = null;
	boolean directory = false;
	boolean selected = false;
	Drawable dr = null;
	/**
	 * Static icons shared by every instance; each is null until initFileBitmap has run with
	 * non-null Resources.
	 */
	public static Drawable dDirectory;
	public static Drawable dTxt;
	public static Drawable dHtm;
	public static Drawable dMovie;
	public static Drawable dMusic;
	public static Drawable dPhoto;
	public static Drawable dApk;
	public static Drawable dZip;
	public static Drawable dUnknow;

	private Object tag;
	private View view = null;
	String fileExtension;

	public FileInfo(String path) {
		File f = new File(path);
		name = f.getName();
		size = FileManager.formatFromSize(f.length());
		fileSize = (int) f.length();

		// An extension is taken only when a dot exists and is not the last character, so "a.TXT"
		// gives "txt", while "a." and "noext" give "".
		int dot = name.lastIndexOf('.');
		if ((dot > -1) && (dot < (name.length() - 1))) {
			fileExtension = (name.substring(dot + 1)).toLowerCase();
		} else {
			fileExtension = "";
		}

		// switchIcon checks isDirectory before the extension, so a directory named "x.zip" still
		// gets DIRECTORY.
		type = switchIcon(fileExtension, f);
		this.path = path;
		directory = f.isDirectory();

	}

	public FileInfo(String name, String path, int type, String size, boolean isDirectory) {
		this.name = name;
		this.size = size;
		this.type = type;
		this.path = path;
		directory = isDirectory;
		int dot = name.lastIndexOf('.');
		if ((dot > -1) && (dot < (name.length() - 1))) {
			fileExtension = (name.substring(dot + 1)).toLowerCase();
		} else {
			fileExtension = "";
		}
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * Queries the disk on every call and caches the answer in canRead.
	 */
	public boolean isCanRead() {
		File f = new File(path);
		canRead = f.canRead();
		return canRead;
	}

	/**
	 * Calls size() only for its side effect: when size was null it loads fileSize; when size was
	 * supplied, fileSize keeps its earlier value, which is 0 for the five-argument constructor.
	 */
	public int getFileSize() {
		size();
		return fileSize;
	}

	/**
	 * 返回原始文件大小，不做任何处理
	 */
	public int getOldFileSize() {
		// Reads the current length from disk on each call and ignores the cached size and
		// fileSize.
		File f = new File(path);
		return (int) f.length();
	}

	public static void initFileBitmap(Resources res) {
		// A null dDirectory acts as the load-once guard, so a later call with different Resources
		// does not reload any icon.
		if (res != null && dDirectory == null) {
			dDirectory = res.getDrawable(R.drawable.kbmc_icon_folder);
			dTxt = res.getDrawable(R.drawable.kbmc_icon_txt);
			dHtm = res.getDrawable(R.drawable.kbmc_icon_htm);
			dMovie = res.getDrawable(R.drawable.kbmc_icon_movie);
			dMusic = res.getDrawable(R.drawable.kbmc_icon_music);
			dPhoto = res.getDrawable(R.drawable.kbmc_icon_photo);
			dApk = res.getDrawable(R.drawable.kbmc_icon_pkg);
			dZip = res.getDrawable(R.drawable.kbmc_icon_zip);
			dUnknow = res.getDrawable(R.drawable.kbmc_icon_unknow);
		}
	}

	public Drawable getIconDrawbel() {
		return getIconDrawbel(type);
	}

	/**
	 * Any code outside 1 to 8, including UNKNOW, All and NOTDIRECTORY, falls to dUnknow.
	 */
	public final static Drawable getIconDrawbel(int type) {
		Drawable m = null;
		switch (type) {
		case DIRECTORY:
			m = dDirectory;
			break;
		case TXT:
			m = dTxt;
			break;
		case HTM:
			m = dHtm;
			break;
		case MOVIE:
			m = dMovie;
			break;
		case MUSIC:
			m = dMusic;
			break;
		case PHOTO:
			m = dPhoto;
			break;
		case APK:
			m = dApk;
			break;
		case ZIP:
			m = dZip;
			break;
		default:
			m = dUnknow;
			break;
		}
		return m;
	}

	public final String name() {
		return name;
	}

	public final String path() {
		return path;
	}

	public final void invertSelected() {
		selected = !selected;
	}

	public final boolean selectted() {
		return selected;
	}

	public final void setSelected(boolean s) {
		selected = s;
	}

	public final String size() {
		// A null size is the signal to load; one File read also fills fileSize and date, so a
		// later date() call needs no disk access.
		if (size == null) {
			File f = new File(path);
			size = FileManager.formatFromSize(f.length());
			fileSize = (int) f.length();
			date = new Date(f.lastModified()).toLocaleString();
		}
		return size;
	}

	public final String date() {
		// Mirrors size(): a null date triggers the same load, which also overwrites size and
		// fileSize with current disk values.
		if (date == null) {
			File f = new File(path);
			size = FileManager.formatFromSize(f.length());
			fileSize = (int) f.length();
			date = new Date(f.lastModified()).toLocaleString();
		}
		return date;
	}

	public final void setView(View v) {
		view = v;
	}

	public final View getView() {
		return view;
	}

	public final boolean isApk() {
		return type == APK;
	}

	public final boolean isPhoto() {
		return type == PHOTO;
	}

	/**
	 * Both accessors synchronize on this instance, so a drawable set on one thread is seen by
	 * getDrawable on another.
	 */
	public synchronized final void setDrawble(Drawable d) {
		dr = d;
	}

	public synchronized final Drawable getDrawable() {
		return dr;
	}

	public final boolean directory() {
		return directory;
	}

	public final int type() {
		return type;
	}

	/**
	 * Directories sort first: if f is a directory and this is not, the result is 1 and this goes
	 * after. Entries of the same kind compare names case-sensitively, so "B" sorts before "a".
	 */
	public int compareTo(FileInfo f) {
		return f.directory ? (directory ? name.compareTo(f.name) : 1) : (directory ? -1 : name
				.compareTo(f.name));
	}

	/**
	 * Extensions are matched case-insensitively. A null or unmatched extension leaves 9 (UNKNOW),
	 * and a directory gets 1 whatever its extension.
	 */
	public final static int switchIcon(String fileExtension, File file) {
		int s = 9;
		{
			if (file.isDirectory()) {
				s = 1;
			} else {
				if (fileExtension != null) {
					if ((fileExtension.toLowerCase()).equals("txt")
							|| (fileExtension.toLowerCase()).equals("doc")
							|| (fileExtension.toLowerCase()).equals("pdf")) {
						s = 2;
					} else if ((fileExtension.toLowerCase()).equals("html")
							|| (fileExtension.toLowerCase()).equals("htm")
							|| (fileExtension.toLowerCase()).equals("chm")
							|| (fileExtension.toLowerCase()).equals("xml")) {
						s = 3;
					} else if ((fileExtension.toLowerCase()).equals("jpeg")
							|| (fileExtension.toLowerCase()).equals("jpg")
							|| (fileExtension.toLowerCase()).equals("bmp")
							|| (fileExtension.toLowerCase()).equals("gif")
							|| (fileExtension.toLowerCase()).equals("png")) {
						s = 6;
					} else if ((fileExtension.toLowerCase()).equals("rmvb")
							|| (fileExtension.toLowerCase()).equals("rmb")
							|| (fileExtension.toLowerCase()).equals("avi")
							|| (fileExtension.toLowerCase()).equals("wmv")
							|| (fileExtension.toLowerCase()).equals("mp4")
							|| (fileExtension.toLowerCase()).equals("3gp")
							|| (fileExtension.toLowerCase()).equals("flv")) {
						s = 4;
					} else if ((fileExtension.toLowerCase()).equals("mp3")
							|| (fileExtension.toLowerCase()).equals("wav")
							|| (fileExtension.toLowerCase()).equals("wma")) {
						s = 5;
					} else if ((fileExtension.toLowerCase()).equals("apk")) {
						s = 7;
					} else if ((fileExtension.toLowerCase()).equals("zip")
							|| (fileExtension.toLowerCase()).equals("tar")
							|| (fileExtension.toLowerCase()).equals("bar")
							|| (fileExtension.toLowerCase()).equals("bz2")
							|| (fileExtension.toLowerCase()).equals("bz")
							|| (fileExtension.toLowerCase()).equals("gz")
							|| (fileExtension.toLowerCase()).equals("rar")) {
						s = 8;
					}

				}

			}

		}

		return s;
	}

	public String getFileExtension() {
		return fileExtension;
	}

}
