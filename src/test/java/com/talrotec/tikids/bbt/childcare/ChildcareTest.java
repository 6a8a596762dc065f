/*
 * Tests the childcare screens. The first test checks that a destroyed ChildcareActivity leaves
 * none of its inner receivers registered. The second walks the article flow: the splash loads
 * parameters and articles, and the childcare tab host lists the article kinds. A Nutrition list
 * under that tab host then refreshes and pages, a row opens NutritionDetail, and the left title
 * button opens search.
 */
package com.talrotec.tikids.bbt.childcare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.MainActivity;
import com.talrotec.tikids.bbt.childcare.act.ChildcareActivity;
import com.talrotec.tikids.bbt.childcare.act.Nutrition;
import com.talrotec.tikids.bbt.childcare.act.NutritionDetail;
import com.talrotec.tikids.bbt.childcare.bean.YuErModel;
import com.talrotec.tikids.bbt.params.ParamsBean;
import com.talrotec.tikids.bbt.search.activity.SearchExpandableListActivity;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChildcareTest extends AppCase {

	static int rows(ListView list) {
		// For example, an adapter count of 5 means 3 articles.
		return list.getAdapter().getCount() - 2; // less the pull header and the "more" footer
	}

	@Test
	public void aClosedScreenLetsGoOfItsReceiver() throws Exception {
		Robolectric.buildActivity(ChildcareActivity.class, new Intent(app, ChildcareActivity.class)).setup().pause().stop().destroy();
		// Receivers are matched by the enclosing class of their type, so any inner or anonymous
		// receiver declared in ChildcareActivity counts.
		assertFalse(shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(r -> r.broadcastReceiver.getClass().getEnclosingClass() == ChildcareActivity.class));
	}

	@Test
	public void articleTabsRefreshMoreDetailAndSearch() throws Exception {
		start(MainActivity.class, new Intent(app, MainActivity.class));
		// Waits for exactly two Information parameter rows and at least one article in the global
		// database, because the childcare screen builds its kinds and list from them.
		assertTrue(waitFor(() -> new ParamsBean().queryAll(CacheManager.getInstance().getGlobalReadableDatabase(), "fdTypeId = ?",
				new String[] { "Information" }, null).size() == 2
				&& new YuErModel().queryAll(CacheManager.getInstance().getGlobalReadableDatabase()).size() > 0));
		ChildcareActivity childcare = start(ChildcareActivity.class, new Intent(app, ChildcareActivity.class));
		RadioGroup kinds = (RadioGroup) childcare.findViewById(R.id.raodio5);
		assertEquals("育儿知识", ((TextView) kinds.getChildAt(0)).getText().toString());
		assertEquals("营养食谱", ((TextView) kinds.getChildAt(1)).getText().toString());
		// The tab tagged "i1" carries its own tag as fdTypeId, the article kind the list below is
		// built for.
		Intent tab = shadowOf(shadowOf(childcare.getTabHost()).getSpecByTag("i1")).getContentAsIntent();
		assertEquals("i1", tab.getStringExtra("fdTypeId"));

		ActivityController<Nutrition> c = Robolectric.buildActivity(Nutrition.class, tab);
		// The parent is set before setup so the list activity already has the tab host activity as
		// its parent when it is created.
		shadowOf(c.get()).setParent(childcare);
		Nutrition articles = c.setup().get();
		ListView list = (ListView) articles.findViewById(R.id.nutritionlistView);
		assertEquals(3, rows(list)); // the newest articles fetched at start, of this kind
		articles.findViewById(R.id.pull_to_refresh_header).performClick();
		// The pull header click refreshes the list, taking it from 3 to 5 articles.
		assertTrue(waitFor(() -> rows(list) == 5));
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// Clicking the footer at the last position loads one more article, taking the list from 5
		// to 6.
		list.performItemClick(more, list.getAdapter().getCount() - 1, 0);
		assertTrue(waitFor(() -> rows(list) == 6));
		// Position 0 is the pull header, so position 6 holds the sixth article.
		assertEquals("预防感冒小妙招", ((TextView) list.getAdapter().getView(6, null, list).findViewById(R.id.title)).getText().toString());

		// Position 1 is the first article; the intent it starts carries that article as the
		// serializable "data" extra.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent detail = shadowOf(articles).getNextStartedActivity();
		assertEquals("如何培养孩子的阅读习惯", ((YuErModel) detail.getSerializableExtra("data")).fdTitle);
		WebView page = (WebView) start(NutritionDetail.class, detail).findViewById(R.id.WebView01);
		// The detail page puts the article into the WebView with loadDataWithBaseURL, so the check
		// is on that data, not on a loaded URL.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("如何培养孩子的阅读习惯。"));

		childcare.findViewById(R.id.title_btn_left).performClick();
		next(childcare, SearchExpandableListActivity.class);
	}
}
