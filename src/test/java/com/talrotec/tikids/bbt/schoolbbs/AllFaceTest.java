/*
 * Checks the letter hub's unread badges after login: the teacher count is 4 and the principal
 * count is 1. Reading the teacher's letters hides the teacher badge. Reads are recorded as
 * LastTimeModel rows in the user's database, which the test empties first; it then polls for the
 * LAOSHI row before reopening the hub.
 */
package com.talrotec.tikids.bbt.schoolbbs;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.myspace.act.PersonalDetail;
import com.talrotec.tikids.bbt.myspace.act.ToBanZhuRen;
import com.talrotec.tikids.bbt.schoolbbs.act.AllFace;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;

public class AllFaceTest extends AppCase {
	/** The hub shows the unread teacher and principal letters; reading the teacher's letters clears that badge. */
	@Test
	public void hubCountsUnreadLettersUntilRead() throws Exception {
		login();
		// nothing read yet, as on a first start (the user's database outlives a test here)
		new com.talrotec.tikids.bbt.schoolbbs.bean.LastTimeModel().deleteAll(com.framework.utils.CacheManager.getInstance().getWritableDatabase());
		AllFace hub = start(AllFace.class, null);
		TextView teacher = hub.findViewById(R.id.laoshicount), principal = hub.findViewById(R.id.zhitongcount);
		// The badge text and its visibility are set once the counts arrive, so both are polled
		// together.
		assertTrue(waitFor(() -> "4".contentEquals(teacher.getText()) && teacher.getVisibility() == View.VISIBLE));
		assertEquals("1", principal.getText().toString());
		hub.findViewById(R.id.relativeLayoutlaos).performClick();
		// Only the start of the teacher screen is checked here. Opening the teacher's personal
		// detail for t2001 is what records the LAOSHI read time polled below.
		next(hub, ToBanZhuRen.class);

		start(PersonalDetail.class, new Intent().putExtra("userId", "t2001"));
		assertTrue(waitFor(() -> new com.talrotec.tikids.bbt.schoolbbs.bean.LastTimeModel()
				.query(com.framework.utils.CacheManager.getInstance().getReadableDatabase(), "LAOSHI")));
		AllFace again = start(AllFace.class, null);
		// A fresh hub recounts from the database: the teacher badge is gone while the principal
		// badge stays visible.
		assertTrue(waitFor(() -> again.findViewById(R.id.laoshicount).getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, again.findViewById(R.id.zhitongcount).getVisibility());
	}
}
