// Part of the stand-in for the bokecc CC video SDK (com.bokecc.sdk.mobile), not a class of the SDK:
// the video cloud is a folder, named by the system property "bokecc.store" (by default "bokecc-store"
// in java.io.tmpdir), holding each video as a file named by its video id.
package com.bokecc.sdk.mobile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoStore {
	public interface Step {
		/** Told after each block; copying goes on while this returns true. */
		boolean copied(long done, long total);
	}

	public static File file(String videoId) {
		File folder = new File(System.getProperty("bokecc.store",
				new File(System.getProperty("java.io.tmpdir"), "bokecc-store").getPath()));
		folder.mkdirs();
		return new File(folder, videoId);
	}

	/** Copies from into to, after the first skip bytes (appended to to's); true once all is copied. */
	public static boolean copy(File from, File to, long skip, Step step) throws IOException {
		long total = from.length();
		long done = skip;
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to, skip > 0);
		try {
			in.skip(skip);
			byte[] buffer = new byte[64 * 1024];
			boolean goOn = true;
			int n;
			while (goOn && (n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				done += n;
				goOn = step.copied(done, total);
			}
		} finally {
			in.close();
			out.close();
		}
		return done == total;
	}
}
