/*
 * Robolectric tests of the promotions list and detail. newestPromotion logs in, waits for a first
 * page of five items, pages to seven through the footer, checks that the promotions' sync time is
 * kept apart from the moments' and returns the intent started by clicking list position 1; both
 * tests open PromoteDetailActivity with that intent. The detail is checked for its title, its
 * WebView body, the bottom link and sharing, once for a normal account and once with istest set in
 * the 3iKids preferences.
 */
package com.talrotec.tikids.bbt.promote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.activityutils.WebviewActivity;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.bean.SplendidMomentsBean;
import com.talrotec.tikids.bbt.promote.bean.PromoteBean;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PromoteTest extends AppCase {
	/** Opens the promotions, pages into the history, and returns the detail intent of the newest one. */
	Intent newestPromotion() throws Exception {
		login();
		PromoteActivity a = start(PromoteActivity.class, null);
		ListView lv = a.findViewById(R.id.lv_promote_main);
		// The list wraps its adapter to add header and footer rows, so item counts are read from
		// the wrapped adapter, which leaves those rows out.
		HeaderViewListAdapter ad = (HeaderViewListAdapter) lv.getAdapter();
		assertTrue(waitFor(() -> ad.getWrappedAdapter().getCount() == 5));
		// The footer's more text loads the next page, which takes the wrapped list from five to
		// seven items; the item at index 6 is then checked by title.
		a.findViewById(R.id.footer_more_textview).performClick();
		assertTrue(waitFor(() -> ad.getWrappedAdapter().getCount() == 7));
		assertEquals("寒假托管", ((PromoteBean) ad.getWrappedAdapter().getItem(6)).title);
		// the promotions' sync time is their own: the moments' stays unset
		assertEquals("", CacheManager.getInstance().getSyncUpdateTime(new SplendidMomentsBean().getTableName()));
		assertNotEquals("", CacheManager.getInstance().getSyncUpdateTime(new PromoteBean().getTableName()));
		// ListView positions include header rows; the started intent is read from the
		// application's queue.
		shadowOf(lv).performItemClick(1);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void listPagesAndDetailOpensLinkAndShares() throws Exception {
		Intent detail = newestPromotion();
		PromoteDetailActivity d = start(PromoteDetailActivity.class, detail);
		assertEquals("冬令营报名", ((TextView) d.findViewById(R.id.tv_formote_detail_title)).getText().toString());
		// The body is loaded into the WebView as data with a base URL, not as a URL.
		assertEquals("冬令营报名，欢迎参与。", shadowOf((WebView) d.findViewById(R.id.tv_formote_detail_content)).getLastLoadDataWithBaseURL().data);

		// The bottom bar starts WebviewActivity with a url built from the school URL by replacing
		// /school with /files/web/huodong.html plus userid and time parameters; only the prefix up
		// to time= is asserted because the time varies.
		d.findViewById(R.id.ll_promote_bottom).performClick();
		Intent link = next(app, WebviewActivity.class);
		assertTrue(link.getStringExtra("url").startsWith(s.schoolUrl().replace("/school", "/files/web/huodong.html?userid=u1001a&time=")));
		WebviewActivity w = start(WebviewActivity.class, link);
		assertEquals(link.getStringExtra("url"), shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());

		// the share panel offers WeChat, which this device lacks
		d.findViewById(R.id.title_btn_right).performClick();
		// Clicks the first entry of the share list; with the sharing app absent on this device, a
		// toast is shown instead.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals("你还没有安装微信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trialAccountMayNotShare() throws Exception {
		Intent detail = newestPromotion();
		// istest is set after the list has run but before the detail starts; the share button then
		// shows the test_tishi toast, and assertSame shows that no new alert dialog appeared.
		app.getSharedPreferences("3iKids", 0).edit().putBoolean("istest", true).commit();
		PromoteDetailActivity d = start(PromoteDetailActivity.class, detail);
		android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		d.findViewById(R.id.title_btn_right).performClick();
		assertEquals(d.getString(R.string.test_tishi), ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}
}
