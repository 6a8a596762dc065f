/*
 * Checks the entry and exit record screen: the first page of five records, how a leave day and a
 * normal day are drawn, and paging to older records until the end flag is set. Adapter position 0
 * is a header, so record n sits at position n and the row after the last record is position size +
 * 1.
 */
package com.talrotec.tikids.bbt.myBaby;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.myBaby.goOutAndComeInNote.activity.GoOutAndComeInNoteActivity;
import com.talrotec.tikids.bbt.myBaby.goOutAndComeInNote.bean.GoOutAndComeInBean;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;

public class GoOutAndComeInNoteTest extends AppCase {
	@Test
	public void recordsShowInOutTimesOrLeaveAndOlderPagesFollow() throws Exception {
		login();
		GoOutAndComeInNoteActivity a = start(GoOutAndComeInNoteActivity.class, null);
		// The list view is created in code as the container's first child, so it is reached by
		// index.
		ListView list = (ListView) ((ViewGroup) a.findViewById(R.id.go_out_and_come_in_linearlayout)).getChildAt(0);
		assertTrue(waitFor(() -> a.mDataList.size() == 5));
		assertEquals("2026-12-16", ((GoOutAndComeInBean) a.mDataList.get(0)).currentDate); // this parent's child only, newest first
		// Positions 4 and 5 are the fourth and fifth records: a leave day and a day with both
		// times.
		View leave = list.getAdapter().getView(4, null, list), day = list.getAdapter().getView(5, null, list);
		assertEquals(View.VISIBLE, leave.findViewById(R.id.date_vacate).getVisibility());
		// A leave day shows the leave mark in place of the in/out times.
		assertEquals(View.GONE, leave.findViewById(R.id.fl_inourout).getVisibility());
		assertEquals("12-12", text(day, R.id.date_text));
		assertEquals("08:04", text(day, R.id.come_in_time_text));
		assertEquals("17:14", text(day, R.id.go_out_time_text));

		// a tap on the row after the last record fetches the older ones, until none are left
		list.performItemClick(null, 6, 6);
		// The second page adds two records, giving 7.
		assertTrue(waitFor(() -> a.mDataList.size() == 7));
		assertEquals("2026-12-10", ((GoOutAndComeInBean) a.mDataList.get(6)).currentDate);
		// Position 8 follows the seventh record; the next fetch finds nothing, so isEnd turns
		// true.
		list.performItemClick(null, 8, 8);
		assertTrue(waitFor(() -> a.isEnd));
	}
}
