/*
 * Tests, under Robolectric, the software download paths from the detail screen to the media
 * library, and the DownloadService on its own. For a detail-screen download, the test queues a
 * request in the shadowed DownloadManager, then finishes it either by broadcasting
 * ACTION_DOWNLOAD_COMPLETE with its id or by writing the file and marking the shadow request
 * successful. It then checks what the app does next: the installer intent, the library row,
 * playback and delete. The service tests bind DownloadService directly and fetch either from a URL
 * derived from schoolUrl() or from a local HttpServer. Each test calls login() before it starts a
 * screen or the service.
 */
package com.talrotec.tikids.bbt.software;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.software.activity.SoftwareDetailsActivity;
import com.talrotec.tikids.bbt.software.activity.SoftwareListActivity;
import com.talrotec.tikids.bbt.software.bean.SoftwareBean;
import com.talrotec.tikids.bbt.software.myMediaLibrary.activity.MediaLibraryListActivity;
import com.talrotec.tikids.bbt.software.myMediaLibrary.bean.MediaLibraryBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.service.DownloadService;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Registers LegacyRequest, so every DownloadManager.Request built in these tests is shadowed by it
 * rather than by Robolectric's own request shadow.
 */
@Config(shadows = SoftwareDownloadTest.LegacyRequest.class)
public class SoftwareDownloadTest extends AppCase {
	/**
	 * A download request as Android makes it for an app on legacy storage (this one targets SDK 22): any public
	 * folder may be the destination. Robolectric's own shadow allows only the standard folders from SDK 29 on.
	 * Until its server answers, a download's total size is unknown (-1).
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * The Request this shadow stands for; it is returned so that chained builder calls work as
		 * they do on the real method.
		 */
		@RealObject
		DownloadManager.Request request;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			// Creates the folder before any file is written into it; the result is ignored, so a
			// folder that already exists does no harm.
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			setTotalSize(-1);
			return request;
		}
	}

	/** The detail intent the list screen sends for its first row of a category. */
	Intent detailOf(String category) throws Exception {
		login();
		SoftwareListActivity a = start(SoftwareListActivity.class, new Intent().putExtra("fdId", category));
		// The list is the first child of the software_linearlayout container, not a view with its
		// own id.
		ListView lv = (ListView) ((ViewGroup) a.findViewById(R.id.software_linearlayout)).getChildAt(0);
		// Waits for more than two rows, so that row 1 exists before it is clicked; for "sc2",
		// SoftwareTest shows that this row opens sw3.
		assertTrue(waitFor(() -> lv.getAdapter().getCount() > 2));
		shadowOf(lv).performItemClick(1);
		// Only records the intent; callers start the detail screen with it themselves.
		return shadowOf(app).getNextStartedActivity();
	}

	ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	void confirm() {
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void apkDownloadsAndOpensInstaller() throws Exception {
		Intent detail = detailOf("sc2");
		SoftwareDetailsActivity a = start(SoftwareDetailsActivity.class, detail);
		assertEquals("拼图乐园", ((TextView) a.findViewById(R.id.tv_softwaredetails_title)).getText().toString());
		// The download button opens a dialog, and nothing is queued until confirm() presses its OK
		// button.
		a.findViewById(R.id.bt_softwaredetails_down).performClick();
		confirm();
		assertEquals(1, downloads().getRequestCount());
		// The button stays disabled while the download is queued.
		assertFalse(a.findViewById(R.id.bt_softwaredetails_down).isEnabled());
		// The query finds the single queued download, so that the completion broadcast can carry
		// the same id the app got back from enqueue.
		Cursor c = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
		c.moveToFirst();
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID,
				c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID))));
		// The receiver runs on the main looper, so it must be idled before the started activity is
		// read.
		ShadowLooper.idleMainLooper();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("puzzle.apk"));
	}

	@Test
	public void noUrlSaysSoAndStartsNoDownload() throws Exception {
		// The bean comes from the real detail intent with only its url blanked, so the screen has
		// nothing to download.
		SoftwareBean b = (SoftwareBean) detailOf("sc2").getSerializableExtra("data");
		b.url = "";
		SoftwareDetailsActivity a = start(SoftwareDetailsActivity.class, new Intent().putExtra("data", b));
		a.findViewById(R.id.bt_softwaredetails_down).performClick();
		assertEquals(a.getString(R.string.software_not_get_url), alertText());
		confirm();
		// With no URL, nothing is queued and the button is left enabled.
		assertEquals(0, downloads().getRequestCount());
		assertTrue(a.findViewById(R.id.bt_softwaredetails_down).isEnabled());
	}

	@Test
	public void audioDownloadsIntoLibraryWhereItPlaysAndIsDeleted() throws Exception {
		SoftwareDetailsActivity d = start(SoftwareDetailsActivity.class, detailOf(SoftwareTest.AV));
		d.findViewById(R.id.bt_softwaredetails_down).performClick();
		confirm();
		// DownloadManager finishes the file (in the folder the app reads it from: Robolectric mounts the SD card
		// only after the app's paths were set)
		Cursor c = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
		c.moveToFirst();
		// Extracts the shadow of the queued request, so the test can drive its size and status as
		// the download service would.
		ShadowDownloadManager.ShadowRequest r = Shadow.extract(downloads().getRequest(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID))));
		// Only the destination's file name is kept; the folder is the one the app reads from.
		File file = new File(CacheManagerApp.GET_AV_FILE_FROM_SD_PATH, new File(r.getDestination().getPath()).getName());
		// Three bytes written and reported as 3 of 3 make the download complete, e.g. a progress
		// of 3 * 100 / 3 = 100.
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		r.setTotalSize(3);
		r.setBytesSoFar(3);
		r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// Polls until the library holds exactly one row whose downLoadFlag is "100".
		assertTrue(waitFor(() -> {
			List<MediaLibraryBean> rows = new MediaLibraryBean().queryAll(CacheManager.getInstance().getReadableDatabase());
			return rows.size() == 1 && "100".equals(rows.get(0).downLoadFlag);
		}));

		MediaLibraryListActivity a = start(MediaLibraryListActivity.class, null);
		ListView lv = (ListView) ((ViewGroup) a.findViewById(R.id.media_library_linearlayout)).getChildAt(0);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("儿歌精选", text(row, R.id.media_name));
		// Play opens an ACTION_VIEW intent on the downloaded file itself.
		row.findViewById(R.id.play_img_btn).performClick();
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(file, new File(play.getData().getPath()));

		// A long press opens a menu; its first item leads to a confirm dialog, and after
		// confirming, the row, the file and the database row are all gone.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		confirm();
		assertEquals(0, lv.getAdapter().getCount());
		assertFalse(file.exists());
		assertEquals(0, new MediaLibraryBean().queryAll(CacheManager.getInstance().getReadableDatabase()).size());
	}

	/** A running download deleted in the media library: its screen, polling on its own thread, says the download is gone. */
	@Test
	public void downloadDeletedInTheLibraryIsReportedGone() throws Exception {
		SoftwareDetailsActivity d = start(SoftwareDetailsActivity.class, detailOf(SoftwareTest.AV));
		d.findViewById(R.id.bt_softwaredetails_down).performClick();
		confirm();
		// The library is opened while the download is still queued, so the row deleted here
		// belongs to a running download.
		MediaLibraryListActivity a = start(MediaLibraryListActivity.class, null);
		ListView lv = (ListView) ((ViewGroup) a.findViewById(R.id.media_library_linearlayout)).getChildAt(0);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		confirm();
		String gone = d.getString(R.string.download_not_found);
		// Polls because the message comes from the detail screen's own thread, not from this one.
		assertTrue(waitFor(() -> gone.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
	}

	@Test
	public void downloadServiceFetchesFileAndOffersLibrary() throws Exception {
		login();
		// E.g. a school URL ending in /school becomes the same base ending in /files/soft/s1.png.
		String url = s.schoolUrl().replace("/school", "/files/soft/s1.png");
		// create() runs onCreate; onBind then hands out the binder directly, with no bindService
		// call.
		ServiceController<DownloadService> c = Robolectric.buildService(DownloadService.class).create();
		DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) c.get().onBind(new Intent());
		binder.start(url, "儿歌精选", true);
		assertTrue(waitFor(() -> binder.getProgress() == 100));
		File file = new File(CacheManagerApp.FILE_PATH, "s1.png");
		// Compares sizes with the file the server serves, so a partly written copy fails.
		assertEquals(new File(s.files, "soft/s1.png").length(), file.length());
		// The service's notification is looked up by the URL as tag and 0 as id.
		Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(url, 0);
		assertEquals(MediaLibraryListActivity.class.getName(), shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
		// Deleted so that the file does not stay in the shared FILE_PATH.
		file.delete();
	}

	@Test
	public void downloadServiceStopsReadingOnceCancelled() throws Exception {
		login();
		// Holds the server in the middle of its response until the test has cancelled.
		CountDownLatch cancelled = new CountDownLatch(1);
		byte[] half = new byte[500000];
		// Port 0 lets the system choose a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// Announces 2 * 500000 = 1000000 bytes but sends only the first half before waiting.
			exchange.sendResponseHeaders(200, 2 * half.length);
			exchange.getResponseBody().write(half);
			exchange.getResponseBody().flush();
			try {
				// The timeout frees the server thread if the test fails before countDown.
				cancelled.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			exchange.getResponseBody().write(half);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/big.bin";
			ServiceController<DownloadService> c = Robolectric.buildService(DownloadService.class).create();
			DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) c.get().onBind(new Intent());
			binder.start(url, "big", false);
			// Progress above 0 shows that part of the first half has been read, so the cancel
			// lands mid-download.
			assertTrue(waitFor(() -> binder.getProgress() > 0));
			binder.cancel();
			cancelled.countDown();
			NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancelling removes the notification kept under the URL.
			assertTrue(waitFor(() -> shadowOf(notifications).getNotification(url, 0) == null));
			File file = new File(CacheManagerApp.FILE_PATH, "big.bin");
			// The file stays shorter than 1000000 bytes because reading stopped before the second
			// half arrived.
			assertTrue(file.length() < 2 * half.length);
			file.delete();
		} finally {
			// stop(0) closes the server at once, even if the test failed.
			server.stop(0);
		}
	}

	@Test
	public void libraryDropsRowWhoseFileAndDownloadAreGone() throws Exception {
		login();
		// The row stands for a partial download (flag "40") with id 99 and no file on disk.
		MediaLibraryBean gone = new MediaLibraryBean();
		gone._id = gone.fdid = "sw1";
		gone.url = "http://localhost/files/soft/gone.mp3";
		gone.downId = 99;
		gone.downLoadFlag = "40";
		gone.saveToDB(CacheManager.getInstance().getWritableDatabase());
		MediaLibraryListActivity a = start(MediaLibraryListActivity.class, null);
		// The library drops the row when it opens, so the empty-content alert shows and the table
		// ends up empty.
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_content_alert).getVisibility());
		assertEquals(0, new MediaLibraryBean().queryAll(CacheManager.getInstance().getReadableDatabase()).size());
	}
}
