/*
 * Drives the moments list and its detail screen through Robolectric to check what VIP and non-VIP
 * accounts can do. It covers sharing and saving a full-size picture, playing a saved video from
 * its saved copy, keeping a late refresh answer from shrinking the list after a scroll, and
 * letting go of the list's receiver when the list closes. Screens opened through open are kept in
 * screens, so that stopScreens can take each one down after a test. openNewest builds on open to
 * reach the detail of the list's first row.
 */
package com.talrotec.tikids.bbt.myBaby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ListView;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.cc.play.MediaPlayActivity;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.activity.SplendidMomentsActivity;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.activity.SplendidMomentsDetailActivity;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplendidMomentsTest extends AppCase {
	/**
	 * Controllers of the screens opened with open, in opening order. A test that tears one down
	 * itself (aClosedListLetsGoOfItsReceiver removes index 0) takes it out first, so it is not
	 * destroyed twice.
	 */
	final List<ActivityController<?>> screens = new ArrayList<>();

	/** Stops the screens, so the next test's list counts as coming to the foreground again. */
	@After
	public void stopScreens() {
		for (ActivityController<?> c : screens)
			c.pause().stop().destroy();
	}

	<T extends Activity> T open(Class<T> c, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, so the returned activity is in
		// the foreground with its views attached by the time the caller looks them up.
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	/** Opens the list by its intent and the detail of its newest moment (two pictures). */
	SplendidMomentsDetailActivity openNewest() throws Exception {
		SplendidMomentsActivity a = open(SplendidMomentsActivity.class, null);
		ListView lv = (ListView) ((ViewGroup) a.findViewById(R.id.splendis_moments_linearlayout)).getChildAt(0);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 5));
		// Nothing lays the list out in the test, so it is measured and laid out at 480x4000 by
		// hand. A ListView only creates row views during layout, so without this getChildAt(0)
		// would return null.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		lv.getChildAt(0).findViewById(R.id.splendid_moment_bg_img).performClick();
		// The click on the row's background picture starts the detail screen. Its intent is taken
		// from the shadow and handed to open, so the detail gets the same extras.
		Intent detail = shadowOf(a).getNextStartedActivity();
		return open(SplendidMomentsDetailActivity.class, detail);
	}

	@Test
	public void vipSharesAndSavesTheHdPicture() throws Exception {
		// vipPower set to 1 before login is what makes the detail show the save button; in
		// hdSaveStaysBehindTheVipGate, without it, the button stays GONE.
		s.account("13800000001").put("vipPower", "1");
		login();
		SplendidMomentsDetailActivity d = openNewest();
		Gallery gallery = (Gallery) d.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());

		d.findViewById(R.id.title_btn_right).performClick();
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("微信", panel.getListView().getAdapter().getItem(0));
		// No app for the first share target is installed under Robolectric, so choosing it ends in
		// the not-installed toast instead of leaving the app.
		shadowOf(panel).clickOnItem(0);
		assertEquals("你还没有安装微信", ShadowToast.getTextOfLatestToast());

		assertEquals(View.VISIBLE, d.findViewById(R.id.save_pic_btn).getVisibility());
		File hd = new File(CacheManagerApp.FILE_CAMERA_PATH + "EC6EF230F1828039EE794566B9C58ADC.png");
		// Deleted first, so that hd.isFile() below proves this click wrote the file and not an
		// earlier test.
		hd.delete();
		d.findViewById(R.id.save_pic_btn).performClick();
		// the file is written in the background, the toast comes after it on the main thread
		String saved = d.getString(R.string.save_pic_result) + CacheManagerApp.FILE_CAMERA_PATH;
		assertTrue(waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(hd.isFile());
	}

	@Test
	public void savedCcVideoPlaysFromTheSavedCopy() throws Exception {
		s.account("13800000001").put("vipPower", "1");
		// Index 2 is the row performItemClick opens below; giving that moment a ccVideoId makes
		// its detail offer a saved video.
		s.data.getJSONArray("moments").getJSONObject(2).put("ccVideoId", "cc-v1"); // 小小演奏家, v1.mp4
		login();
		network(ConnectivityManager.TYPE_WIFI);
		SplendidMomentsActivity a = open(SplendidMomentsActivity.class, null);
		ListView lv = (ListView) ((ViewGroup) a.findViewById(R.id.splendis_moments_linearlayout)).getChildAt(0);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 5));
		// performItemClick at position 2 goes through the list's item listener, so no laid-out row
		// view is needed here.
		lv.performItemClick(null, 2, 2);
		SplendidMomentsDetailActivity d = open(SplendidMomentsDetailActivity.class, shadowOf(a).getNextStartedActivity());
		d.findViewById(R.id.title_btn_right).performClick();
		// Tapping the right title button saves the video; the test waits for the saved-path alert
		// before tapping play.
		assertTrue(waitFor(() -> d.findViewById(R.id.file_path_alert).getVisibility() == View.VISIBLE));
		d.findViewById(R.id.play_text).performClick();
		// The provider answers every data source with 3000 ms, which the player shows as 00:03. It
		// is set before the player starts, so its prepare picks it up.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		MediaPlayActivity player = start(MediaPlayActivity.class, next(app, MediaPlayActivity.class));
		assertTrue(waitFor(() -> "00:03".equals(text(player.getWindow().getDecorView(), R.id.videoDuration))));
		assertEquals("小小演奏家", text(player.getWindow().getDecorView(), R.id.videoIdText));
	}

	@Test
	public void aRefreshAnsweredAfterScrollingDownShowsTheNewestPage() throws Exception {
		login();
		network(ConnectivityManager.TYPE_WIFI);
		SplendidMomentsActivity a = open(SplendidMomentsActivity.class, null);
		ListView lv = (ListView) ((ViewGroup) a.findViewById(R.id.splendis_moments_linearlayout)).getChildAt(0);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 5));
		// a moment changed on the server since, so the refresh's answer has a row
		s.data.getJSONArray("moments").getJSONObject(0).put("_v", Long.MAX_VALUE);
		a.refreshData(null);
		// The refresh is still pending when the list reports that it is scrolled to its end (first
		// row 0, 5 visible of 5) and then idle, so a load-more starts while the refresh answer is
		// outstanding. Once all tasks finish the count must still be 5.
		a.onScroll(lv, 0, 5, 5);
		a.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(waitFor(AppCase::tasksDone));
		assertEquals(5, lv.getAdapter().getCount());
	}

	@Test
	public void aClosedListLetsGoOfItsReceiver() throws Exception {
		login();
		open(SplendidMomentsActivity.class, null);
		// The list's controller is taken out of screens and torn down here, so stopScreens does
		// not destroy it again. The check then looks for any registered receiver whose class is
		// nested in SplendidMomentsActivity.
		screens.remove(0).pause().stop().destroy();
		assertFalse(shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(r -> r.broadcastReceiver.getClass().getEnclosingClass() == SplendidMomentsActivity.class));
	}

	@Test
	public void hdSaveStaysBehindTheVipGate() throws Exception {
		// A second account, with no vipPower set.
		login("13800000002", "123456");
		SplendidMomentsDetailActivity d = openNewest();
		assertEquals(View.GONE, d.findViewById(R.id.save_pic_btn).getVisibility());
	}
}
