/*
 * Covers the notices list. It shows the notices and marks a tapped one read, both in the local
 * table and with a read receipt on the server. It opens the detail and pages to older notices. A
 * receipt that fails offline is queued in the "readStatus" prefs and sent when the list resumes.
 * receipt() and stored() read back the server side and the local side.
 */
package com.talrotec.tikids.bbt.myBaby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.myBaby.schoolInform.activity.SchoolInformActivity;
import com.talrotec.tikids.bbt.myBaby.schoolInform.activity.SchoolInformDetailActivity;
import com.talrotec.tikids.bbt.myBaby.schoolInform.bean.SchoolInformBean;
import com.talrotec.tikids.unicom.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SchoolInformTest extends AppCase {
	private static ListView list(SchoolInformActivity a) {
		return (ListView) ((ViewGroup) a.findViewById(R.id.campus_notice_linearlayout)).getChildAt(0);
	}

	/** Whether the server holds this user's read receipt for the notice. */
	private static boolean receipt(String id) throws Exception {
		JSONArray t = s.data.optJSONArray("readReceipts");
		// A missing receipts array counts as no receipt.
		for (int i = 0; t != null && i < t.length(); i++)
			if (t.getJSONObject(i).getString("objectId").equals(id) && t.getJSONObject(i).getString("_owner").equals("u1001a"))
				return true;
		return false;
	}

	private static String stored(String id) {
		SchoolInformBean b = new SchoolInformBean();
		// The lookup is by id, and readStatus stays at the bean's default when no row matches.
		b.query(CacheManager.getInstance().getReadableDatabase(), id);
		return b.readStatus;
	}

	@Test
	public void noticesListAndATapSendsAReadReceiptAndOpensTheDetail() throws Exception {
		login();
		ActivityController<SchoolInformActivity> c = Robolectric.buildActivity(SchoolInformActivity.class).setup();
		SchoolInformActivity a = c.get();
		ListView list = list(a);
		// Five notices fill the first page; positions 1 and 2 are the first two after the header.
		assertTrue(waitFor(() -> a.mDataList.size() == 5));
		View first = list.getAdapter().getView(1, null, list), second = list.getAdapter().getView(2, null, list);
		assertEquals("元旦放假通知", text(first, R.id.notice_title_text));
		assertEquals("2026-12-16", text(first, R.id.date_text));
		assertEquals(View.VISIBLE, first.findViewById(R.id.affix_alert_img).getVisibility());
		assertEquals(a.getString(R.string.notice_scope_school), text(second, R.id.notice_scope_text));

		list.performItemClick(first, 1, 1);
		// The local status changes within the tap, so it is checked without waiting; the receipt
		// below is sent later.
		assertEquals("1", stored("n0"));
		assertTrue(waitFor(() -> receipt("n0")));
		Intent detail = next(app, SchoolInformDetailActivity.class);
		// The detail gets the whole bean, not just its id.
		assertEquals("n0", ((SchoolInformBean) detail.getSerializableExtra("schoolInformBean")).fdUuId);

		// the row after the last notice fetches the older ones
		list.performItemClick(null, 6, 6);
		assertTrue(waitFor(() -> a.mDataList.size() == 7));
		c.pause().stop().destroy();
	}

	@Test
	public void aReceiptThatFailsIsQueuedAndSentWhenTheNoticesComeBack() throws Exception {
		login();
		ActivityController<SchoolInformActivity> c = Robolectric.buildActivity(SchoolInformActivity.class).setup();
		SchoolInformActivity a = c.get();
		ListView list = list(a);
		assertTrue(waitFor(() -> a.mDataList.size() == 5));
		// -1 stands for no connection, so the receipt for the tapped notice cannot be sent.
		network(-1);
		// Position 3 is the third notice, "n2".
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		// The failed receipt is queued by its object id in the "readStatus" prefs.
		assertEquals("n2", app.getSharedPreferences("readStatus", 0).getString("objectIds", ""));
		assertFalse(receipt("n2"));

		// back online, the parent reads the notice, leaves the app and comes back to the list
		network(ConnectivityManager.TYPE_MOBILE);
		ActivityController<SchoolInformDetailActivity> d = Robolectric.buildActivity(SchoolInformDetailActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		c.pause().stop();
		d.pause().stop();
		d.destroy();
		// Restarting and resuming the list is what sends the queued receipt.
		c.restart().resume();
		assertTrue(waitFor(() -> receipt("n2")));
		// Once sent, the id is taken off the queue, leaving it empty.
		assertTrue(waitFor(() -> app.getSharedPreferences("readStatus", 0).getString("objectIds", "").isEmpty()));
		c.pause().stop().destroy();
	}
}
