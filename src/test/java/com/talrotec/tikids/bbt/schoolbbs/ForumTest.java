/*
 * Exercises the school forum against the test server: the board tabs under Bbsmain and their
 * lists, paging, post detail, author name and head-image sync, writing a post with a picture, and
 * replying from both comment screens. Login runs before each test. List rows are read by asking
 * each adapter for a fresh view at a position, and what reached the server is found among the
 * server's stored records.
 */
package com.talrotec.tikids.bbt.schoolbbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.schoolbbs.act.Bbsmain;
import com.talrotec.tikids.bbt.schoolbbs.act.Class;
import com.talrotec.tikids.bbt.schoolbbs.act.Comment;
import com.talrotec.tikids.bbt.schoolbbs.act.CommentDetail;
import com.talrotec.tikids.bbt.schoolbbs.act.FaComment;
import com.talrotec.tikids.bbt.schoolbbs.act.School;
import com.talrotec.tikids.bbt.schoolbbs.act.SendTie;
import com.talrotec.tikids.unicom.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;

public class ForumTest extends AppCase {
	@Before
	public void in() throws Exception {
		login();
	}

	/** A tab of the forum home, started by its tab intent as the TabHost does. */
	static <T extends Activity> T tab(Bbsmain main, String tag, java.lang.Class<T> c) {
		// The tab spec's content intent is the one the TabHost would launch, so the tab activity
		// starts with the same extras as in the app.
		return start(c, shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
	}

	/** Each tab lists its own board from the server, newest first; the footer pages older posts in; a row opens its detail. */
	@Test
	public void boardsListTheirPostsPageOlderOnesAndOpenDetail() throws Exception {
		Bbsmain main = start(Bbsmain.class, null);
		School school = tab(main, "tab1", School.class);
		ListView list = school.findViewById(R.id.schoollistView);
		ListAdapter a = list.getAdapter();
		// The school board loads with 7 rows, and the newest post's text is at position 1.
		assertTrue(waitFor(() -> a.getCount() == 7));
		assertEquals("孩子晚上不爱睡觉怎么办？", text(a.getView(1, null, list), R.id.schoolcontent));
		// Position 6 is the footer. Clicking it loads one older post, so the count becomes 8 and
		// the loaded post takes position 6 ahead of the footer.
		list.performItemClick(a.getView(6, null, list), 6, 6);
		assertTrue(waitFor(() -> a.getCount() == 8));
		assertEquals("亲子阅读打卡", text(a.getView(6, null, list), R.id.schoolcontent));

		list.performItemClick(a.getView(1, null, list), 1, 1);
		// Clicking a post row opens CommentDetail, and the intent it started is then used to start
		// that screen.
		Intent detail = next(school, CommentDetail.class);
		Activity d = start(CommentDetail.class, detail);
		assertEquals("孩子晚上不爱睡觉怎么办？", text(d.getWindow().getDecorView(), R.id.comdetalcontent));
		assertEquals("2", text(d.getWindow().getDecorView(), R.id.comdetalcishu));

		// The class tab is a separate board. Rows 1 to 5 must hold a class post and must not hold
		// the school post seen above.
		Class klass = tab(main, "tab2", Class.class);
		ListView cl = klass.findViewById(R.id.schoollistView);
		assertTrue(waitFor(() -> cl.getAdapter().getCount() == 7));
		String shown = "";
		for (int i = 1; i < 6; i++)
			shown += text(cl.getAdapter().getView(i, null, cl), R.id.schoolcontent) + "|";
		assertTrue(shown, shown.contains("分享一个好玩的亲子游戏|") && !shown.contains("孩子晚上不爱睡觉怎么办？"));
	}

	/** Authors' names and head images come from the user server; the image is saved as <kbmc>/<uuid>_icon.jpg and kept while unchanged. */
	@Test
	public void authorsNameAndHeadImageSyncFromUserServer() throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// An 8×8 PNG, Base64-encoded, becomes the author's head image on the server, with an
		// update date.
		s.account("13800000002").put("headImage", android.util.Base64.encodeToString(png.toByteArray(), 0))
				.put("headImageDate", "2026-12-01 08:00:00");
		// the app's photo folder, made at the first start on a device (FILE_PATH is fixed earlier here)
		new File(com.framework.utils.CacheManager.getInstance().getAbsoluteKbmcPath(true)).mkdirs();
		// The second run must leave the same file and user record, showing that an unchanged image
		// is kept.
		for (int run = 0; run < 2; run++) {
			School school = start(School.class, new Intent().putExtra("biaoji", 0));
			ListView list = school.findViewById(R.id.schoollistView);
			assertTrue(waitFor(() -> list.getAdapter().getCount() > 2
					&& text(list.getAdapter().getView(1, null, list), R.id.schbaby).equals("天天爸爸")));
			// The icon path is the kbmc folder plus the user uuid plus _icon.jpg. Its length
			// equals the PNG's byte count, so the bytes were stored as sent.
			File icon = new File(com.framework.utils.CacheManager.getInstance().getAbsoluteKbmcPath(false) + "u1002b_icon.jpg");
			assertEquals(png.size(), icon.length());
			com.talrotec.tikids.bbt.login.bean.UserInfomation u = new com.talrotec.tikids.bbt.login.bean.UserInfomation();
			u.query(com.framework.utils.CacheManager.getInstance().getReadableDatabase(), "u1002b");
			// The local user record points at that same icon file.
			assertEquals(icon.getPath(), u.headImages);
		}
	}

	/** A post written from the class tab goes out as a class post (fdType 1) with its cropped picture. */
	@Test
	public void postFromClassTabCarriesBoardTypeAndPicture() throws Exception {
		Bbsmain main = start(Bbsmain.class, null);
		// Selecting the class tab before the right title button makes SendTie start with biaoji 1.
		main.findViewById(R.id.banji).performClick();
		main.findViewById(R.id.title_btn_right).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(1, i.getIntExtra("biaoji", -1));
		SendTie send = start(SendTie.class, i);
		// The local-picture button starts a gallery pick. Its result, an image URI, leads to a
		// crop, whose result carries the bitmap in the data extra.
		send.findViewById(R.id.bendi).performClick();
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		// Sending with empty content only shows the tianxieneirong toast and keeps the screen
		// open.
		send.findViewById(R.id.title_btn_right).performClick();
		assertEquals(send.getString(R.string.tianxieneirong), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
		((EditText) send.findViewById(R.id.tiezicontent)).setText("班级春游照片");
		send.findViewById(R.id.title_btn_right).performClick();
		assertTrue(send.isFinishing());
		// The post reaches the server asynchronously, so the server's topics are polled for its
		// content.
		assertTrue(waitFor(() -> last("topics", "fdContent", "班级春游照片") != null));
		JSONObject t = last("topics", "fdContent", "班级春游照片");
		assertEquals("1", t.getString("fdType"));
		// fdImagePath is relative to the server's file folder. The uploaded picture must be a
		// non-empty file.
		assertTrue(new File(s.files, t.getString("fdImagePath")).length() > 0);
	}

	/** Comments list a post's replies; both comment screens send a reply to that post. */
	@Test
	public void commentsListAndBothScreensReply() throws Exception {
		Comment c = start(Comment.class, new Intent().putExtra("fdUuId", "tz0"));
		ListView list = c.findViewById(R.id.pinglunlistView);
		// Post tz0 has two replies.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		assertEquals("睡前少喝水，保持作息规律", text(list.getAdapter().getView(0, null, list), R.id.pingluncontent));
		// An empty reply shows the pinglunneirong toast and does not close the screen.
		c.findViewById(R.id.pinglunfasong).performClick();
		assertEquals(c.getString(R.string.pinglunneirong), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		((EditText) c.findViewById(R.id.pingluncotent)).setText("谢谢大家");
		c.findViewById(R.id.pinglunfasong).performClick();
		assertTrue(waitFor(() -> last("comments", "fdContent", "谢谢大家") != null));
		assertEquals("tz0", last("comments", "fdContent", "谢谢大家").getString("fdTopicId"));

		// FaComment sends its reply with the title button instead of a send button. The stored
		// reply must name tz2 as its topic.
		FaComment f = start(FaComment.class, new Intent().putExtra("fdUuId", "tz2"));
		((EditText) f.findViewById(R.id.facomment)).setText("多穿衣服");
		f.findViewById(R.id.title_btn_right).performClick();
		assertTrue(waitFor(() -> last("comments", "fdContent", "多穿衣服") != null));
		assertEquals("tz2", last("comments", "fdContent", "多穿衣服").getString("fdTopicId"));
	}
}
