/*
 * Uploads local files to an FTP server and resumes from what the server already holds. connect
 * must come first, because it logs in and sets passive mode and binary type on the one client that
 * upload and deleteFile use. upload makes the remote folders, compares the remote and local sizes,
 * then stores or appends the remaining bytes and reports percent and speed to the callback.
 */
package ftp;

import android.os.Handler;

import ftp.bean.UploadRecordBean;
import ftp.upload.IUploadProgeressCallBack;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FTP client for the moment uploads: binary, passive, resuming a file the server holds in part.
 */
public class FtpManager {

	/**
	 * Every method shares this one client, including its working directory, which createDirectory
	 * changes and then restores.
	 */
	private FTPClient ftpClient = new FTPClient();

	public void connect(String host, int port, String user, String pwd) throws IOException {
		// The encoding is set before connect, so paths with non-ASCII names go out as UTF-8.
		ftpClient.setControlEncoding("UTF-8");
		ftpClient.connect(host, port);
		// On a refused greeting or login, the connection is closed before the exception, so no
		// socket stays open.
		if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) || !ftpClient.login(user, pwd)) {
			String reply = ftpClient.getReplyString();
			ftpClient.disconnect();
			throw new IOException("FTP login refused: " + reply);
		}
		// Binary type keeps the bytes unchanged, so remote sizes can be compared with the local
		// file length.
		ftpClient.enterLocalPassiveMode();
		ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
	}

	public void disconnect() throws IOException {
		if (ftpClient.isConnected()) {
			ftpClient.logout();
			ftpClient.disconnect();
		}
	}

	/**
	 * Sends qLocalPath to qRemotePath, making its directories. A complete copy on the server counts
	 * as done, a partial one is appended to and a bigger one is replaced. Progress goes to the
	 * callback in percent, with 100 once at the end.
	 */
	public UploadStatus upload(UploadRecordBean bean, IUploadProgeressCallBack callBack) throws IOException {
		String remote = bean.qRemotePath;
		File local = new File(bean.qLocalPath);
		if (createDirectory(remote) == UploadStatus.Create_Directory_Fail)
			return UploadStatus.Upload_New_File_Failed;
		FTPFile[] files = ftpClient.listFiles(remote);
		// -1 means the listing did not return exactly one entry, taken as no file on the server.
		long remoteSize = files.length == 1 ? files[0].getSize() : -1;
		if (remoteSize == local.length()) {
			callBack.updateProgeress(100L, 0);
			return UploadStatus.Upload_New_File_Success;
		}
		if (remoteSize > local.length() && ftpClient.deleteFile(remote))
			remoteSize = -1;
		// Counts the bytes already on the server. For example, 4000 of a 10000-byte file are
		// skipped locally and the remaining 6000 are appended.
		long done = Math.max(remoteSize, 0);
		InputStream in = new FileInputStream(local);
		try {
			in.skip(done);
			// A null stream means the server refused the transfer.
			OutputStream out = done > 0 ? ftpClient.appendFileStream(remote) : ftpClient.storeFileStream(remote);
			if (out == null)
				return UploadStatus.Upload_New_File_Failed;
			long start = System.currentTimeMillis();
			long sent = 0;
			long lastPercent = -1;
			double speed = 0;
			byte[] buffer = new byte[8192];
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					sent += len;
					done += len;
					// KB per second
					speed = sent / 1024.0 * 1000 / Math.max(1, System.currentTimeMillis() - start);
					long percent = done * 100 / local.length();
					// Percent is reported only when it changes and stays below 100, so 100 is sent
					// exactly once, after the server confirms. For example, 5000 of 10000 bytes
					// reports 50.
					if (percent != lastPercent && percent < 100) {
						callBack.updateProgeress(percent, speed);
						lastPercent = percent;
					}
				}
			} catch (IOException e) {
				// The stream is closed quietly and the original write error is rethrown.
				try {
					out.close();
				} catch (IOException ignored) {
				}
				throw e;
			}
			out.close();
			// After the data stream closes, this reads the server's final reply to the transfer,
			// which the client needs before it can send another command.
			if (!ftpClient.completePendingCommand())
				return UploadStatus.Upload_New_File_Failed;
			callBack.updateProgeress(100L, speed);
			return UploadStatus.Upload_New_File_Success;
		} finally {
			in.close();
		}
	}

	/**
	 * Makes each directory of the remote file's path that is missing.
	 */
	private UploadStatus createDirectory(String remote) throws IOException {
		String home = ftpClient.printWorkingDirectory();
		// For example, "/a/b/c.jpg" becomes "/a/b/" and splits into "", "a" and "b", and the empty
		// part is skipped.
		String[] dirs = remote.substring(0, remote.lastIndexOf('/') + 1).split("/");
		try {
			if (remote.startsWith("/"))
				ftpClient.changeWorkingDirectory("/");
			for (String dir : dirs) {
				// A folder that already exists is entered; otherwise it is made, then entered.
				if (dir.length() == 0 || ftpClient.changeWorkingDirectory(dir))
					continue;
				if (!ftpClient.makeDirectory(dir) || !ftpClient.changeWorkingDirectory(dir))
					return UploadStatus.Create_Directory_Fail;
			}
			return UploadStatus.Create_Directory_Success;
		} finally {
			// The finally block restores the starting directory even after a failure, so later
			// relative paths resolve as before.
			ftpClient.changeWorkingDirectory(home);
		}
	}

	public UploadStatus deleteFile(UploadRecordBean bean, Handler handler) throws IOException {
		return ftpClient.deleteFile(bean.qRemotePath) ? UploadStatus.Delete_Remote_Succed
				: UploadStatus.Delete_Remote_Faild;
	}
}
