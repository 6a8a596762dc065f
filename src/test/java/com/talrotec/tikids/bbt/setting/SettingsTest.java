/*
 * Covers the settings screens using the test server and Robolectric shadows. The cases are the
 * head image from camera or album through crop and upload, outside links with the about and policy
 * screens, password change, push-type switches and the pull they govern, trial-account refusals,
 * feedback, service dates, logout, and a failing switch save. Tests log in, click views, and read
 * results from started intents, dialogs, toasts, the "3iKids" shared preferences and the server's
 * account record; several write back account fields they change.
 */
package com.talrotec.tikids.bbt.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.login.act.LoginActivity;
import com.talrotec.tikids.bbt.myspace.act.AboutAct;
import com.talrotec.tikids.bbt.setting.act.ChangePasswordActivity;
import com.talrotec.tikids.bbt.setting.act.ExpirationTimeActivity;
import com.talrotec.tikids.bbt.setting.act.PolicyActivity;
import com.talrotec.tikids.bbt.setting.act.PullMessageSettingActivity;
import com.talrotec.tikids.bbt.setting.act.SettingFace;
import com.talrotec.tikids.bbt.setting.act.YiJianFanKui;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.VideoUtils;
import com.talrotec.tikids.bbt.utils.service.PullMessageService;
import com.talrotec.tikids.unicom.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import com.framework.network.NetTask;

public class SettingsTest extends AppCase {
	/**
	 * The account every test here logs in as and reads back from the server.
	 */
	private static final String USER = "13800000001";

	@Test
	public void headImageFromAlbumOrCameraIsCroppedAndUploaded() throws Exception {
		login();
		File saved = new File(CacheManagerApp.FILE_PATH + CacheManagerApp.HEAD_IMAGE_NAME);
		// Removing the saved head image first means its later existence proves this run saved it.
		saved.delete();
		SettingFace face = start(SettingFace.class, null);
		face.findViewById(R.id.rl_touxiang).performClick();
		// The provider is registered before the camera item is chosen, so the media store
		// authority resolves when the capture path runs.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// Item 1 of the head-image dialog is the camera, and item 0 is the album.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult camera = shadowOf(face).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The capture result carries no data. The screen then crops the file it handed to the
		// camera, VideoUtils.fileUri.
		shadowOf(face).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(VideoUtils.fileUri, shadowOf(face).getNextStartedActivityForResult().intent.getData());

		face.findViewById(R.id.sethead).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(face).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(face).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(face).getNextStartedActivityForResult();
		// The picked image's URI is passed on unchanged as the crop intent's data.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The crop result's bitmap is written locally and uploaded. The server's headImage must
		// decode back into a bitmap.
		shadowOf(face).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(waitFor(saved::exists));
		assertNotNull(Utils.stringToBitmap(s.account(USER).getString("headImage")));
	}

	/** The device's media provider, which scans the camera's output file when the capture intent is sent. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		/**
		 * onCreate returns true so the provider loads. The other operations return null or 0.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Native graphics and a 360×640dp xhdpi screen give real text layout, so getLineCount reflects
	 * actual wrapping.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void linksAboutAndPolicy() throws Exception {
		login();
		SettingFace face = start(SettingFace.class, null);
		face.findViewById(R.id.guanzhuweibo).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(face).getNextStartedActivity().getAction());
		face.findViewById(R.id.meihuwangzhan).performClick();
		assertEquals("http://www.example.com", shadowOf(face).getNextStartedActivity().getDataString());
		face.findViewById(R.id.kefudianhua).performClick();
		// The service-line item first asks for confirmation. Its OK button places an ACTION_CALL
		// to the shown number.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent call = shadowOf(face).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		face.findViewById(R.id.guanyu111).performClick();
		AboutAct about = start(AboutAct.class, shadowOf(face).getNextStartedActivity());
		// The about text must contain about_content2 formatted with the installed versionName.
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertTrue(text(about.getWindow().getDecorView(), R.id.about_content_textview).contains(app.getString(R.string.about_content2, version)));
		// drawn at a phone's size, the policy button and the policy screen's title are one-line labels
		draw(about);
		assertEquals(1, ((TextView) about.findViewById(R.id.btn_policy)).getLineCount());
		about.findViewById(R.id.btn_policy).performClick();
		next(about, PolicyActivity.class);
		// Opening the policy screen finishes the about screen.
		assertTrue(about.isFinishing());
		PolicyActivity policy = start(PolicyActivity.class, null);
		draw(policy);
		// The policy screen's title is the same text as the button that opens it.
		assertEquals(text(about.getWindow().getDecorView(), R.id.btn_policy), text(policy.getWindow().getDecorView(), R.id.title_name));
		assertEquals(1, ((TextView) policy.findViewById(R.id.title_name)).getLineCount());
	}

	@Test
	public void changePasswordRefusesAWrongOldPassword() throws Exception {
		login();
		String before = s.account(USER).getString("password");
		ChangePasswordActivity change = start(ChangePasswordActivity.class, null);
		// The old password given is not the account's 123456, so a dialog is shown and the screen
		// stays open.
		fill(change, "654321", "abcdef", "abcdef");
		change.findViewById(R.id.title_btn_right).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(change.isFinishing());

		fill(change, "123456", "abcdef", "abcdef");
		change.findViewById(R.id.title_btn_right).performClick();
		assertTrue(waitFor(change::isFinishing));
		// Both the server and the preferences hold the encryptPassword form of the new password,
		// not the plain text.
		assertEquals(Utils.encryptPassword("abcdef"), s.account(USER).getString("password"));
		assertEquals(Utils.encryptPassword("abcdef"), app.getSharedPreferences("3iKids", 0).getString("password", ""));
		s.account(USER).put("password", before);
	}

	/**
	 * The fields are filled in order: current password, new password, then confirmation.
	 */
	private static void fill(Activity a, String old, String pw, String again) {
		((EditText) a.findViewById(R.id.setting_pwd_current_edit)).setText(old);
		((EditText) a.findViewById(R.id.setting_pwd_new_edit)).setText(pw);
		((EditText) a.findViewById(R.id.setting_pwd_affirm_edit)).setText(again);
	}

	@Test
	public void pushTypesAreKeptOnTheServerAndInPrefs() throws Exception {
		login();
		PullMessageSettingActivity settings = start(PullMessageSettingActivity.class, null);
		ToggleButton moments = settings.findViewById(R.id.pull_mes_splendid_moments_btn);
		boolean was = moments.isChecked();
		moments.performClick();
		JSONObject account = s.account(USER);
		// The server keeps the switches as a comma-separated string in _isPush, and position 3 is
		// the moments switch. If it was off, position 3 must read 1.
		assertTrue(waitFor(() -> account.has("_isPush")));
		String flags = account.getString("_isPush");
		assertEquals(was ? "0" : "1", flags.split(",")[3]);
		// The preferences keep the same string under the key CacheManagerApp.UUID.
		assertTrue(waitFor(() -> flags.equals(app.getSharedPreferences("3iKids", 0).getString(CacheManagerApp.UUID, ""))));
		// A fresh screen reads the saved state, so its switch must show the toggled value.
		ToggleButton again = start(PullMessageSettingActivity.class, null).findViewById(R.id.pull_mes_splendid_moments_btn);
		assertEquals(!was, again.isChecked());
		// the pull hands out a message only where its type's switch is on: the moment (now on), not the notice (off)
		Robolectric.buildService(PullMessageService.class, new Intent(PullMessageService.ACTION_START)).create().startCommand(0, 1);
		assertTrue(waitFor(() -> last("pullMessages", "fdUuId", "pm2").optBoolean("_sent")));
		// Position 0 is 0, so notice message pm1 stays unsent while moment pm2 is sent.
		assertEquals("0", flags.split(",")[0]);
		assertFalse(last("pullMessages", "fdUuId", "pm1").optBoolean("_sent"));
	}

	/** A trial account may not change its head image, password or push types. */
	@Test
	public void trialAccountIsRefusedChanges() throws Exception {
		login();
		// The istest preference marks the logged-in account as a trial account.
		app.getSharedPreferences("3iKids", 0).edit().putBoolean("istest", true).commit();
		String refused = app.getString(R.string.test_tishi);
		SettingFace face = start(SettingFace.class, null);
		face.findViewById(R.id.rl_touxiang).performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		String password = s.account(USER).getString("password"), flags = s.account(USER).optString("_isPush");
		ChangePasswordActivity change = start(ChangePasswordActivity.class, null);
		fill(change, "123456", "abcdef", "abcdef");
		change.findViewById(R.id.title_btn_right).performClick();
		// The new-password field is cleared instead of the change being sent.
		assertEquals("", ((EditText) change.findViewById(R.id.setting_pwd_new_edit)).getText().toString());
		PullMessageSettingActivity push = start(PullMessageSettingActivity.class, null);
		push.findViewById(R.id.pull_mes_school_info_btn).performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		// Neither the push flags nor the password on the server may change during the whole wait.
		assertFalse(waitFor(() -> !flags.equals(s.account(USER).optString("_isPush")) || !password.equals(s.account(USER).getString("password"))));
	}

	@Test
	public void feedbackIsSent() throws Exception {
		login();
		YiJianFanKui feedback = start(YiJianFanKui.class, null);
		((EditText) feedback.findViewById(R.id.yijiancontent)).setText("希望增加相册");
		feedback.findViewById(R.id.title_btn_right).performClick();
		// String.valueOf turns a missing feedback entry into the text null, so the poll simply
		// keeps waiting.
		assertTrue(waitFor(() -> String.valueOf(s.data.opt("feedback")).contains("希望增加相册")));
		String thanks = app.getString(R.string.diayijian);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& thanks.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		// Confirming the thank-you dialog finishes the feedback screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(feedback::isFinishing));
	}

	@Test
	public void serviceValidityShowsTheDatesOfTheLoginReply() throws Exception {
		login();
		ExpirationTimeActivity validity = start(ExpirationTimeActivity.class, null);
		// The dates are shown exactly as the account's actionDate and endDate strings.
		assertEquals(s.account(USER).getString("actionDate"), ((TextView) validity.findViewById(R.id.begin_time_text)).getText().toString());
		assertEquals(s.account(USER).getString("endDate"), ((TextView) validity.findViewById(R.id.end_time_text)).getText().toString());
	}

	@Test
	public void logoutSwitchesPushOffAndReturnsToLogin() throws Exception {
		login();
		SettingFace face = start(SettingFace.class, null);
		face.findViewById(R.id.bt_logoff).performClick();
		// Confirming logout opens login, resets LOGIN and the cached user, stores flag 0, and sets
		// the server account's _canSend to 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		next(face, LoginActivity.class);
		assertEquals(0, CacheManagerApp.LOGIN);
		assertNull(CacheManager.getInstance().getUserBean());
		assertEquals(0, app.getSharedPreferences("3iKids", 0).getInt("flag", -1));
		JSONObject account = s.account(USER);
		assertTrue(waitFor(() -> "0".equals(account.optString("_canSend"))));
	}

	/** A switch whose save fails goes back once, and the failure is told. */
	@Test
	public void failedPushSwitchGoesBackOnce() throws Exception {
		login();
		PullMessageSettingActivity p = start(PullMessageSettingActivity.class, null);
		ToggleButton b = p.findViewById(R.id.pull_mes_school_info_btn);
		boolean was = b.isChecked();
		String school = CacheManagerApp.SHOOLE_URL, gone = "http://localhost:9/school";
		// The session for the real school address is copied under the dead one, so the save
		// differs only in its address.
		NetTask.sessionMap.put(gone + "/mobisync", NetTask.sessionMap.get(school + "/mobisync"));
		CacheManagerApp.SHOOLE_URL = gone; // nothing listens there
		try {
			b.performClick();
			// Once the tasks finish, the failed save has flipped the switch back to its first
			// state and shown pull_mes_set_alert_unsave.
			assertTrue(waitFor(AppCase::tasksDone));
			assertEquals(was, b.isChecked());
			assertEquals(p.getString(R.string.pull_mes_set_alert_unsave), ShadowToast.getTextOfLatestToast());
		} finally {
			// SHOOLE_URL is static, so it is restored even when an assertion fails.
			CacheManagerApp.SHOOLE_URL = school;
		}
	}
}
