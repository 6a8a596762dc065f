/*
 * Follows one uploaded video through the CC status check. A moment marked as in review is appended
 * to the moments array, and a local CcStatus row is saved for its video. The status service is
 * then started, and the notification title and row count are checked before and after the review
 * flag is cleared. The appended moment is removed in finally, so other tests see the array as it
 * was.
 */
package com.talrotec.tikids.bbt.cc;

import static org.junit.Assert.*;

import android.content.Intent;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.TabHostShadow;
import com.talrotec.tikids.bbt.cc.model.CcStatus;
import com.talrotec.tikids.bbt.cc.service.CheckCcStatusService;
import com.talrotec.tikids.bbt.navigation.MainNavigationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(shadows = TabHostShadow.class)
public class CcStatusTest extends AppCase {
	/**
	 * Counts every CcStatus row in the user database; the test uses it to see whether the check
	 * for the video is still pending.
	 */
	int rows() {
		return new CcStatus().queryAll(CacheManager.getInstance().getReadableDatabase(), null, null, null).size();
	}

	@Test
	public void reviewIsPolledUntilTheVideoPasses() throws Exception {
		// a moment whose CC video is still in review, and its local status row as an upload leaves it
		JSONObject moment = new JSONObject(s.data.getJSONArray("moments").getJSONObject(0).toString()).put("fdUuId", "mo9")
				.put("shootTime", "2026-01-01 10:00:00").put("ccVideoId", "v9").put("_review", "1");
		s.data.getJSONArray("moments").put(moment);
		try {
			start(MainNavigationActivity.class, login());
			CcStatus row = new CcStatus();
			row._id = row.videoId = "v9";
			row.saveToDB(CacheManager.getInstance().getWritableDatabase());

			// Runs one start command of the service with flags 0 and start id 1.
			Robolectric.buildService(CheckCcStatusService.class).create().startCommand(0, 1);
			assertTrue(waitFor(() -> CcVideoTest.title() != null));
			assertEquals("你上传的以下视频正在审核中,请稍后查看！", CcVideoTest.title());
			// While the video is in review its row stays, so another round of the check can run.
			assertEquals(1, rows());

			// moment is the same JSONObject that was put into the array, so clearing the flag here
			// changes what the next round reads.
			moment.put("_review", "0");
			// the poll's next round
			app.sendBroadcast(new Intent("com.talrotec.tikids.check_cc_status.action").putExtra("videoId", "v9"));
			// Once the video passes, its row is deleted, and that deletion is what the wait polls
			// for.
			assertTrue(waitFor(() -> rows() == 0));
			assertEquals("你上传的以下视频审核成功！", CcVideoTest.title());
		} finally {
			s.data.getJSONArray("moments").remove(s.data.getJSONArray("moments").length() - 1);
		}
	}
}
