/*
 * Sends moments from the select and send screens and checks where they end up. Photos and a video
 * are uploaded and the moment shows on the timeline, and an upload cut off by a lost network is
 * restored from its records and finished when Wi-Fi returns. A trial account is refused before
 * anything is queued. photo and capture fill the shared capture list the camera screen uses,
 * selectAllAndGoOn picks every capture and opens the send screen, and serverMoment finds a sent
 * moment by its text.
 */
package com.talrotec.tikids.bbt.myBaby.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.framework.utils.CacheManager;
import com.framework.utils.Util;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.cc.play.MediaPlayActivity;
import com.talrotec.tikids.bbt.login.act.ExperienceActivity;
import com.talrotec.tikids.bbt.cc.service.UploadService;
import com.talrotec.tikids.bbt.myBaby.MomentCardTest;
import com.talrotec.tikids.bbt.myBaby.camera.bean.MediaFileBean;
import com.talrotec.tikids.bbt.myBaby.camera.bean.MomentsBean;
import com.talrotec.tikids.bbt.myBaby.camera.upload.UploadManager;
import com.talrotec.tikids.bbt.myBaby.camera.view.AppUtils;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.activity.MomentCardActivity;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.bean.SplendidMomentsBean;
import com.talrotec.tikids.bbt.navigation.MainNavigationActivity;
import com.talrotec.tikids.unicom.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import ftp.ConstantUtils;
import ftp.upload.AbstractUploadManager;

public class SendMomentTest extends AppCase {
	/** A photo the camera took, in the shared list of captures. */
	static File photo(String name) throws Exception {
		File f = new File(AppUtils.getUserMediaFilePath(), name);
		// A 1200x900 single-colour bitmap saved as JPEG at quality 90 gives the upload a real
		// picture whose thumbnail comes out smaller than the original.
		Bitmap b = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		capture(f, 6);
		return f;
	}

	/** Adds a file to the shared list of captures, as the camera screen does (6 photo, 4 video). */
	static void capture(File f, int type) {
		MediaFileBean m = new MediaFileBean();
		m.filePath = f.getPath();
		m.fileType = type;
		((List<MediaFileBean>) ConstantUtils.getInstance().popObject("media_file_list")).add(m);
	}

	/** Selects every capture on the select screen and goes on to the send screen. */
	static SendMomentActivity selectAllAndGoOn() {
		SelectMediaFileActivity select = start(SelectMediaFileActivity.class, null);
		GridView grid = (GridView) select.findViewById(R.id.gridView);
		// The loop stops one short of the count because the last tile goes back to take more, and
		// tapping it would finish the screen.
		for (int i = 0; i < grid.getAdapter().getCount() - 1; i++)
			grid.performItemClick(null, i, i);
		select.findViewById(R.id.title_btn_right).performClick();
		Intent next = shadowOf(select).getNextStartedActivity();
		return start(SendMomentActivity.class, next);
	}

	JSONObject serverMoment(String text) throws Exception {
		JSONArray moments = s.data.getJSONArray("moments");
		// Returns the first moment whose content contains text, or null when none does; the waits
		// poll it until the send lands.
		for (int i = 0; i < moments.length(); i++)
			if (moments.getJSONObject(i).getString("content").contains(text))
				return moments.getJSONObject(i);
		return null;
	}

	@Test
	public void photosGoUpByFtpAndTheMomentIsSent() throws Exception {
		login();
		photo("IMG_1.jpg");
		photo("IMG_2.jpg");
		SendMomentActivity send = selectAllAndGoOn();
		((EditText) send.findViewById(R.id.editCntent)).setText("今天的手工");
		send.findViewById(R.id.title_btn_right).performClick();
		assertTrue(waitFor(() -> serverMoment("今天的手工") != null));
		JSONObject m = serverMoment("今天的手工");
		// each thumbnail and its original (named from the thumbnail's) are on the FTP server
		String[] thumbs = m.getString("imagePath").split(",");
		assertEquals(2, thumbs.length);
		for (String thumb : thumbs) {
			File dir = new File(s.files, m.getString("commonPath"));
			// The original's name is Util.encryptPassword of the thumbnail name up to its first
			// dot, upper-cased, with .jpg added.
			String original = Util.encryptPassword(thumb.substring(0, thumb.indexOf('.'))).toUpperCase() + ".jpg";
			assertTrue(new File(dir, thumb).isFile());
			assertTrue(new File(dir, original).length() > new File(dir, thumb).length());
		}
		assertTrue(waitFor(() -> "发送成功".equals(alertText())));

		// the moment is on the timeline, as the parent's own (moments sent in the same second may come in either order)
		MomentCardActivity timeline = start(MomentCardActivity.class, null);
		// A one-element array lets the lambda record the match, since a local captured by a lambda
		// must be effectively final.
		SplendidMomentsBean[] sent = new SplendidMomentsBean[1];
		assertTrue(waitFor(() -> {
			for (Object o : timeline.mDataList)
				if ("今天的手工".equals(((SplendidMomentsBean) o).content))
					sent[0] = (SplendidMomentsBean) o;
			return sent[0] != null;
		}));
		assertEquals(1, sent[0].isParentMoment);
	}

	@Test
	public void anUploadCutOffIsKeptAndGoesOnWhenTheNetworkReturns() throws Exception {
		login();
		photo("IMG_3.jpg");
		SendMomentActivity send = selectAllAndGoOn();
		((EditText) send.findViewById(R.id.editCntent)).setText("断网后续传");
		// network(-1) together with ftpOnline(false) cuts the upload off; ftpOnline(true) in
		// finally restores the FTP side even if an assertion fails.
		network(-1);
		s.ftpOnline(false);
		try {
			send.findViewById(R.id.title_btn_right).performClick();
			assertTrue(waitFor(() -> "发送失败".equals(alertText())));
			// the app is started again: the queue is read back from the upload records
			AbstractUploadManager.destroyInstance();
			assertEquals(1, UploadManager.getInstance().getMomentProvider().getQueuedUploads().size());
			assertNull(serverMoment("断网后续传"));
		} finally {
			s.ftpOnline(true);
		}
		// Once Wi-Fi is back the upload finishes on its own, and the queue must empty.
		network(ConnectivityManager.TYPE_WIFI);
		assertTrue(waitFor(() -> serverMoment("断网后续传") != null));
		assertTrue(waitFor(() -> UploadManager.getInstance().getMomentProvider().getQueuedUploads().isEmpty()));
	}

	@Test
	public void aVideoGoesToTheCcCloudAndPlaysFromTheTimeline() throws Exception {
		login();
		File video = new File(AppUtils.getUserMediaFilePath(), "VID_1.mp4");
		// A 12-byte file gives the FTP copy an exact length to match.
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
		capture(video, 4);
		// the host binds and starts the upload service as Android would
		ServiceController<UploadService> cc = Robolectric.buildService(UploadService.class).create();
		// Binding to UploadService returns this controller's binder, so the send screen talks to
		// the same instance the test later drives with startCommand.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class), cc.get().onBind(null));
		SendMomentActivity send = selectAllAndGoOn();
		ShadowLooper.idleMainLooper();
		((EditText) send.findViewById(R.id.editCntent)).setText("小视频");
		// Started services are cleared, so getNextStartedService after the click returns the
		// intent this send started.
		shadowOf(app).clearStartedServices();
		send.findViewById(R.id.title_btn_right).performClick();
		// The started intent is delivered to the service by hand with start id 1, since
		// Robolectric does not run started services itself.
		cc.withIntent(shadowOf(send).getNextStartedService()).startCommand(0, 1);
		assertTrue(waitFor(() -> serverMoment("小视频") != null));
		JSONObject m = serverMoment("小视频");
		assertEquals("已成功上传到云端！", alertText());
		// the video also goes to the school's FTP server
		File onFtp = new File(s.files, m.getString("commonPath") + m.getString("videoPath"));
		assertTrue(waitFor(() -> onFtp.length() == video.length()));

		// the timeline plays it from the CC cloud
		network(ConnectivityManager.TYPE_WIFI);
		MomentCardActivity timeline = start(MomentCardActivity.class, null);
		// the other tests' moments stay on this class's server, one may bear the same second
		int[] at = { -1 };
		assertTrue(waitFor(() -> {
			// at[0] < 0 in the loop condition stops the search at the first matching index.
			for (int i = 0; i < timeline.mDataList.size() && at[0] < 0; i++)
				if ("小视频".equals(((SplendidMomentsBean) timeline.mDataList.get(i)).content))
					at[0] = i;
			return at[0] >= 0;
		}));
		View card = MomentCardTest.row(timeline, at[0]);
		card.findViewById(R.id.iv_play_icon).performClick();
		Intent play = shadowOf(timeline).getNextStartedActivity();
		assertEquals(m.getString("ccVideoId"), play.getStringExtra("videoId"));
		// 65000 ms is 65 seconds, which the player shows as 01:05.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(65000, 0));
		MediaPlayActivity player = start(MediaPlayActivity.class, play);
		assertTrue(waitFor(() -> "01:05".equals(((TextView) player.findViewById(R.id.videoDuration)).getText().toString())));
	}

	@Test
	public void aTrialAccountIsToldItCannotSend() throws Exception {
		// a trial account, signed up with the SMS code
		ExperienceActivity e = start(ExperienceActivity.class, null);
		((EditText) e.findViewById(R.id.input_phone_num_edit)).setText("13700000008");
		e.findViewById(R.id.get_auth_code).performClick();
		// The wait ends once an auth code has been issued for the number, which is then typed back
		// in.
		assertTrue(waitFor(() -> s.authCode("13700000008") != null));
		((EditText) e.findViewById(R.id.input_auth_code_edit)).setText(s.authCode("13700000008"));
		e.findViewById(R.id.affirm_btn).performClick();
		assertTrue(waitFor(() -> started(MainNavigationActivity.class)));
		photo("IMG_4.jpg");
		SendMomentActivity send = selectAllAndGoOn();
		// The count of stored moments before the tap; an equal count after it shows that the
		// refused send queued nothing.
		int queued = new MomentsBean().queryAll(CacheManager.getInstance().getReadableDatabase()).size();
		send.findViewById(R.id.title_btn_right).performClick();
		assertEquals(send.getString(R.string.test_tishi), alertText());
		assertEquals(queued, new MomentsBean().queryAll(CacheManager.getInstance().getReadableDatabase()).size());
	}
}
