/*
 * Checks what app start-up leaves behind under Robolectric: the "Lanchur" preferences, the
 * CacheManagerApp fields, and the broadcasts and services recorded by the application shadow. It
 * also checks the splash screen's routes to login with and without network, the first-run guide,
 * and switching region. Each test drives activities through the AppCase helpers, then asserts on
 * preferences, the intents the application sent or started, and the global database.
 */
package com.talrotec.tikids.bbt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.activity.GuideActivity;
import com.talrotec.tikids.bbt.cc.service.CheckCcStatusService;
import com.talrotec.tikids.bbt.login.act.LoginActivity;
import com.talrotec.tikids.bbt.params.ParamsBean;
import com.talrotec.tikids.bbt.selectRegion.SelectRegionFromLoginActivity;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Process start, splash, first-run guide and region choice. */
public class StartTest extends AppCase {
	@Test
	public void processStartSetsRegionPathsAndServices() {
		// the first start (Robolectric's, before the prefs were set) stored the default region and a shortcut
		assertEquals("1", app.getSharedPreferences("Lanchur", 0).getString("regionId", ""));
		// The shortcut broadcast is searched for among all broadcasts the application sent, so its
		// position in that list does not matter.
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
		// this start read the region prefs
		assertEquals(s.bbtmUrl(), CacheManagerApp.URL_BBTM);
		assertEquals(s.ibssUrl(), CacheManagerApp.URL_IBBS);
		// getNextStartedService takes the oldest started service not yet read, so the status
		// service must be the first service the process start launched.
		assertEquals(CheckCcStatusService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(CacheManagerApp.FILE_PATH.endsWith("3iKids/download/"));
		assertEquals(app.getString(R.string.week_monday), CacheManagerApp.weekMap.get("1"));
	}

	@Test
	public void splashWithoutNetworkShowsDialogLeadingToLogin() {
		// With no network the splash shows the alert instead of loading data, and only the OK
		// button on that dialog moves on to login.
		network(-1);
		start(MainActivity.class, null);
		assertEquals(app.getString(R.string.no_net_alert), alertText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		next(app, LoginActivity.class);
	}

	@Test
	public void splashLoadsGlobalDataThenGoesToLogin() throws Exception {
		start(MainActivity.class, null);
		// Global data loads asynchronously, so the test polls until login starts and only then
		// checks the stored parameter row.
		assertTrue(waitFor(() -> started(LoginActivity.class)));
		// Exactly one row with this name is expected; a load that wrote the row twice would make
		// the count 2.
		assertEquals(1, new ParamsBean().queryAll(CacheManager.getInstance().getGlobalReadableDatabase(), "fdName = ?", new String[] { "营养健康" }).size());
	}

	@Test
	public void firstRunGoesThroughGuideToLogin() throws Exception {
		// flaglau 0 marks a first run, which sends the splash to the guide rather than straight to
		// login.
		app.getSharedPreferences("Lanchur", 0).edit().putInt("flaglau", 0).commit();
		start(MainActivity.class, null);
		assertTrue(waitFor(() -> started(GuideActivity.class)));
		Activity guide = start(GuideActivity.class, null);
		ViewPager pages = guide.findViewById(R.id.guidePages);
		// The close button is pressed only after moving the pager to index 2.
		pages.setCurrentItem(2);
		guide.findViewById(R.id.btn_close_guide).performClick();
		assertTrue(started(LoginActivity.class));
		// the login screen marks the first run as done
		start(LoginActivity.class, null);
		// flaglau reads 1 only after LoginActivity itself has run, which is why the login screen
		// is started by hand above.
		assertEquals(1, app.getSharedPreferences("Lanchur", 0).getInt("flaglau", 0));
	}

	@Test
	public void regionChoiceResetsGlobalDataAndRestarts() throws Exception {
		ParamsBean p = new ParamsBean();
		// A row with a fixed id is saved first, so the zero count at the end proves the region
		// change cleared the table rather than finding it empty.
		p._id = "x";
		p.saveToDB(CacheManager.getInstance().getGlobalWritableDatabase());
		Activity a = start(SelectRegionFromLoginActivity.class, null);
		ListView list = a.findViewById(R.id.select_region_listview);
		// Two regions are listed, and clicking position 1 picks the second one, whose id "2" is
		// asserted below.
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		a.findViewById(R.id.title_btn_right).performClick();
		// The choice takes effect only after both the right title button and the OK button of the
		// confirm dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals("2", app.getSharedPreferences("Lanchur", 0).getString("regionId", ""));
		assertEquals(app.getSharedPreferences("Lanchur", 0).getString("bbtm", ""), CacheManagerApp.URL_BBTM);
		// URL_BBTM now follows the newly stored bbtm value and no longer equals the URL checked at
		// process start.
		assertNotEquals(s.bbtmUrl(), CacheManagerApp.URL_BBTM);
		assertEquals(0, new ParamsBean().queryAll(CacheManager.getInstance().getGlobalReadableDatabase()).size());
		assertTrue(started(MainActivity.class));
		// After the reset MainActivity starts again and the region screen finishes itself.
		assertTrue(a.isFinishing());
	}
}
