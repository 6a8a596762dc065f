/*
 * Checks the moment timeline. It opens a picture card's gallery at the tapped picture, plays a
 * voice card, streams a video over wifi, and opens the online camera page. The camera page is
 * enabled by the camera URL set on the school data before login. The row helper lays the list out
 * by hand so each card has a real child view to click.
 */
package com.talrotec.tikids.bbt.myBaby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.activity.VideoViewActivity;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.activity.MomentCardActivity;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.activity.MomentPicActivity;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.activity.MonitoringActivity;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.pageview.GalleryViewPager;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

public class MomentCardTest extends AppCase {
	/** The row of the list showing the given moment (row 0 is the pull-to-refresh header). */
	public static View row(MomentCardActivity a, int index) {
		ListView lv = a.listView;
		// An exact 480 by 8000 size is tall enough for every card to get a child view, which an
		// unlaid list lacks.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 8000);
		// Child indexes count only the laid-out rows, so index + 1 holds only while the list is
		// scrolled to the top.
		return lv.getChildAt(index + 1);
	}

	@Test
	public void timelineShowsCardsAndOpensPicturesVoiceVideoAndCamera() throws Exception {
		s.data.getJSONObject("school").put("onlineCameraUrl", "{files}web/camera.html");
		login();
		MomentCardActivity a = start(MomentCardActivity.class, null);
		assertTrue(waitFor(() -> a.mDataList.size() == 5));
		// newest first: a text card with two pictures, then a voice card, then a video card
		View text = row(a, 0);
		assertEquals("搭积木", text(text, R.id.txt_title));
		GridView grid = (GridView) text.findViewById(R.id.vp_image_list);
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping the second picture must open the pager at item 1.
		grid.getChildAt(1).findViewById(R.id.pic).performClick();
		Intent pics = next(a, MomentPicActivity.class);
		MomentPicActivity p = start(MomentPicActivity.class, pics);
		GalleryViewPager pager = (GalleryViewPager) p.findViewById(R.id.viewer);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		View voice = row(a, 1);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.voice_play_layout).getVisibility());
		assertEquals("5''", text(voice, R.id.voice_time));
		// Every data source reports 5000 ms, so the player can prepare without a real file.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		voice.findViewById(R.id.voice_play_layout).performClick();
		// The row is fetched again on each poll because playback can rebind it. An
		// AnimationDrawable background marks the playing state.
		assertTrue(waitFor(() -> row(a, 1).findViewById(R.id.voice_paly_icon).getBackground() instanceof AnimationDrawable));

		network(ConnectivityManager.TYPE_WIFI);
		new File(CacheManagerApp.FILE_CAMERA_PATH + "v1.mp4").delete(); // no saved copy: it streams
		View video = row(a, 2);
		assertEquals(View.VISIBLE, video.findViewById(R.id.iv_play_icon).getVisibility());
		video.findViewById(R.id.iv_play_icon).performClick();
		Intent play = next(a, VideoViewActivity.class);
		// Streaming passes the remote file URL, built from FTP_FILE_URL and the moment's path.
		assertEquals(CacheManagerApp.FTP_FILE_URL + "sch01/moment/v1.mp4", play.getStringExtra("url"));

		// The camera button shows only because the school data has a camera URL.
		assertEquals(View.VISIBLE, a.findViewById(R.id.title_btn_right).getVisibility());
		a.findViewById(R.id.title_btn_right).performClick();
		Intent cam = next(a, MonitoringActivity.class);
		MonitoringActivity m = start(MonitoringActivity.class, cam);
		assertEquals(CacheManagerApp.ONLINECAMERAURL, shadowOf((WebView) m.findViewById(R.id.wv_monitoring)).getLastLoadedUrl());
		assertTrue(CacheManagerApp.ONLINECAMERAURL.endsWith("/files/web/camera.html"));
	}
}
