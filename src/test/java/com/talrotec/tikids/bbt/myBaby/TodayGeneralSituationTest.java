/*
 * Checks the daily situation list. Days load and the loading layout hides, rows show situation
 * lines and teacher notes, and a voice note is fetched and animates while it plays until a
 * page-flip broadcast stops it. The footer loads older days until the list reports its end. lines
 * collects the TextView texts of a row's message group for the assertions.
 */
package com.talrotec.tikids.bbt.myBaby;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.myBaby.todayGeneralSituation.activity.TodayGeneralSituationActivity;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TodayGeneralSituationTest extends AppCase {
	/** The texts of a day row's situation lines. */
	private static List<String> lines(View row) {
		// Only direct children of the group that are TextViews count. Nested views such as a voice
		// note's ViewGroup are skipped, so its duration label is not in the result.
		List<String> out = new ArrayList<>();
		ViewGroup group = row.findViewById(R.id.message_group_layout);
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof TextView)
				out.add(((TextView) group.getChildAt(i)).getText().toString());
		return out;
	}

	@Test
	public void daysShowSituationsNotesAndPlayTheTeachersVoice() throws Exception {
		login();
		TodayGeneralSituationActivity a = start(TodayGeneralSituationActivity.class, null);
		ListView list = a.findViewById(R.id.today_general_situation_listview);
		assertTrue(waitFor(() -> a.mDataList.size() == 5));
		assertEquals(View.GONE, a.findViewById(R.id.load_data_layout).getVisibility());
		// getView with a null convertView inflates a fresh row for each position, so no layout
		// pass is needed to read rows 1 and 2.
		View today = list.getAdapter().getView(1, null, list), before = list.getAdapter().getView(2, null, list);
		assertTrue(lines(today).contains("午餐吃得很好  Time:  11:30"));
		assertTrue(lines(before).contains("(教师留言:今天表现很棒)"));

		// the 2026-12-16 note is a voice clip of 5 seconds: a tap fetches it and plays it
		ViewGroup voice = null;
		ViewGroup group = today.findViewById(R.id.message_group_layout);
		// The voice row is the child that holds a view with id 111; if several do, the last one
		// wins.
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i).findViewById(111) != null)
				voice = (ViewGroup) group.getChildAt(i);
		// Child 1 of the voice row is its duration label.
		assertEquals("5''", ((TextView) voice.getChildAt(1)).getText().toString());
		File clip = new File(CacheManagerApp.VOICE_PATH + "v1.amr");
		// Registering media info for the clip's absolute path lets the shadow player prepare it as
		// a 5000 ms clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		voice.performClick();
		View icon = voice.findViewById(111);
		// The icon's background becomes an AnimationDrawable once playback starts; clip.length()
		// after it shows the file was fetched.
		assertTrue(waitFor(() -> icon.getBackground() instanceof AnimationDrawable));
		assertTrue(clip.length() > 0);
		assertTrue(((AnimationDrawable) icon.getBackground()).isRunning());
		a.sendBroadcast(new Intent("fliper")); // the tab host's page flip stops the clip
		assertTrue(waitFor(() -> !(icon.getBackground() instanceof AnimationDrawable)));
	}

	@Test
	public void footerFetchesOlderDaysUntilNoneAreLeft() throws Exception {
		login();
		TodayGeneralSituationActivity a = start(TodayGeneralSituationActivity.class, null);
		assertTrue(waitFor(() -> a.mDataList.size() == 5));
		// Each footer tap asks for older days. The first takes the list from 5 to 7; the second
		// finds none, sets isEnd and leaves 7.
		a.loadMoreView.findViewById(R.id.footer_more_textview).performClick();
		assertTrue(waitFor(() -> a.mDataList.size() == 7));
		a.loadMoreView.findViewById(R.id.footer_more_textview).performClick();
		assertTrue(waitFor(() -> a.isEnd));
		assertEquals(7, a.mDataList.size());
	}
}
