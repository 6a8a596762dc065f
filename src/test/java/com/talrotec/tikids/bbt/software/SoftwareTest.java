/*
 * Tests the software browse screens under Robolectric: the main screen turns categories from the
 * cache and the server into tabs, and the list screen opens the detail screen for a row. Each test
 * logs in first.
 */
package com.talrotec.tikids.bbt.software;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.software.activity.SoftwareDetailsActivity;
import com.talrotec.tikids.bbt.software.activity.SoftwareListActivity;
import com.talrotec.tikids.bbt.software.activity.SoftwareMainActivity;
import com.talrotec.tikids.bbt.software.bean.SoftwareBean;
import com.talrotec.tikids.bbt.software.myMediaLibrary.activity.MediaLibraryListActivity;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;

public class SoftwareTest extends AppCase {
	/**
	 * The tag of the second category tab; SoftwareDownloadTest also lists this category for its
	 * audio download.
	 */
	static final String AV = "43490F1D45CE54C9E24B893291157A50";

	@Test
	public void categoriesBecomeTabsOnce() throws Exception {
		login();
		start(SoftwareMainActivity.class, null);
		// the second start shows the cached categories, then the server's: each tab is added once
		SoftwareMainActivity a = start(SoftwareMainActivity.class, null);
		RadioGroup rg = a.findViewById(R.id.rg_software);
		assertTrue(waitFor(() -> AV.equals(rg.getChildAt(1).getTag())));
		assertEquals("sc2", rg.getChildAt(0).getTag());
		// With two categories shown, the third button is hidden, and the matching third tab has a
		// null tag.
		assertEquals(android.view.View.GONE, rg.getChildAt(2).getVisibility());
		TabHost tabs = a.getTabHost();
		((RadioButton) rg.getChildAt(1)).setChecked(true);
		assertEquals(AV, tabs.getCurrentTabTag());
		tabs.setCurrentTab(2);
		assertNull(tabs.getCurrentTabTag());
		// the title button opens the media library
		a.findViewById(R.id.title_btn_right).performClick();
		next(a, MediaLibraryListActivity.class);
	}

	@Test
	public void listShowsCategoryAndOpensDetail() throws Exception {
		login();
		SoftwareListActivity a = start(SoftwareListActivity.class, new Intent().putExtra("fdId", "sc2"));
		ListView lv = (ListView) ((ViewGroup) a.findViewById(R.id.software_linearlayout)).getChildAt(0);
		// Polls for exactly four rows; row 1 is the one whose detail intent carries sw3.
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 2 + 2));
		shadowOf(lv).performItemClick(1);
		Intent next = next(app, SoftwareDetailsActivity.class);
		assertEquals("sw3", ((SoftwareBean) next.getSerializableExtra("data")).fdid);
	}
}
