package com.talrotec.tikids.bbt.myspace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.myspace.act.AboutAct;
import com.talrotec.tikids.bbt.setting.act.PolicyActivity;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;

public class AboutActTest extends AppCase {
	@Test
	public void showsTheInstalledVersionAndOpensThePolicy() throws Exception {
		AboutAct about = start(AboutAct.class, new Intent(app, AboutAct.class));
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertTrue(((TextView) about.findViewById(R.id.about_content_textview)).getText().toString()
				.contains(app.getString(R.string.about_content2, version)));
		about.findViewById(R.id.btn_policy).performClick();
		assertEquals(PolicyActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		assertTrue(about.isFinishing());
	}
}
