/*
 * Serves a red 40 by 30 PNG from a local HTTP server and loads it twice through
 * AsyncGetSimpleCacheImageTask with the same folder and key. The first load must download and save
 * the file, and the second must come from that file. The request counter tells the two apart.
 */
package com.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {

	@Test
	public void downloadedImageIsSavedThenReadFromTheCache() throws Exception {
		Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		final AtomicInteger requests = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		try {
			// The cache writes to external storage, so the storage is reported as mounted.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			CacheManager.getInstance().setApp(RuntimeEnvironment.getApplication());
			String url = "http://localhost:" + server.getAddress().getPort() + "/img/red.png";
			final List<Bitmap> loaded = new ArrayList<Bitmap>();
			IImageCallBack callBack = new IImageCallBack() {
				public void imageLoaded(String key, Bitmap image) {
					loaded.add(image);
				}
			};
			for (int i = 0; i < 2; i++) {
				AsyncGetSimpleCacheImageTask task = new AsyncGetSimpleCacheImageTask("photos", "k", callBack, 2);
				// With the global path, the saved file lands under getAbsoluteKbmcPath(true),
				// which the last assertion checks.
				task.setImagePathToGlobal();
				task.execute(url);
				long end = System.currentTimeMillis() + 10000;
				// Each round waits until its own bitmap arrives, running the main looper so that
				// the callback can run.
				while (loaded.size() <= i && System.currentTimeMillis() < end) {
					Thread.sleep(20);
					ShadowLooper.idleMainLooper();
				}
			}
			// One request for two loads: the second came from the saved file.
			assertEquals(1, requests.get());
			assertEquals(2, loaded.size());
			// downloaded or cached, the picture is read at half its size
			assertEquals(20, loaded.get(0).getWidth());
			assertEquals(20, loaded.get(1).getWidth());
			// The cached copy still decodes to the same red picture.
			assertEquals(Color.RED, loaded.get(1).getPixel(5, 5));
			// The file is named after the last segment of the URL, inside the "photos" folder.
			assertTrue(new File(CacheManager.getInstance().getAbsoluteKbmcPath(true) + "photos/red.png").isFile());
		} finally {
			server.stop(0);
		}
	}
}
