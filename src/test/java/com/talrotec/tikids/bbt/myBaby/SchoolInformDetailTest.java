/*
 * Checks the notice detail screen: title, scope, attachment name and type, and a picture that
 * opens zoomed. It also checks when downloading the attachment asks first. notice() builds the
 * extras the list passes, and only the attachment length changes between cases. opened() waits
 * until the saved file is handed to a viewer.
 */
package com.talrotec.tikids.bbt.myBaby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.myBaby.schoolInform.activity.SchoolInformDetailActivity;
import com.talrotec.tikids.bbt.myBaby.schoolInform.adapter.NoticeAdapter;
import com.talrotec.tikids.bbt.myBaby.schoolInform.bean.SchoolInformBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class SchoolInformDetailTest extends AppCase {
	/** The notice as the list hands it on (SchoolInformActivity's extras). */
	private static Intent notice(String affixLength) {
		SchoolInformBean b = new SchoolInformBean();
		b.fdUuId = b._id = "n0";
		b.className = "大一班";
		b.type = 3;
		b.title = "元旦放假通知";
		b.createDate = "2026-12-16 09:00:00";
		b.content = "元旦放假通知，请家长留意。";
		b.commonPath = "notice/";
		b.imagePath = "n1.png";
		b.affixFileName = "安排表";
		b.affixPathName = "a1";
		b.affixFileType = ".pdf";
		// The length is a string, and "1024" against "100" decides whether the mobile network asks
		// before downloading.
		b.affixLength = affixLength;
		return new Intent().putExtra("schoolInformBean", b).putExtra("commonPath", b.commonPath).putExtra("title", b.title)
				.putExtra("content", b.content).putExtra("createDate", b.createDate).putExtra("imagePath", b.imagePath);
	}

	/** Waits for the attachment to be saved and handed to a viewer. */
	private boolean opened(File file) throws Exception {
		return waitFor(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			// The file must be non-empty and be the exact file the viewer received.
			return i != null && Intent.ACTION_VIEW.equals(i.getAction()) && file.length() > 0
					&& i.getData().getPath().equals(file.getPath());
		});
	}

	@Test
	public void detailShowsImagesAndDownloadsTheAttachmentOffWifiAfterAsking() throws Exception {
		login();
		network(ConnectivityManager.TYPE_MOBILE);
		// The saved name joins affixFileName, affixPathName and affixFileType: "安排表" + "a1" +
		// ".pdf".
		File file = new File(CacheManagerApp.FOLDER_SCHOOL_INFORM + "安排表a1.pdf");
		file.delete(); // a saved copy is opened without downloading
		ActivityController<SchoolInformDetailActivity> c = Robolectric.buildActivity(SchoolInformDetailActivity.class, notice("1024")).setup();
		SchoolInformDetailActivity a = c.get();
		View page = a.getWindow().getDecorView();
		assertEquals("元旦放假通知", text(page, R.id.notice_title_text));
		assertEquals(a.getString(R.string.notice_scope_class_activity), text(page, R.id.notice_scope_text));
		assertEquals("安排表", text(page, R.id.txt_affix_name).trim());
		// The type label is the extension without its dot, in capitals.
		assertEquals("PDF", text(page, R.id.btn_file_type_icon));
		// The picture URL joins FTP_FILE_URL, commonPath and imagePath.
		String image = CacheManagerApp.FTP_FILE_URL + "notice/n1.png";
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_image_list)).getAdapter().getCount());
		// The picture loads in the background, and the check continues once it is cached.
		assertTrue(waitFor(() -> NoticeAdapter.cacheImages.containsKey(image)));
		((ViewPager) a.findViewById(R.id.vp_image_list)).getChildAt(0).performClick();
		assertEquals(image, shadowOf(app).getNextStartedActivity().getStringExtra("imageUrl")); // the picture opens zoomed

		a.findViewById(R.id.ll_download).performClick(); // on the mobile network a large file asks first
		// With a length of "1024" on the mobile network, the tap opens a confirmation dialog in
		// place of downloading.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.btn_ok).performClick();
		assertTrue(opened(file));
		// The activity is torn down so it does not outlive the test.
		c.pause().stop().destroy();
	}

	@Test
	public void attachmentDownloadsAtOnceOnWifiOrWhenSmall() throws Exception {
		login();
		network(ConnectivityManager.TYPE_MOBILE);
		File file = new File(CacheManagerApp.FOLDER_SCHOOL_INFORM + "安排表a1.pdf");
		file.delete();
		// A length of "100" downloads at once even on the mobile network.
		ActivityController<SchoolInformDetailActivity> small = Robolectric.buildActivity(SchoolInformDetailActivity.class, notice("100")).setup();
		small.get().findViewById(R.id.ll_download).performClick();
		assertTrue(opened(file));
		small.pause().stop().destroy();
		// The delete must succeed, which proves the file existed; it also makes the wifi case
		// download again.
		assertTrue(file.delete());

		network(ConnectivityManager.TYPE_WIFI);
		Dialog before = ShadowDialog.getLatestDialog();
		ActivityController<SchoolInformDetailActivity> wifi = Robolectric.buildActivity(SchoolInformDetailActivity.class, notice("1024")).setup();
		wifi.get().findViewById(R.id.ll_download).performClick();
		assertTrue(opened(file));
		assertSame(before, ShadowDialog.getLatestDialog());
		wifi.pause().stop().destroy();
	}
}
