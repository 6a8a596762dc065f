/*
 * Robolectric tests of app updates driven by the test server's version record. updateStatus 2
 * comes back in the login intent as updateUrl and opens a download dialog on start, 1 opens an
 * optional dialog after start, and the settings screen checks on demand. Downloads are written as
 * bbt.apk in external storage, and installStarted checks whether any ACTION_VIEW activity was
 * started, which must not happen for the served APK. The dialogs are told apart by whether they
 * contain gengxinmes.
 */
package com.talrotec.tikids.bbt.navigation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.TabHostShadow;
import com.talrotec.tikids.bbt.setting.act.SettingFace;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A newer version on the server: forced from the login reply, optional from the red-spot reply, or asked for in settings. */
@Config(shadows = TabHostShadow.class)
public class UpdateTest extends AppCase {
	/**
	 * Writes versionName 1.1, versionNo 2 and the given updateStatus into the server's version
	 * record; the tests use 2 for the forced update and 1 for the optional one.
	 */
	private void serverHasVersion(int status) throws Exception {
		s.data.getJSONObject("version").put("versionName", "1.1").put("versionNo", 2).put("updateStatus", status);
	}

	/**
	 * Polls until the latest dialog contains the view id, so the forced dialog, which has queding1
	 * and no gengxinmes, can be told from the optional one, which has gengxinmes.
	 */
	private static Dialog dialogWith(int id) throws Exception {
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Drains every activity start the app recorded and reports whether any had ACTION_VIEW; it
	 * empties the queue, so a second call in the same test sees only later starts.
	 */
	private boolean installStarted() {
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			if (Intent.ACTION_VIEW.equals(i.getAction()))
				return true;
		return false;
	}

	@Test
	public void forcedUpdateDownloadsApkAndRefusesUnsignedOne() throws Exception {
		serverHasVersion(2);
		Intent next = login();
		// The URL is the school URL with /school swapped for /files/bbt.apk; for example,
		// host/school becomes host/files/bbt.apk.
		assertEquals(s.schoolUrl().replace("/school", "/files/bbt.apk"), next.getStringExtra("updateUrl"));
		start(MainNavigationActivity.class, next);
		Dialog d = dialogWith(R.id.queding1);
		assertNull(d.findViewById(R.id.gengxinmes)); // upgrade_dia: download or leave
		d.findViewById(R.id.queding1).performClick();
		// the download completes, the app leaves, and the APK not signed as this app is not installed
		File apk = new File(Environment.getExternalStorageDirectory(), "bbt.apk");
		// Polled until isExit is set and the downloaded file has been deleted.
		assertTrue(waitFor(() -> TIKidsApp.isExit && !apk.exists()));
		assertFalse(installStarted());
	}

	@Test
	public void optionalUpdateFromRedSpotReplyCanBeDeclined() throws Exception {
		serverHasVersion(1);
		Intent next = login();
		// With status 1 the login intent has no updateUrl; the dialog comes later from the
		// red-spot reply.
		assertNull(next.getStringExtra("updateUrl"));
		start(MainNavigationActivity.class, next);
		Button cancel = (Button) dialogWith(R.id.gengxinmes).findViewById(R.id.quxiao1);
		assertEquals("取消", cancel.getText().toString());
		cancel.performClick();
		// Declining leaves isExit false, so the app keeps running.
		assertFalse(TIKidsApp.isExit);
	}

	@Test
	public void onlineUpdateInSettingsDownloadsAndChecksSignature() throws Exception {
		login();
		Activity settings = start(SettingFace.class, null);
		// The first check runs before the version is raised and must give the meyoubanben toast;
		// the second, after serverHasVersion(1), opens the dialog with the server's notes.
		settings.findViewById(R.id.zaixiangengxin).performClick();
		assertTrue(waitFor(() -> settings.getString(R.string.meyoubanben).equals(ShadowToast.getTextOfLatestToast())));
		serverHasVersion(1);
		settings.findViewById(R.id.zaixiangengxin).performClick();
		Dialog d = dialogWith(R.id.gengxinmes);
		assertEquals("修复了一些问题", ((TextView) d.findViewById(R.id.gengxinmes)).getText().toString());
		d.findViewById(R.id.queding1).performClick();
		// Confirming downloads and ends with the lijigengxin_defeated toast, with the APK removed
		// and no install started.
		assertTrue(waitFor(() -> settings.getString(R.string.lijigengxin_defeated).equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "bbt.apk").exists());
		assertFalse(installStarted());
	}
}
