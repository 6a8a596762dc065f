/*
 * Starts two screens directly by class. The registration detail screen must stay open without a
 * login. The older settings screen must save a new nickname both on the server account and in the
 * cached user bean; the old nickname is written back in finally so later tests keep the account's
 * name.
 */
package com.talrotec.tikids.bbt.setting;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.login.act.RegisterDetailActivity;
import com.talrotec.tikids.bbt.myspace.setting.activity.SettingActivity;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;

/** Screens nothing in the app opens: declared in the manifest, they work when started by their intent. */
public class OlderScreensTest extends AppCase {
	@Test
	public void registerDetailAndOldSettingsScreenWork() throws Exception {
		assertFalse(start(RegisterDetailActivity.class, null).isFinishing());
		login();
		String before = s.account("13800000001").getString("nickname");
		SettingActivity settings = start(SettingActivity.class, null);
		// Tapping the nickname image shows the layout holding the edit field and its save button.
		settings.findViewById(R.id.setting_nick_img_bg).performClick();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_nick_layout).getVisibility());
		((EditText) settings.findViewById(R.id.setting_nick_edit)).setText("乐乐的妈妈");
		settings.findViewById(R.id.setting_nick_save_btn).performClick();
		try {
			assertTrue(waitFor(() -> "乐乐的妈妈".equals(s.account("13800000001").getString("nickname"))));
			assertEquals("乐乐的妈妈", ((MyInfoBean) CacheManager.getInstance().getUserBean()).nickname);
		} finally {
			s.account("13800000001").put("nickname", before);
		}
	}
}
