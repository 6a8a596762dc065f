/*
 * Covers the password login screen: a full login with what it stores, a rejected password,
 * empty-field checks, and a recovery after the school session is dropped. The login() and start()
 * helpers from AppCase drive the screens. Results are read back from the "3iKids" prefs,
 * CacheManager, the CacheManagerApp statics and NetTask.sessionMap.
 */
package com.talrotec.tikids.bbt.login;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.activityutils.NullActivity;
import com.talrotec.tikids.bbt.login.act.LoginActivity;
import com.talrotec.tikids.bbt.navigation.MainNavigationActivity;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppCase {
	@Test
	public void loginChainEndsOnNavigationWithUserStored() throws Exception {
		// login() returns non-null only when the whole chain ended on the tabs; the lines below
		// check what that chain cached.
		assertNotNull(login());
		assertEquals(s.schoolUrl(), CacheManagerApp.SHOOLE_URL);
		assertEquals("u1001a", CacheManager.getInstance().getUserBean().getUserName());
		SharedPreferences p = app.getSharedPreferences("3iKids", 0);
		assertEquals("13800000001", p.getString("username", ""));
		assertEquals("u1001a", p.getString("userid", ""));
		// A normal login stores flag 2, which the trial test contrasts with 0.
		assertEquals(2, p.getInt("flag", 0));
		assertEquals("阳光幼儿园", CacheManagerApp.USER_SCHOOL_NAME);
		// the password is kept as its hash, which a remembered login sends as it is
		assertEquals(Utils.encryptPassword("123456"), p.getString("password", ""));
		// With flag 1 and nothing typed in this test, a tap on the login button still has to reach
		// the tabs using only the stored username and hash.
		p.edit().putInt("flag", 1).commit();
		start(LoginActivity.class, null).findViewById(R.id.loginnew).performClick();
		assertTrue(waitFor(() -> started(MainNavigationActivity.class)));
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		Activity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.yonghuming)).setText("13800000001");
		((EditText) login.findViewById(R.id.mima)).setText("654321");
		login.findViewById(R.id.loginnew).performClick();
		// The server's answer arrives after the request, so the test waits for the alert before
		// reading its text.
		assertTrue(waitFor(() -> alertText() != null));
		assertEquals("用户名或密码错误", alertText());
		assertFalse(started(MainNavigationActivity.class));
	}

	@Test
	public void emptyFieldsShakeAndSaySo() {
		Activity login = start(LoginActivity.class, null);
		// The username is checked before the password, so the second half fills the username to
		// reach the password check.
		EditText user = login.findViewById(R.id.yonghuming), pwd = login.findViewById(R.id.mima);
		user.setText("");
		login.findViewById(R.id.loginnew).performClick();
		// A non-null animation shows that the empty field was shaken.
		assertNotNull(user.getAnimation());
		assertEquals(login.getString(R.string.app_login_space_username), ShadowToast.getTextOfLatestToast());
		user.setText("13800000001");
		pwd.setText("");
		login.findViewById(R.id.loginnew).performClick();
		assertNotNull(pwd.getAnimation());
		assertEquals(login.getString(R.string.app_login_space_password), ShadowToast.getTextOfLatestToast());
	}

	/** A school call (here the push switch) without a session opens NullActivity, whose auto-login goes back to the tabs. */
	@Test
	public void lostSessionLogsInAgain() throws Exception {
		// A first login caches the school URL and the user that the later auto-login reuses.
		login();
		// as ChangePasswordActivity leaves the prefs: the hash of the (new) password
		app.getSharedPreferences("3iKids", 0).edit().putString("password", Utils.encryptPassword("123456"))
				.putInt("flag", 0).commit();
		// Clearing every stored session makes the next school call run without one.
		NetTask.sessionMap.clear();
		// An empty parameter map is enough, because only the missing session matters here.
		start(LoginActivity.class, null).switchPushMessageSestting(new java.util.HashMap<String, String>());
		assertTrue(waitFor(() -> started(NullActivity.class)));
		start(NullActivity.class, null);
		assertTrue(waitFor(() -> started(MainNavigationActivity.class)));
		// The auto-login must have stored a new session under the school's mobisync URL.
		assertNotNull(NetTask.sessionMap.get(s.schoolUrl() + "/mobisync"));
	}
}
