/*
 * Checks the two media viewers. The video player downloads into the camera folder after a
 * confirmation dialog. The zoom viewer fetches an HD copy and offers saving it only when the
 * account has vipPower "1". Any existing target files are deleted first, so an existing file
 * proves a fresh save.
 */
package com.talrotec.tikids.bbt.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.activity.VideoViewActivity;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.imageZoom.ImageViewZoomActivity;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

public class ViewersTest extends AppCase {
	@Test
	public void videoIsPlayedAndSavedToTheCameraFolder() throws Exception {
		login();
		String url = CacheManagerApp.FTP_FILE_URL + "sch01/moment/v1.mp4";
		File saved = new File(CacheManagerApp.FILE_CAMERA_PATH + "v1.mp4");
		// Removing an earlier copy makes the length check below prove a new download.
		saved.delete();
		VideoViewActivity player = start(VideoViewActivity.class, new Intent().putExtra("url", url));
		// The title's right button opens a popup window, and its download button starts the save.
		player.findViewById(R.id.title_btn_right).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_download).performClick();
		// off wifi it asks first; the user taps once the screen has shown it
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// The wait ends only once the saved file has exactly 24 bytes.
		assertTrue(waitFor(() -> saved.length() == 24));
	}

	/** The HD copy (MD5-named beside the picture) is saved only for VIP users. */
	@Test
	public void zoomViewerSavesTheHdPictureOnlyForVip() throws Exception {
		login();
		// Without vipPower set, the save button stays hidden.
		assertEquals(View.GONE, zoom().findViewById(R.id.save_pic_btn).getVisibility());
		// The account's vipPower changes to "1", and the login that follows picks it up.
		s.account("13800000001").put("vipPower", "1");
		try {
			login();
			// The HD copy sits in the splendid folder under the kbmc path, and the camera copy
			// reuses the same name with ".png" added.
			File hd = new File(CacheManager.getInstance().getAbsoluteKbmcPath(false) + "splendid/EC6EF230F1828039EE794566B9C58ADC");
			File saved = new File(CacheManagerApp.FILE_CAMERA_PATH + "EC6EF230F1828039EE794566B9C58ADC.png");
			hd.delete();
			saved.delete();
			ImageViewZoomActivity zoom = zoom();
			// Opening the viewer downloads the HD copy on its own, and the save button needs it.
			assertTrue(waitFor(hd::exists));
			zoom.findViewById(R.id.save_pic_btn).performClick();
			// Saving happens within the click, so the file is checked without waiting.
			assertTrue(saved.exists());
		} finally {
			// Restoring "0" keeps this account non-VIP for the other tests.
			s.account("13800000001").put("vipPower", "0");
		}
	}

	private ImageViewZoomActivity zoom() {
		// Both path extras come from getFilePathByUrl on the same URL with different arguments,
		// giving the cache path and the save path for the viewer.
		String url = CacheManagerApp.FTP_FILE_URL + "sch01/moment/p1.png";
		return start(ImageViewZoomActivity.class, new Intent().putExtra("imageUrl", url)
				.putExtra("pathName", CacheManagerApp.getFilePathByUrl(url, false, "splendid", true))
				.putExtra("savePathName", CacheManagerApp.getFilePathByUrl(url, true, "3iKids", false)).putExtra("page_type", "splendid")
				.putExtra("folder", "splendid").putExtra("isSaveCamera", true));
	}
}
