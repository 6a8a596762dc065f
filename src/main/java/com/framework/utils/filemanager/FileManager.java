/*
 * Static helpers for path strings, size formatting, free-space queries and directory listing built
 * on FileInfo. findFileInfo lists one directory, classifies each entry with FileInfo.switchIcon
 * and filters it by a type code. It returns FileInfo objects with a null size, so sizes load
 * lazily, sorted with directories first. getPath picks the storage root: external storage when
 * mounted, else the data directory, and mkDir creates folders under that root. SD_PATH and
 * MOBILE_PATH are read once, when the class loads.
 */
package com.framework.utils.filemanager;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用于管理文件目录
 */
public class FileManager {
	// 取得外部存储空间目录
	private static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	// 获取 手机存储空间目录 系统
	public final static String MOBILE_PATH = Environment.getDataDirectory().getAbsolutePath();

	public FileManager() {

	}

	// 格式化字符串，每三个数字之间用","隔开
	public static String formatString(String s) {
		// Inserts commas from the right; "1234567" becomes "1234,567" when i is 7, then
		// "1,234,567" when i is 4, and the loop stops when i is 1.
		for (int i = s.length(); i > 3;) {
			s = s.substring(0, i - 3) + "," + s.substring(i - 3);
			i -= 3;
		}
		return s;
	}

	// 按 /取路径名称
	public static String getPathName(String mPath) {
		// Returns the text after the last '/', but the whole string when there is no slash or the
		// only slash is at index 0: "/a/b" gives "b", "/sdcard" stays "/sdcard", and "/a/" gives
		// "".
		int index = mPath.lastIndexOf('/');
		if (index != -1 && index != 0)
			return mPath.substring(index + 1);
		else
			return mPath;
	}

	/**
	 * Drops trailing slashes by recursion and a leading slash: "/a/b/" recurses on "/a/b" and
	 * gives "b", "/sdcard" gives "sdcard", and "/" is returned unchanged.
	 */
	public static String getPathName2(String mPath) {
		int index = mPath.lastIndexOf('/');
		if (index != -1 && !mPath.equals("/"))
			if (index == 0) {
				if (mPath.length() > 1) {
					mPath = mPath.substring(1);
				}
			} else if (index == mPath.length() - 1) {
				mPath = getPathName2(mPath.substring(0, mPath.length() - 1));
			} else
				mPath = mPath.substring(index + 1);
		return mPath;
	}

	// 文件名称增加
	public static String fileNameAppend(String mPath, String append) {
		// Inserts before the last dot, so ("a.txt", "_1") gives "a_1.txt"; a name with no dot or
		// only a leading dot gets the text appended at the end.
		int index = mPath.lastIndexOf('.');
		if (index != -1 && index != 0) {
			return mPath.substring(0, index) + append + mPath.substring(index, mPath.length());
		} else {
			return mPath + append;
		}

	}

	public static String pathNameAppend(String mPath, String append) {
		// Looks for a dot only in the last path segment: "/d/f.txt" gives segment index 1 and
		// dotIndex 3, yielding "/d/f_1.txt", while in "/d.x/f" the dot is ignored and the result
		// is "/d.x/f_1".
		int index = mPath.substring(mPath.lastIndexOf('/') + 1).lastIndexOf('.');
		if (index != -1 && index != 0) {
			int dotIndex = mPath.lastIndexOf("/") + 1;
			return mPath.substring(0, dotIndex + index) + append
					+ mPath.substring(dotIndex + index);
		}
		return mPath + append;

	}

	/**
	 * 获取上一级目录
	 */
	public static String getParentPath(String mPath) {
		// Strips one trailing slash, then cuts at the last slash: "/a/b/" gives "/a", and "/a"
		// gives "", which becomes "/".
		if (!mPath.equals("/")) {
			if (mPath.endsWith("/"))
				mPath = mPath.substring(0, mPath.length() - 1);
			mPath = mPath.substring(0, mPath.lastIndexOf("/"));
			if (mPath.equals(""))
				mPath = "/";
		}
		return mPath;
	}

	// 根据文件大小按 B，KB，MB，GB 分类计算
	public static String formatFromSize(long size) {
		String suffix = "B";
		// Each step divides with integer truncation: 1536 gives "1KB", and 5,000,000 gives 4882
		// KB, then "4MB". A value of 1000 to 1023 still gets a comma, as in "1,023B".
		if (size >= 1024) {
			suffix = "KB";
			size /= 1024;
			if (size >= 1024) {
				suffix = "MB";
				size /= 1024;
				if (size >= 1024) {
					suffix = "GB";
					size /= 1024;
				}
			}
		}
		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
		int commaOffset = resultBuffer.length() - 3;
		while (commaOffset > 0) {
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}
		if (suffix != null)
			resultBuffer.append(suffix);
		return resultBuffer.toString();
	}

	/**
	 * 检查是否存在SD卡
	 */
	public static boolean hasSD() {
		// Requires both a resolved path and the mounted state; other states, such as read-only,
		// count as no card.
		if (SD_PATH != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取SD卡路径
	 */
	public static String getSDPath() {
		return SD_PATH;
	}

	/**
	 * 优先使用SD卡，如果没有SD卡则使用手机存储空间
	 */
	public static String getPath() {
		// Checks only the mounted state, not whether SD_PATH is null as hasSD does.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (!sdCardExist) {
			return FileManager.MOBILE_PATH;
		} else {
			return FileManager.SD_PATH;
		}
	}

	/**
	 * 剩余空间
	 */
	public static long getSDFreeSize() {
		// -1 marks missing external storage and is distinct from 0 free bytes.
		if (!hasSD()) {
			System.out.println("SD卡不存在");
			return -1;
		} else {
			return getFreeSize(FileManager.SD_PATH);
		}
	}

	public static long getMobileFreeSize() {
		return getFreeSize(FileManager.MOBILE_PATH);
	}

	/**
	 * 指定路径所在存储的剩余空间
	 */
	private static long getFreeSize(String dataPath) {
		StatFs sf = new StatFs(dataPath);
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();
		long availCount = sf.getAvailableBlocks();
		// Bytes free to applications: available blocks times block size.
		return availCount * blockSize;
	}

	public static File mkDir(String mPath) {
		// mPath is relative to the getPath() root; mkdirs creates any missing parents, and the
		// returned File may still not exist if creation fails.
		if (FileManager.getPath() == null)
			return null;

		File dirf = new File(FileManager.getPath(), mPath);
		if (!dirf.exists()) {
			dirf.mkdirs();
		}
		return dirf;
	}

	public static FileInfo getFileInfo(String path) {
		File f = new File(path);
		String fileName = f.getName();

		int dot = fileName.lastIndexOf('.');
		String fileExtension = null;
		if ((dot > -1) && (dot < (fileName.length() - 1))) {
			fileExtension = (fileName.substring(dot + 1)).toLowerCase();
		}
		int tempFileType = FileInfo.switchIcon(fileExtension, f);
		// Size is formatted eagerly here, and isDirectory is passed as false even for a directory,
		// so directory() returns false while type() can still be DIRECTORY.
		FileInfo info = new FileInfo(fileName, f.getAbsolutePath(), tempFileType,
				FileManager.formatFromSize(f.length()), false);
		return info;
	}

	/**
	 * 找某目录下的目录和文件
	 */
	public static List<FileInfo> findDirectoryOrFileInfo(String currentFilePath) {
		return findFileInfo(currentFilePath, FileInfo.All);
	}

	public static List<FileInfo> findFileInfo(String currentFilePath) {
		return findFileInfo(currentFilePath, FileInfo.NOTDIRECTORY);
	}

	/**
	 * fileType is a FileInfo code: All keeps every entry, NOTDIRECTORY drops only directories, and
	 * any other code keeps only entries of that type. With preHideFile false, hidden files are
	 * kept. A missing, unreadable or empty directory returns an empty list.
	 */
	public static List<FileInfo> findFileInfo(String currentFilePath, int fileType) {
		final List<FileInfo> list = new ArrayList<FileInfo>();
		final boolean preIsRoot = false;
		final boolean preHideFile = false;
		synchronized (list) {
					list.clear();
					if (preIsRoot) {
					}else{
						File[] files = null;
						File f = new File(currentFilePath);
						files = f.listFiles();
						if (files == null||files.length==0)
							return list;

						for (int i = 0, length = files.length; i < length; i++) {
							String fileName = files[i].getName();
							if (preHideFile && files[i].isHidden())
								continue;

							int dot = fileName.lastIndexOf('.');
							String fileExtension = null;
							if ((dot > -1) && (dot < (fileName.length() - 1))) {
								fileExtension = (fileName.substring(dot + 1)).toLowerCase();
							}
							// Example: with fileType PHOTO, "a.jpg" is kept, while "b.txt" and
							// every directory are skipped.
							int tempFileType = FileInfo.switchIcon(fileExtension, files[i]);
							// NOTDIRECTORY 只排除目录，其余类型按指定类型过滤
							if ((FileInfo.NOTDIRECTORY == fileType && tempFileType == FileInfo.DIRECTORY)
									|| (FileInfo.All != fileType && FileInfo.NOTDIRECTORY != fileType
											&& fileType != tempFileType))
								continue;

							// A null size defers the length and date lookup to the first size() or
							// date() call on each entry.
							list.add(new FileInfo(fileName, files[i].getAbsolutePath(),
									tempFileType, null, files[i].isDirectory()));

						}
				}
					// Uses FileInfo.compareTo: directories first, then case-sensitive name order.
					Collections.sort(list);
					return list;
				

			}

	}

	/**
	 * Returns null when nothing exists at the path; a returned stream is open and the caller must
	 * close it.
	 */
	public static InputStream getInputStreamByPath(String path) throws IOException {
		File f = new File(path);
		InputStream is = null;
		if (f != null) {
			if (f.exists()) {
				is = new FileInputStream(path);
			}
		}
		return is;
	}

	public static boolean deleteFile(String path) {
		File f = new File(path);
		// A missing path returns true, so it counts as already deleted; File.delete returns false
		// for a non-empty directory.
		if (f != null && f.exists()) {
			return f.delete();
		}
		return true;
	}

}
