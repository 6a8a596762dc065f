/*
 * Tests the find screen after login. A red-spot row of type 10 with count 2 is saved so the brand
 * badge shows. Each tile is then clicked, and loaded() checks the class of the started activity,
 * opens it, and returns the URL its WebView loaded. Clicking the brand tile also deletes every
 * red-spot row and broadcasts that the find module's spot is hidden.
 */
package com.talrotec.tikids.bbt.find;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.activity.BrandActivity;
import com.talrotec.tikids.bbt.activity.FindActivity;
import com.talrotec.tikids.bbt.activity.FindSubActivity;
import com.talrotec.tikids.bbt.activity.ParentingTalentsActivity;
import com.talrotec.tikids.bbt.expertquestion.act.Expertmain;
import com.talrotec.tikids.bbt.login.bean.RedSpotAlertBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;

import java.util.List;

public class FindTest extends AppCase {
	/** Each tile opens its page on the address the login reply gave; the brand tile clears its red spot. */
	@Test
	public void tilesOpenTheirPagesAndClearTheirRedSpot() throws Exception {
		login();
		RedSpotAlertBean spot = new RedSpotAlertBean();
		spot._id = "10";
		spot.fdType = 10;
		spot.fdCount = 2;
		// The row is saved before FindActivity starts, so the badge is already visible when the
		// screen is created.
		spot.saveToDB(CacheManager.getInstance().getWritableDatabase());
		FindActivity find = start(FindActivity.class, null);
		View badge = find.findViewById(R.id.text_brand_resources_mes);
		assertEquals(View.VISIBLE, badge.getVisibility());

		find.findViewById(R.id.software_layout).performClick();
		assertEquals(View.INVISIBLE, badge.getVisibility());
		assertTrue(new RedSpotAlertBean().queryAll(CacheManager.getInstance().getReadableDatabase()).isEmpty());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The hide intent is taken as the last broadcast sent, so it must be the final one the
		// brand click sends.
		Intent hide = sent.get(sent.size() - 1);
		assertEquals("find", hide.getStringExtra("module"));
		assertFalse(hide.getBooleanExtra("visible", true));
		assertEquals(CacheManagerApp.PINPAI_URL, loaded(shadowOf(find).getNextStartedActivity(), BrandActivity.class));

		find.findViewById(R.id.software_layout_two).performClick();
		assertEquals(CacheManagerApp.YUER_URL, loaded(shadowOf(find).getNextStartedActivity(), ParentingTalentsActivity.class));
		find.findViewById(R.id.wo_layout).performClick();
		assertEquals(CacheManagerApp.WO_URL, loaded(shadowOf(find).getNextStartedActivity(), FindSubActivity.class));
		// WO_URL must start with what schoolUrl() returns, less its "/school" part.
		assertTrue(CacheManagerApp.WO_URL.startsWith(s.schoolUrl().replace("/school", "")));
		find.findViewById(R.id.expert_layout).performClick();
		next(find, Expertmain.class);
	}

	private String loaded(Intent intent, Class<? extends android.app.Activity> page) {
		assertEquals(page.getName(), intent.getComponent().getClassName());
		// Each page started here must hold a WebView with id webview.
		WebView web = start(page, intent).findViewById(R.id.webview);
		return shadowOf(web).getLastLoadedUrl();
	}
}
