/*
 * Covers the home dashboard. Every column opens its own screen, and the rows seeded at login are
 * drawn before the school replies. Unread marks clear when a notice is stored or a column is
 * opened. home() waits for the pull header plus nine columns; position() and unread() find a row
 * by its title and read its alert mark.
 */
package com.talrotec.tikids.bbt.myBaby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.myBaby.activity.MyBabyHomeActivity;
import com.talrotec.tikids.bbt.myBaby.goOutAndComeInNote.activity.GoOutAndComeInNoteActivity;
import com.talrotec.tikids.bbt.myBaby.menu.activity.MenuHomeActivity;
import com.talrotec.tikids.bbt.myBaby.schoolInform.activity.SchoolInformActivity;
import com.talrotec.tikids.bbt.myBaby.schoolInform.bean.SchoolInformBean;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.activity.MomentCardActivity;
import com.talrotec.tikids.bbt.myBaby.syllabus.activity.WeeklyActivitiesHomeActivity;
import com.talrotec.tikids.bbt.myBaby.todayGeneralSituation.activity.TodayGeneralSituationActivity;
import com.talrotec.tikids.bbt.myspace.act.ToBanZhuRen;
import com.talrotec.tikids.bbt.myspace.act.ToYuanZhang;
import com.talrotec.tikids.bbt.promote.PromoteActivity;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

public class MyBabyHomeTest extends AppCase {
	/** The home list, once the server's columns are shown (the pull header and 9 columns). */
	private ListView home() throws Exception {
		MyBabyHomeActivity a = start(MyBabyHomeActivity.class, null);
		ListView list = (ListView) ((ViewGroup) a.findViewById(R.id.mybaby_home_list_linearlayout)).getChildAt(0);
		// Ten rows means the header plus the nine columns from the server.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 10));
		return list;
	}

	private static int position(ListView list, String title) {
		// The search starts at 1 to skip the header; it returns -1 when no title matches, and
		// callers pass only titles the data has.
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			if (text(list.getAdapter().getView(i, null, list), R.id.title_text).equals(title))
				return i;
		return -1;
	}

	private static boolean unread(ListView list, String title) {
		// A visible alert image is what marks a column as unread.
		return list.getAdapter().getView(position(list, title), null, list).findViewById(R.id.alert_img).getVisibility() == View.VISIBLE;
	}

	@Test
	public void dashboardShowsEachColumnAndOpensItsScreen() throws Exception {
		login();
		ListView list = home();
		assertEquals("王乐乐", ((TextView) list.getRootView().findViewById(R.id.baby_name_text)).getText().toString());
		View moments = list.getAdapter().getView(1, null, list); // pinned first
		assertEquals(View.VISIBLE, moments.findViewById(R.id.moment_layout).getVisibility());
		assertTrue(((ViewGroup) moments.findViewById(R.id.moment_pic_layout)).getChildCount() > 0);
		View notice = list.getAdapter().getView(position(list, "元旦放假通知"), null, list);
		assertEquals(list.getContext().getString(R.string.lable_msg), text(notice, R.id.notice_title_type_text));

		Set<String> opened = new HashSet<>();
		// Each tap fires one intent; the class names go into a set, so the check does not depend
		// on column order.
		for (int i = 1; i <= 9; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			opened.add(shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		// The simple name is the failure message, so a failing run names the screen that never
		// opened.
		for (Class<?> c : new Class<?>[] { SchoolInformActivity.class, WeeklyActivitiesHomeActivity.class, MenuHomeActivity.class,
				GoOutAndComeInNoteActivity.class, TodayGeneralSituationActivity.class, MomentCardActivity.class, ToYuanZhang.class,
				ToBanZhuRen.class, PromoteActivity.class })
			assertTrue(c.getSimpleName(), opened.contains(c.getName()));
	}

	/** A phone draws the home with the rows seeded at login before the school's reply comes; the seeded notice has no label. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void seededHomeIsDrawnBeforeTheSchoolAnswers() throws Exception {
		login();
		// resumed, it has asked the school; the reply waits on the main looper, which the draw does not run
		MyBabyHomeActivity a = Robolectric.buildActivity(MyBabyHomeActivity.class).create().start().resume().get();
		draw(a);
		ListView list = (ListView) ((ViewGroup) a.findViewById(R.id.mybaby_home_list_linearlayout)).getChildAt(0);
		// Child indexes start at the first visible row, so it is subtracted to reach adapter
		// position 4.
		View notice = list.getChildAt(4 - list.getFirstVisiblePosition()); // seeded 10, 8, 7, then the notice
		// A seeded notice has no label, while the server's notice shows the message label.
		assertEquals("", text(notice, R.id.notice_title_type_text));
	}

	@Test
	public void itemTurnsReadWhenItsRowIsStoredOrItIsOpened() throws Exception {
		login();
		ListView list = home();
		assertTrue(unread(list, "元旦放假通知"));
		assertTrue(unread(list, "第16周食谱"));
		assertFalse(unread(list, "乐乐妈妈")); // the last letter to the teacher is the parent's own
		// The last broadcast reports the home module's unread state as visible.
		Intent alert = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("mes_home", alert.getStringExtra("module"));
		assertTrue(alert.getBooleanExtra("visible", false));

		// the notices screen stores the newest notice; opening the menu column marks it read
		ActivityController<SchoolInformActivity> notices = Robolectric.buildActivity(SchoolInformActivity.class).setup();
		// The notices screen stores notices in the background, so the test waits for a row in the
		// table.
		assertTrue(waitFor(() -> new SchoolInformBean().queryAll(CacheManager.getInstance().getReadableDatabase(), null, null, null).size() > 0));
		notices.pause().stop().destroy(); // the notices screens count their started screens across tests
		int menu = position(list, "第16周食谱");
		// The row view is passed along with its position, as in the dashboard test.
		list.performItemClick(list.getAdapter().getView(menu, null, list), menu, menu);
		// A fresh home screen recomputes the marks from what is stored now.
		ListView again = home();
		assertFalse(unread(again, "元旦放假通知"));
		assertFalse(unread(again, "第16周食谱"));
	}
}
