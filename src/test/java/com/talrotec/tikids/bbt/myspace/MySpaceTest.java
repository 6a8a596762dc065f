/*
 * Robolectric tests of the personal-space screens, each run after a login in the @Before hook,
 * driving activities against the test server's JSON tables and the local cache database. The
 * static helpers row, find and click work on any ListView by building a fresh row view from its
 * adapter, so assertions read the text as the adapter binds it. Several tests chain screens: the
 * intent one activity starts is taken with shadowOf(...).getNextStartedActivity() or next and
 * handed to start, so the next screen gets exactly the extras the previous one built. Server-side
 * effects are checked through last, and local ones through the model classes' query and queryAll
 * on the CacheManager database.
 */
package com.talrotec.tikids.bbt.myspace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.myspace.act.Attention;
import com.talrotec.tikids.bbt.myspace.act.ChooseSend;
import com.talrotec.tikids.bbt.myspace.act.MyTieDetail;
import com.talrotec.tikids.bbt.myspace.act.Personal;
import com.talrotec.tikids.bbt.myspace.act.PersonalDetail;
import com.talrotec.tikids.bbt.myspace.act.SendTieList;
import com.talrotec.tikids.bbt.myspace.act.SouSuo;
import com.talrotec.tikids.bbt.myspace.act.ToYuanZhang;
import com.talrotec.tikids.bbt.myspace.bean.PersonalDetailModel;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.login.bean.UserInfomation;
import com.talrotec.tikids.bbt.myspace.bean.AttentiomModel;

public class MySpaceTest extends AppCase {
	/**
	 * Runs login before every test. The intent it returns is not kept, because each activity below
	 * is started with its own intent or with none.
	 */
	@Before
	public void in() throws Exception {
		login();
	}

	/**
	 * Asks the adapter for a view with no recycled view, so each call binds anew and returns a
	 * distinct object. A test that clicks a child and later checks that same child must keep the
	 * returned view, as the voice test does with played.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The position of the row whose view id shows the text, or -1. */
	static int find(ListView list, int id, String text) {
		// Builds the row twice per index, once for the null check and once for the text; rows that
		// lack the id are skipped rather than failing. Example: with rows showing A, B and C under
		// id, find(list, id, "B") gives 1 and find(list, id, "D") gives -1.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (row(list, i).findViewById(id) != null && text.equals(text(row(list, i), id)))
				return i;
		return -1;
	}

	static void click(ListView list, int position) {
		// Passes the freshly built row, with the position used both as position and as id, so a
		// listener that reads the id gets the position too.
		list.performItemClick(row(list, position), position, position);
	}

	/** My topics lists the user's own posts from the server; a row opens its detail with the post's picture. */
	@Test
	public void myTopicsListOwnPostsAndDetailShowsPicture() throws Exception {
		// Sets fdImagePath on the topics record that last finds with fdUuId tz1 before the screen
		// loads, so the detail opened below has a picture to fetch.
		last("topics", "fdUuId", "tz1").put("fdImagePath", "sch01/moment/p1.png");
		SendTieList mine = start(SendTieList.class, null);
		ListView list = mine.findViewById(R.id.fatielistView111);
		// The wait ends only at exactly seven rows; row 1 is then expected to hold the post
		// checked next.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 7));
		assertEquals("分享一个好玩的亲子游戏", text(row(list, 1), R.id.contentfatie));
		click(list, 1);
		// The intent the row click started is handed to start, so the detail receives the same
		// extras the list put in.
		MyTieDetail detail = start(MyTieDetail.class, shadowOf(mine).getNextStartedActivity());
		assertEquals("分享一个好玩的亲子游戏", text(detail.getWindow().getDecorView(), R.id.mycomdetalcontent));
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.mycomdetalcishu));
		android.widget.ImageView pic = detail.findViewById(R.id.myfdiamge);
		assertEquals(View.VISIBLE, pic.getVisibility());
		// The picture arrives asynchronously, so the drawable is polled for rather than checked at
		// once.
		assertTrue(waitFor(() -> pic.getDrawable() != null));
	}

	/** Search by phone finds a user to follow; contacts list the follows, pick a recipient, and a long press unfollows. */
	@Test
	public void searchFollowThenContactsPickAndUnfollow() throws Exception {
		// Three searches run in order: the user's own number, refused with a toast; an unknown
		// number, whose toast follows the server reply and so is waited for; and a known number,
		// which lists one user.
		SouSuo search = start(SouSuo.class, null);
		EditText phone = search.findViewById(R.id.sousuocontent);
		phone.setText("13800000001");
		search.findViewById(R.id.sousuotijiao).performClick();
		// Checked right after the click with no wait, so the own-number refusal happens on the
		// main thread before any reply.
		assertEquals(search.getString(R.string.bunengziji), ShadowToast.getTextOfLatestToast());
		phone.setText("13700000000");
		search.findViewById(R.id.sousuotijiao).performClick();
		assertTrue(waitFor(() -> search.getString(R.string.meiyousoudao).equals(ShadowToast.getTextOfLatestToast())));
		phone.setText("13900000004");
		search.findViewById(R.id.sousuotijiao).performClick();
		ListView found = search.findViewById(R.id.listViewsousuo);
		assertTrue(waitFor(() -> found.getAdapter().getCount() == 1 && "刘园长".equals(text(row(found, 0), R.id.zousuoname))));
		// Tapping the follow icon on the built row is expected to store a follow with followId
		// z3001 in the local database, which is polled for.
		row(found, 0).findViewById(R.id.sousuoguanzhuimg).performClick();
		assertTrue(waitFor(() -> new com.talrotec.tikids.bbt.myspace.bean.AttentiomModel().queryAll(
				com.framework.utils.CacheManager.getInstance().getReadableDatabase(), "followId = ?", new String[] { "z3001" }).size() == 1));

		// The compose screen's choose button starts the picker, and the picker's item click starts
		// an activity whose intent carries the chosen id and name as chooseuuid and choosename.
		ChooseSend compose = start(ChooseSend.class, null);
		compose.findViewById(R.id.imageViewchoose).performClick();
		Attention pick = start(Attention.class, shadowOf(compose).getNextStartedActivity());
		ListView picked = pick.findViewById(R.id.attentionlistView);
		// Three follows are expected at this point, including the one just added; the row is found
		// by name because the order is not asserted.
		assertTrue(waitFor(() -> picked.getAdapter().getCount() == 3 && find(picked, R.id.contentdetail, "天天爸爸") >= 0));
		click(picked, find(picked, R.id.contentdetail, "天天爸爸"));
		Intent back = shadowOf(pick).getNextStartedActivity();
		assertEquals("u1002b", back.getStringExtra("chooseuuid"));
		assertEquals("天天爸爸", back.getStringExtra("choosename"));

		// Started again with no intent. A long press here opens a confirmation dialog whose OK
		// removes the row, and the message icon opens a conversation.
		Attention contacts = start(Attention.class, null);
		ListView list = contacts.findViewById(R.id.attentionlistView);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3 && find(list, R.id.contentdetail, "刘园长") >= 0));
		int at = find(list, R.id.contentdetail, "刘园长");
		// The listener is called directly with a null view, so the handler has only the position
		// to go on.
		list.getOnItemLongClickListener().onItemLongClick(list, null, at, at);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getWindow().getDecorView().findViewById(R.id.btn_ok).performClick();
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2 && find(list, R.id.contentdetail, "刘园长") < 0));
		// After the unfollow the list drops from three rows to two, and the server record for
		// z3001 is expected to carry operateCRUD 2.
		assertEquals(2, last("follows", "followId", "z3001").getInt("operateCRUD"));
		row(list, 0).findViewById(R.id.sixinimg).performClick();
		// Taking the intent serves as the check that PersonalDetail was started; its extras are
		// not examined.
		Intent chat = next(contacts, PersonalDetail.class);
	}

	/** Letter groups list the conversations; the principal's opens the principal chat, a parent's the conversation. */
	@Test
	public void letterGroupsOpenTheirConversation() throws Exception {
		Personal groups = start(Personal.class, null);
		ListView list = groups.findViewById(R.id.personlistView);
		// Four groups are expected, and the principal's row is searched for at a position above
		// zero, so it must not be the first row.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 4 && find(list, R.id.nameaddtimes, "刘园长") > 0));
		click(list, find(list, R.id.nameaddtimes, "刘园长"));
		// The principal's row starts ToYuanZhang, while a parent's row starts PersonalDetail with
		// that parent's id as userId.
		next(groups, ToYuanZhang.class);
		click(list, find(list, R.id.nameaddtimes, "天天爸爸"));
		Intent i = next(groups, PersonalDetail.class);
		assertEquals("u1002b", i.getStringExtra("userId"));
	}

	/** A message composed to a picked contact goes out and the letter groups open. */
	@Test
	public void composeSendsToPickedContact() throws Exception {
		// The picked contact arrives as the same extras the picker returns, so no picker runs
		// here.
		ChooseSend compose = start(ChooseSend.class, new Intent().putExtra("chooseuuid", "u1002b").putExtra("choosename", "天天爸爸"));
		((EditText) compose.findViewById(R.id.choosefasong)).setText("明天幼儿园见");
		// Sending starts the letter groups screen at once, while the upload completes later, so
		// the server record is polled for.
		compose.findViewById(R.id.title_btn_right).performClick();
		next(compose, Personal.class);
		assertTrue(waitFor(() -> last("letters", "content", "明天幼儿园见") != null));
		assertEquals("u1002b", last("letters", "content", "明天幼儿园见").getString("receiverId"));
	}

	/** The conversation shows its history oldest first and sends a letter to that person. */
	@Test
	public void conversationShowsHistoryAndSends() throws Exception {
		// userId and groupId are both set to the contact's id.
		PersonalDetail chat = start(PersonalDetail.class, new Intent().putExtra("userId", "u1002b").putExtra("groupId", "u1002b"));
		ListView list = chat.findViewById(R.id.persondetailView);
		assertTrue(waitFor(() -> list.getAdapter().getCount() >= 2));
		// Asserting rows 0 and 1 by content pins the order in which the adapter shows the history.
		assertEquals("好的", text(row(list, 0), R.id.msg_show_text));
		assertEquals("周末一起去公园吗？", text(row(list, 1), R.id.msg_show_text));
		((EditText) chat.findViewById(R.id.fasongcotentoth)).setText("好呀，几点？");
		chat.findViewById(R.id.banzhurenfasongoth).performClick();
		assertTrue(waitFor(() -> last("letters", "content", "好呀，几点？") != null));
		assertEquals("u1002b", last("letters", "content", "好呀，几点？").getString("receiverId"));
	}

	/** A voice letter in the conversation is fetched and played when tapped. */
	@Test
	public void conversationPlaysAVoiceLetter() throws Exception {
		// Stored directly in the local database before the screen opens, so the conversation loads
		// it along with the server history.
		PersonalDetailModel voice = new PersonalDetailModel();
		voice._id = voice.fdUuId = "voice-1";
		voice.types = voice.groupId = voice.senderId = "u1002b";
		voice.receiverId = "u1001a";
		voice.type = "0";
		// The content is a run of CacheManagerApp.SEPARATOR-delimited fields that starts with the
		// separator: empty, "1", the file name v1.amr and "3". Splitting gives the file at index 2
		// and the duration at index 3, the layout ToBanZhuRenTest reads from its voice letters.
		voice.content = CacheManagerApp.SEPARATOR + "1" + CacheManagerApp.SEPARATOR + "v1.amr" + CacheManagerApp.SEPARATOR + "3";
		voice.createDate = "2026-12-16 18:00:00";
		voice.saveToDB(com.framework.utils.CacheManager.getInstance().getWritableDatabase());
		PersonalDetail chat = start(PersonalDetail.class, new Intent().putExtra("userId", "u1002b").putExtra("groupId", "u1002b"));
		ListView list = chat.findViewById(R.id.persondetailView);
		assertTrue(waitFor(() -> list.getAdapter().getCount() > 2));
		// Searches the adapter by _id because the letter's position among the server letters is
		// not known.
		int at = 0;
		while (!voice._id.equals(((PersonalDetailModel) list.getAdapter().getItem(at))._id))
			at++;
		View played = row(list, at);
		// Gives every media source a 3000 ms duration and no preparation delay, so the shadow
		// MediaPlayer can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		played.findViewById(R.id.voice_play_layout).performClick();
		// Passes only when the downloaded copy in VOICE_PATH matches the server file's length and
		// the icon animation is running, so both the fetch and the start of playback are covered.
		assertTrue(waitFor(() -> new File(CacheManagerApp.VOICE_PATH, "v1.amr").length() == new File(s.files, "v1.amr").length()
				&& ((AnimationDrawable) played.findViewById(R.id.voice_paly_icon).getBackground()).isRunning()));
	}

	/** A letter that failed in the teacher chat shows its error mark in the conversation and is sent again from there. */
	@Test
	public void conversationResendsFailedLetter() throws Exception {
		// A letter to t2001 with localId set and state 2, the state ToBanZhuRenTest sees on a
		// letter whose send failed, stored locally.
		com.talrotec.tikids.bbt.myspace.bean.PersonalDetailModel failed = new com.talrotec.tikids.bbt.myspace.bean.PersonalDetailModel();
		failed._id = failed.fdUuId = failed.localId = "local-1";
		failed.types = failed.groupId = failed.receiverId = "t2001";
		failed.senderId = "u1001a";
		failed.type = "0";
		failed.content = "老师，乐乐今天请假";
		failed.createDate = "2026-12-16 17:00:00";
		failed.state = 2;
		failed.isAnonymity = 1;
		failed.saveToDB(com.framework.utils.CacheManager.getInstance().getWritableDatabase());
		// Only userId is passed here, with no groupId, unlike the other conversation tests.
		PersonalDetail chat = start(PersonalDetail.class, new Intent().putExtra("userId", "t2001"));
		ListView list = chat.findViewById(R.id.persondetailView);
		assertTrue(waitFor(() -> list.getAdapter().getCount() > 1));
		// The error mark is read from the row bound for this letter; it is expected to be visible
		// because state is 2.
		View error = row(list, find(list, R.id.msg_show_text, "老师，乐乐今天请假")).findViewById(R.id.iv_letter_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		error.performClick();
		// OK in the confirmation dialog starts the resend.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(R.id.btn_ok).performClick();
		assertTrue(waitFor(() -> last("letters", "content", "老师，乐乐今天请假") != null));
		// After the resend the local record keyed local-1 must be gone; query returns false once
		// no row matches.
		assertTrue(waitFor(() -> !failed.query(com.framework.utils.CacheManager.getInstance().getReadableDatabase(), "local-1")));
	}

	/** A contact picked while its user is not in the user table goes back under the contact's own name. */
	@Test
	public void contactPickedBeforeItsUserIsKnown() throws Exception {
		// A single follow stored straight into the local table, with no user record to go with it
		// once the user table is emptied.
		AttentiomModel follow = new AttentiomModel();
		follow._id = follow.fdUuId = follow.followId = "u1002b";
		follow.nickname = "天天爸爸";
		follow.type = "0";
		follow.saveToDB(CacheManager.getInstance().getWritableDatabase());
		Attention pick = start(Attention.class, new Intent().putExtra("sure", "1"));
		// Waits for the app's background tasks before emptying the user table, so the deletion
		// comes after the screen's loading instead of racing it.
		assertTrue(waitFor(AppCase::tasksDone));
		new UserInfomation().deleteAll(CacheManager.getInstance().getWritableDatabase());
		// Clicking row 0 relies on the one stored follow being the first row; the extras must
		// still carry the follow's own nickname, with no user record to look it up in.
		click(pick.findViewById(R.id.attentionlistView), 0);
		Intent back = shadowOf(pick).getNextStartedActivity();
		assertEquals("u1002b", back.getStringExtra("chooseuuid"));
		assertEquals("天天爸爸", back.getStringExtra("choosename"));
	}
}
