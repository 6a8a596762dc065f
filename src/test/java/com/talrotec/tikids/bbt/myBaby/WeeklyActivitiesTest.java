/*
 * Follows one path through the weekly activities. The home list loads two weeks, a day in the
 * second week opens its detail, the detail page reports that it has finished rendering, and its
 * attachment is downloaded after a size confirmation and handed to a viewer.
 */
package com.talrotec.tikids.bbt.myBaby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.myBaby.syllabus.activity.WeeklyActivitiesDetailActivity;
import com.talrotec.tikids.bbt.myBaby.syllabus.activity.WeeklyActivitiesHomeActivity;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class WeeklyActivitiesTest extends AppCase {
	@Test
	public void weekDayOpensItsDetailAndDownloadsTheAttachment() throws Exception {
		login();
		WeeklyActivitiesHomeActivity home = start(WeeklyActivitiesHomeActivity.class, null);
		assertTrue(waitFor(() -> home.mDataList.size() == 2));
		ListView lv = home.listView;
		// The list is measured and laid out by hand so that it creates row views; getChildAt(1) is
		// the second week, and its nested day list is read from that row.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		View week = lv.getChildAt(1);
		assertEquals("第16周活动", text(week, R.id.weekly_title));
		ListView days = (ListView) week.findViewById(R.id.weekly_list);
		assertEquals(5, days.getAdapter().getCount());
		days.performItemClick(days.getChildAt(0), 0, 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		WeeklyActivitiesDetailActivity d = start(WeeklyActivitiesDetailActivity.class, open);
		// The title joins the day's date with the name weekMap gives for key "1".
		assertEquals("2026-12-14" + CacheManagerApp.weekMap.get("1"), ((TextView) d.findViewById(R.id.title_name)).getText().toString());

		// the page has rendered: the attachment row shows after 500 ms
		WebView page = (WebView) d.findViewById(R.id.content_webview);
		// Progress 100 is sent straight to the page's chrome client, because the shadow WebView
		// loads nothing and would never report it.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertTrue(waitFor(() -> d.findViewById(R.id.ll_download).getVisibility() == View.VISIBLE));
		assertEquals("PDF", ((TextView) d.findViewById(R.id.btn_file_type_icon)).getText().toString());
		File saved = new File(CacheManagerApp.FOLDER_SCHOOL_INFORM + "教案w1.pdf");
		// Deleted first, so that isFile proves this download wrote it.
		saved.delete();
		d.findViewById(R.id.ll_download).performClick();
		// off Wi-Fi the size is confirmed first
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// The wait ends only once the file exists and an activity has been started. That started
		// intent must be ACTION_VIEW on the saved file's path.
		assertTrue(waitFor(() -> saved.isFile() && shadowOf(d).peekNextStartedActivity() != null));
		Intent view = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(saved.getAbsolutePath(), view.getData().getPath());
	}
}
