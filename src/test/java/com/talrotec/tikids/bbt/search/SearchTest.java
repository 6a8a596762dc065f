/*
 * Drives the blackboard search screen: a word is searched, the result groups are read from the
 * expandable list's adapter, and a group's first row opens the matching detail screen for
 * articles, questions or software. The search and open helpers share the list field, so open only
 * works after a search in the same test. Also covered are the VIP-only question group, paging with
 * 更多, and a download tapped before any detail loaded.
 */
package com.talrotec.tikids.bbt.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.search.activity.SearchExpandableListActivity;
import com.talrotec.tikids.bbt.search.activity.SearchInformationDetailActivity;
import com.talrotec.tikids.bbt.search.activity.SearchQuestionDetailActivity;
import com.talrotec.tikids.bbt.search.activity.SearchSoftwareDetailActivity;
import com.talrotec.tikids.unicom.R;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SearchTest extends AppCase {
	/**
	 * Set by search, then used by open and by the paging test.
	 */
	ExpandableListView list;

	/** Searches the blackboard for a word and returns the result groups once every search answered. */
	List<Object> search(String word, int groups) throws Exception {
		SearchExpandableListActivity a = start(SearchExpandableListActivity.class, null);
		// The result list is the first child of the result layout.
		list = (ExpandableListView) ((ViewGroup) a.findViewById(R.id.search_result_list_layout)).getChildAt(0);
		((EditText) a.findViewById(R.id.search_name_edit)).setText(word);
		a.findViewById(R.id.searchi_btn).performClick();
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		// The groups come from the adapter once the expected number is reached. Each group object
		// is a key such as tbinformation.
		assertTrue(waitFor(() -> ad.getGroupCount() == groups));
		List<Object> out = new ArrayList<>();
		for (int i = 0; i < groups; i++)
			out.add(ad.getGroup(i));
		return out;
	}

	/** Taps the first result of a group and returns the detail screen it opens. */
	Intent open(int group) {
		list.expandGroup(group);
		// In flat positions, an expanded group's header is followed by its rows. With the groups
		// before it collapsed, group g's header is at g and its first row is at g+1; for example,
		// group 0 gives header 0 and row 1.
		list.performItemClick(null, group + 1, 0);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void articleFoundAndShown() throws Exception {
		login();
		// questions match too, but they are for VIP users only
		assertEquals(List.of("tbinformation"), search("孩子", 1));
		Intent detail = open(0);
		assertEquals(SearchInformationDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("ye0", detail.getStringExtra("id"));
		SearchInformationDetailActivity d = start(SearchInformationDetailActivity.class, detail);
		// The detail page's HTML is loaded into the WebView with a base URL, so the test polls
		// until that load has happened and then reads its data.
		assertTrue(waitFor(() -> shadowOf((android.webkit.WebView) d.findViewById(R.id.WebView01)).getLastLoadDataWithBaseURL() != null));
		String html = shadowOf((android.webkit.WebView) d.findViewById(R.id.WebView01)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("如何培养孩子的阅读习惯"));
		// the title image from the BBTM host, as the childcare screens show it
		assertTrue(html.contains("src=\"" + s.bbtmUrl().replace("mobisync", "") + "/yuer/y1.png\""));
	}

	@Test
	public void vipFindsQuestionWithAnswer() throws Exception {
		// VIP is switched on for the server account before login. finally switches it off again so
		// later tests see an ordinary account.
		s.account("13800000001").put("vipPower", "1");
		try {
			login();
			List<Object> groups = search("孩子", 2);
			assertTrue(groups.contains("tbquestion"));
			// The order of the two groups is not fixed, so the question group is looked up by its
			// key.
			Intent detail = open(groups.indexOf("tbquestion"));
			assertEquals(SearchQuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
			SearchQuestionDetailActivity d = start(SearchQuestionDetailActivity.class, detail);
			TextView asker = d.findViewById(R.id.babyname);
			assertTrue(waitFor(() -> asker.getText().length() > 0));
			assertEquals("乐乐妈妈", asker.getText().toString());
			assertEquals("孩子不爱吃蔬菜", ((TextView) d.findViewById(R.id.contentintent)).getText().toString());
			assertEquals("把蔬菜切碎做成丸子试试。", ((TextView) d.findViewById(R.id.contentzhuanjia)).getText().toString());
		} finally {
			s.account("13800000001").put("vipPower", "0");
		}
	}

	/** 更多 brings the next page of a group, which moves to the end and stays the open one. */
	@Test
	public void moreKeepsItsGroupOpen() throws Exception {
		for (int i = 0; i < 11; i++) {
			// Eleven extra matches for 汤圆 in both articles and software give each group more than
			// one page of 10.
			s.data.getJSONArray("articles").put(new JSONObject().put("fdUuId", "tang" + i).put("fdTitle", "汤圆" + i));
			s.data.getJSONArray("software").put(new JSONObject().put("fdid", "tang" + i).put("name", "汤圆" + i));
		}
		login();
		Object first = search("汤圆", 2).get(0);
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		list.expandGroup(0);
		// Flat positions with group 0 expanded: the header is at 0, its first ten rows are at 1 to
		// 10, and 更多 is at 11.
		list.performItemClick(null, 11, 0); // the 更多 after the first 10
		assertTrue(waitFor(() -> ad.getChildrenCount(1) == 12));
		// The paged group is found at index 1 by its key. It is the expanded group, and group 0 is
		// collapsed.
		assertEquals(first, ad.getGroup(1));
		assertTrue(list.isGroupExpanded(1));
		assertFalse(list.isGroupExpanded(0));
	}

	@Test
	public void softwareFoundAndShown() throws Exception {
		login();
		assertEquals(List.of("tbwisdom"), search("儿歌", 1));
		Intent detail = open(0);
		assertEquals(SearchSoftwareDetailActivity.class.getName(), detail.getComponent().getClassName());
		SearchSoftwareDetailActivity d = start(SearchSoftwareDetailActivity.class, detail);
		TextView title = d.findViewById(R.id.tv_softwaredetails_title);
		assertTrue(waitFor(() -> "儿歌精选".equals(title.getText().toString())));
	}

	/** Download tapped before the software's detail came says that it has no address. */
	@Test
	public void downloadBeforeTheDetailSaysNoUrl() throws Exception {
		login();
		// An empty intent carries no software id, so no detail loads. The download button then
		// shows software_not_get_url.
		SearchSoftwareDetailActivity d = start(SearchSoftwareDetailActivity.class, new Intent());
		d.findViewById(R.id.bt_softwaredetails_down).performClick();
		assertEquals(d.getString(R.string.software_not_get_url), alertText());
	}
}
