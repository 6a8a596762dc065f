/*
 * Robolectric tests of MainNavigationActivity's tabs, with TabHostShadow in place of the platform
 * tab host: which tabs need a login, how the recorder radio behaves, the back-key exit, and the
 * red dots set from the server and from visible_alert broadcasts. Each test first fixes the login
 * state, either by setting CacheManagerApp.LOGIN to 0 or through login, whose returned intent then
 * starts the activity. Static flags such as TIKidsApp.isExit are set or checked directly because
 * they outlive a single activity.
 */
package com.talrotec.tikids.bbt.navigation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.TabHostShadow;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.login.bean.RedSpotAlertBean;
import com.talrotec.tikids.bbt.myBaby.camera.MediaRecorderActivity;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(shadows = TabHostShadow.class)
public class NavigationTest extends AppCase {
	@Test
	public void tabsOtherThanChildcareNeedLogin() {
		// LOGIN 0 and isExit false put the app in a logged-out, running state before the activity
		// starts, since both are static and can carry over from earlier tests.
		CacheManagerApp.LOGIN = 0;
		TIKidsApp.isExit = false;
		MainNavigationActivity nav = start(MainNavigationActivity.class, null);
		((RadioButton) nav.findViewById(R.id.radio_software)).setChecked(true);
		// Without a login, choosing the tab starts an activity for result whose request code
		// equals the radio's view id, and the current tab stays Childcare.
		assertEquals(R.id.radio_software, shadowOf(nav).getNextStartedActivityForResult().requestCode);
		assertEquals("Childcare", nav.getTabHost().getCurrentTabTag());
	}

	@Test
	public void loggedInTabsCameraRadioAndExitDialog() throws Exception {
		MainNavigationActivity nav = start(MainNavigationActivity.class, login());
		((RadioButton) nav.findViewById(R.id.radio_software)).setChecked(true);
		assertEquals("Software", nav.getTabHost().getCurrentTabTag());
		// the camera radio opens the recorder and keeps the tab
		((RadioButton) nav.findViewById(R.id.radio_mybaby)).setChecked(true);
		// The recorder radio starts MediaRecorderActivity but leaves the software radio checked.
		assertTrue(started(MediaRecorderActivity.class));
		assertTrue(((RadioButton) nav.findViewById(R.id.radio_software)).isChecked());
		// back asks, then leaves
		nav.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(nav.getString(R.string.alert_exit), alertText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// Leaving sets isExit, resets LOGIN to 0 and clears the cached user bean.
		assertTrue(nav.isFinishing() && TIKidsApp.isExit);
		assertEquals(0, CacheManagerApp.LOGIN);
		assertNull(CacheManager.getInstance().getUserBean());
	}

	@Test
	public void redDotsFromServerAndBroadcasts() throws Exception {
		Intent i = login();
		// Clearing the red-spot table means the single row counted below comes from this start.
		new RedSpotAlertBean().deleteAll(CacheManager.getInstance().getWritableDatabase());
		// a promotion newer than the login's red-spot poll
		s.data.getJSONArray("promotes").put(new JSONObject().put("fdUuId", "p-new").put("title", "new").put("sendDate", "2026-12-16 12:00:00")
				.put("_v", Long.MAX_VALUE));
		MainNavigationActivity nav = start(MainNavigationActivity.class, i);
		View find = nav.findViewById(R.id.text_interaction_mes), moment = nav.findViewById(R.id.text_software_mes);
		// The interaction dot depends on the server reply, so it is polled; exactly one red-spot
		// row is then expected.
		assertTrue(waitFor(() -> find.getVisibility() == View.VISIBLE));
		assertEquals(1, new RedSpotAlertBean().queryAll(CacheManager.getInstance().getReadableDatabase()).size());
		// visible_alert with module moment shows the moment dot when visible is true and, with
		// false, hides it as INVISIBLE rather than GONE.
		nav.sendBroadcast(new Intent("visible_alert").putExtra("visible", true).putExtra("module", "moment"));
		assertTrue(waitFor(() -> moment.getVisibility() == View.VISIBLE));
		nav.sendBroadcast(new Intent("visible_alert").putExtra("visible", false).putExtra("module", "moment"));
		assertTrue(waitFor(() -> moment.getVisibility() == View.INVISIBLE));
	}
}
