/*
 * Robolectric tests of the ToBanZhuRen chat, which sends letters to the teacher whose id is
 * CacheManagerApp.TEARCHER_ID and lists the conversation. open logs in, starts the activity and
 * waits for the first letters; sent finds the matching record on the test server, local the
 * matching row in the local letter table, and row rebuilds a list row for a local letter so its
 * error mark and voice controls can be clicked. A letter's state is read as the send outcome: 0
 * once it has reached the server and 2 while it waits unsent, with an error mark shown.
 */
package com.talrotec.tikids.bbt.myspace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.myspace.act.ToBanZhuRen;
import com.talrotec.tikids.bbt.myspace.bean.PersonalDetailModel;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

public class ToBanZhuRenTest extends AppCase {
	/**
	 * Separator between the fields of a voice letter's content, which begins with it; SP + "1" +
	 * SP is the prefix the voice letters here are found by.
	 */
	static final String SP = CacheManagerApp.SEPARATOR;

	/**
	 * Asserts that login returned an intent, then waits until the list has at least one row, so
	 * each test starts from a loaded conversation.
	 */
	ToBanZhuRen open() throws Exception {
		assertNotNull(login());
		ToBanZhuRen chat = start(ToBanZhuRen.class, new Intent(app, ToBanZhuRen.class));
		assertTrue(waitFor(() -> letters(chat).getCount() > 0));
		return chat;
	}

	static ListAdapter letters(ToBanZhuRen chat) {
		return ((ListView) chat.findViewById(R.id.listViewtoban)).getAdapter();
	}

	/** The server's letter of this user to the teacher with this content, or null. */
	static JSONObject sent(String receiver, String content) throws Exception {
		JSONArray t = s.data.getJSONArray("letters");
		for (int i = 0; i < t.length(); i++)
			if (t.getJSONObject(i).optString("receiverId").equals(receiver) && t.getJSONObject(i).optString("content").startsWith(content)
					&& t.getJSONObject(i).optString("_owner").equals(CacheManagerApp.UUID))
				return t.getJSONObject(i);
		return null;
	}

	/**
	 * query fills m and returns whether a row matched; the LIKE prefix with "%" lets SP + "1" + SP
	 * find a voice letter whose full content also holds the file name and duration.
	 */
	static PersonalDetailModel local(String content) {
		PersonalDetailModel m = new PersonalDetailModel();
		return m.query(CacheManager.getInstance().getWritableDatabase(), "types = ? and content like ?",
				new String[] { CacheManagerApp.TEARCHER_ID, content + "%" }) ? m : null;
	}

	/** A fresh row of the conversation for the local letter, as the list binds it. */
	static View row(ToBanZhuRen chat, PersonalDetailModel letter) {
		// Matches on _id and builds a view with no recycled one; items that are not
		// PersonalDetailModel are skipped, and null comes back when the letter is not listed.
		ListView list = (ListView) chat.findViewById(R.id.listViewtoban);
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof PersonalDetailModel && ((PersonalDetailModel) a.getItem(i))._id.equals(letter._id))
				return a.getView(i, null, list);
		return null;
	}

	@Test
	public void textLetterGoesToTheTeacherAndIsShownSent() throws Exception {
		ToBanZhuRen chat = open();
		assertEquals(String.format(app.getString(R.string.tolaoshi), "张老师"),
				((android.widget.TextView) chat.findViewById(R.id.title_name)).getText().toString());
		((EditText) chat.findViewById(R.id.fasongcotentban)).setText("明天请假一天");
		chat.findViewById(R.id.banzhurenfasong).performClick();
		// Polled because the upload is asynchronous; state 0 marks the letter as sent.
		assertTrue(waitFor(() -> local("明天请假一天") != null && local("明天请假一天").state == 0));
		JSONObject onServer = sent(CacheManagerApp.TEARCHER_ID, "明天请假一天");
		// The local row's _id must equal the server's fdUuId, which ties the local copy to the
		// server record after sending.
		assertEquals(onServer.getString("fdUuId"), local("明天请假一天")._id);
	}

	@Test
	public void voiceLetterIsRecordedUploadedAfterAFailureResentAndPlayed() throws Exception {
		ToBanZhuRen chat = open();
		View speak = chat.findViewById(R.id.press_on_speak_btn);
		// The thread sleep and the looper idle cover the same 1100 ms, so both real time and the
		// main looper's clock move on between ACTION_DOWN and ACTION_UP.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Thread.sleep(1100);
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		// the host's recorder wrote no sound, so the first upload fails and the letter waits, unsent
		assertTrue(waitFor(() -> local(SP + "1" + SP) != null && local(SP + "1" + SP).state == 2));
		PersonalDetailModel letter = local(SP + "1" + SP);
		// Writes 3206 zero bytes to the recorded file so the resend has content to upload; the
		// same length is checked on the server copy and again on the downloaded copy.
		Files.write(new File(letter.voiceFilePath).toPath(), new byte[3206]);
		row(chat, letter).findViewById(R.id.iv_letter_error).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// The resend is confirmed through the dialog, then the server record and the local state 0
		// are each polled for.
		assertTrue(waitFor(() -> sent(CacheManagerApp.TEARCHER_ID, SP + "1" + SP) != null));
		assertTrue(waitFor(() -> local(SP + "1" + SP).state == 0));
		// Splitting on SP gives the uploaded file name at index 2 and the duration at index 3,
		// which must equal the duration recorded locally before sending.
		String[] parts = local(SP + "1" + SP).content.split(SP);
		assertEquals(letter.duration, parts[3]);
		assertEquals(3206, new File(s.files, parts[2]).length());

		// Media duration 2000 ms with no preparation delay, so playback can start in the shadow
		// player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// A new row is built from the reloaded local letter, whose content now names the uploaded
		// file.
		View played = row(chat, local(SP + "1" + SP));
		played.findViewById(R.id.voice_play_layout).performClick();
		assertTrue(waitFor(() -> new File(CacheManagerApp.VOICE_PATH, parts[2]).length() == 3206
				&& ((AnimationDrawable) played.findViewById(R.id.voice_paly_icon).getBackground()).isRunning()));
	}

	@Test
	public void offlineLetterIsKeptUnsentAndResentFromItsErrorButton() throws Exception {
		ToBanZhuRen chat = open();
		// Keeps the current network info so it can be restored before the resend.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the failed state is set during the click: state 2 is asserted
		// without waiting, and no record reaches the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		((EditText) chat.findViewById(R.id.fasongcotentban)).setText("离线时写的");
		chat.findViewById(R.id.banzhurenfasong).performClick();
		assertEquals(2, local("离线时写的").state);
		assertNull(sent(CacheManagerApp.TEARCHER_ID, "离线时写的"));
		View error = row(chat, local("离线时写的")).findViewById(R.id.iv_letter_error);
		assertEquals(View.VISIBLE, error.getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		error.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// The resend runs after the network is back, so the state is polled until it turns 0.
		assertTrue(waitFor(() -> local("离线时写的").state == 0));
		assertNotNull(sent(CacheManagerApp.TEARCHER_ID, "离线时写的"));
	}

	@Test
	public void pullBringsOlderHistoryAndAPushBringsTheNewLetter() throws Exception {
		ToBanZhuRen chat = open();
		int first = letters(chat).getCount();
		// Clicking the pull header asks for older history; the list must grow past its first
		// count, and an older letter must then exist locally.
		chat.findViewById(R.id.pull_to_refresh_header).performClick();
		assertTrue(waitFor(() -> letters(chat).getCount() > first));
		assertNotNull(local("乐乐有点咳嗽"));

		// A server record for a new letter from the teacher, owned by the current user, with _v
		// set to Long.MAX_VALUE, the largest version value.
		JSONObject pushed = new JSONObject().put("groupId", CacheManagerApp.TEARCHER_ID).put("nickname", "张老师").put("fdUuId", "push1")
				.put("imagePath", "").put("createDate", "2026-12-31 08:00:00").put("type", "0").put("senderId", CacheManagerApp.TEARCHER_ID)
				.put("receiverId", CacheManagerApp.UUID).put("content", "新消息到了").put("letterType", 0).put("state", 0).put("isAnonymity", 1)
				.put("isShowTime", 1).put("_owner", CacheManagerApp.UUID).put("_v", Long.MAX_VALUE);
		JSONArray table = s.data.getJSONArray("letters");
		table.put(pushed);
		try {
			int before = letters(chat).getCount();
			// The push message carries only a type of 1, so the letter itself has to be fetched
			// from the server table rather than read from the push.
			app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "{\"type\":1}"));
			assertTrue(waitFor(() -> letters(chat).getCount() > before && local("新消息到了") != null));
		} finally {
			// Removes the appended record even when the wait fails, because s.data is reached
			// through a shared field and later tests read the same table.
			table.remove(table.length() - 1);
		}
	}
}
