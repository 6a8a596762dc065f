/*
 * Walks the trial path from the login screen through the feature screen to the SMS code screen,
 * then checks a wrong code and a right one. The wrong code must leave the trial flag unset. The
 * right code must reach the navigation tabs with the trial flags set and no password kept.
 */
package com.talrotec.tikids.bbt.login;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.activity.ShowFeatureActivity;
import com.talrotec.tikids.bbt.login.act.ExperienceActivity;
import com.talrotec.tikids.bbt.login.act.LoginActivity;
import com.talrotec.tikids.bbt.navigation.MainNavigationActivity;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Trial account: login screen, features, SMS code, then an auto-login whose credentials are not kept. */
public class ExperienceTest extends AppCase {
	@Test
	public void smsCodeGivesTrialAccountWithItsLimits() throws Exception {
		// The trial entry on the login screen only launches the feature screen, so each screen is
		// started again by hand from the intent the previous one fired.
		start(LoginActivity.class, null).findViewById(R.id.experience_login).performClick();
		assertTrue(started(ShowFeatureActivity.class));
		start(ShowFeatureActivity.class, null).findViewById(R.id.show_feature_layout).performClick();
		assertTrue(started(ExperienceActivity.class));
		Activity e = start(ExperienceActivity.class, null);
		((EditText) e.findViewById(R.id.input_phone_num_edit)).setText("13700000009");
		e.findViewById(R.id.get_auth_code).performClick();
		// The code button turns disabled once a code has been requested, so this wait orders the
		// read of the code after the request.
		assertTrue(waitFor(() -> !e.findViewById(R.id.get_auth_code).isEnabled()));
		String code = s.authCode("13700000009");
		SharedPreferences p = app.getSharedPreferences("3iKids", 0);

		EditText codeField = e.findViewById(R.id.input_auth_code_edit);
		// Adding one modulo a million always gives a different six-digit code: "123456" becomes
		// "123457", and "999999" wraps to "000000".
		codeField.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		e.findViewById(R.id.affirm_btn).performClick();
		assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		// A rejected code must not switch the app into trial mode.
		assertFalse(p.getBoolean("istest", false));

		codeField.setText(code);
		e.findViewById(R.id.affirm_btn).performClick();
		assertTrue(waitFor(() -> started(MainNavigationActivity.class)));
		// Trial mode shows both in the prefs and in the static flag.
		assertTrue(p.getBoolean("istest", false) && CacheManagerApp.ISTEST);
		// The default "x" makes a missing key fail the check, so the password must be stored as an
		// empty string.
		assertEquals("", p.getString("password", "x"));
		// Flag 0 here, against 2 after a normal login, is how the trial leaves nothing for a later
		// login to reuse.
		assertEquals(0, p.getInt("flag", -1));
	}
}
