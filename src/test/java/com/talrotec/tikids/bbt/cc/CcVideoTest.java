/*
 * Tests CC video download and playback. Before each test it writes a zero-filled 200 KiB file
 * under a random video id into the store folder, and it tells the media player shadow that every
 * source is 3000 ms long. After each test it deletes both that file and the local copy. title()
 * reads the notification these tests and CcStatusTest wait on, and play() opens the player and
 * waits for the 00:03 duration.
 */
package com.talrotec.tikids.bbt.cc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.TabHostShadow;
import com.talrotec.tikids.bbt.cc.download.DownloadService;
import com.talrotec.tikids.bbt.cc.play.MediaPlayActivity;
import com.talrotec.tikids.bbt.navigation.MainNavigationActivity;
import com.talrotec.tikids.unicom.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

@Config(shadows = TabHostShadow.class)
public class CcVideoTest extends AppCase {
	/**
	 * The random suffix gives each test instance its own video id, so files left by one test
	 * cannot collide with another's.
	 */
	String videoId = "j11" + UUID.randomUUID().toString().replace("-", "");
	/** The video as the CC cloud holds it (the stand-in's store folder). */
	File cloud;

	@Before
	public void uploadToCloud() throws Exception {
		// The bokecc.store system property picks the folder; without it the folder is bokecc-store
		// under java.io.tmpdir.
		cloud = new File(System.getProperty("bokecc.store", new File(System.getProperty("java.io.tmpdir"), "bokecc-store").getPath()), videoId);
		cloud.getParentFile().mkdirs();
		// 200 * 1024 gives 204800 zero bytes, compared byte for byte with the download later.
		Files.write(cloud.toPath(), new byte[200 * 1024]);
		// Robolectric's player knows no media: every file is a 3 s video
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	@After
	public void removeFromCloud() {
		cloud.delete();
		// The local copy is the File that MediaUtil.createFile gives for the same id, the same one
		// the download test reads.
		MediaUtil.createFile(videoId).delete();
	}

	/** The title of the CC services' notification (id 10), or null. */
	static String title() {
		Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
		// String.valueOf turns a notification with no title into the text "null", so only a
		// missing notification yields null.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	MediaPlayActivity play(boolean local) throws Exception {
		MediaPlayActivity a = start(MediaPlayActivity.class, new Intent().putExtra("videoId", videoId).putExtra("title", "毕业典礼")
				.putExtra("isLocalPlay", local));
		TextView duration = a.findViewById(R.id.videoDuration);
		// The 3000 ms from the media info provider shows as "00:03", so this wait proves the
		// player prepared the source.
		assertTrue(waitFor(() -> "00:03".equals(duration.getText().toString())));
		assertEquals("毕业典礼", ((TextView) a.findViewById(R.id.videoIdText)).getText().toString());
		return a;
	}

	@Test
	public void downloadNotifiesAndPlaysTheCopy() throws Exception {
		start(MainNavigationActivity.class, login());
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
				new Intent().putExtra("videoId", videoId)).create().startCommand(0, 1);
		assertTrue(waitFor(() -> "以下视频已下载完成".equals(title())));
		File copy = MediaUtil.createFile(videoId);
		// The copy must match the cloud file byte for byte, not just in length.
		assertArrayEquals(Files.readAllBytes(cloud.toPath()), Files.readAllBytes(copy.toPath()));
		// once done, the service takes the next download
		copy.delete();
		// The second command uses start id 2 and must write the copy again after the first one was
		// deleted.
		service.startCommand(0, 2);
		assertTrue(waitFor(() -> copy.length() == cloud.length()));
		// The cloud file is deleted before local play, so playback can only come from the
		// downloaded copy.
		cloud.delete();
		play(true);
	}

	@Test
	public void onlineVideoIsFetchedAndPlayed() throws Exception {
		// Only login runs first; with isLocalPlay false the player fetches the cloud file itself.
		login();
		play(false);
	}
}
