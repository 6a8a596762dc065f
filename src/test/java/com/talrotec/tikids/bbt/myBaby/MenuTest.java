/*
 * Covers the menu screens. One test goes from the week list to a day's meals and then to a dish
 * picture pager. One pages to older weeks and checks that the table's sync stamp stays unchanged.
 * One picks a date and opens a meal picture zoomed. Intents fired by one screen are captured and
 * used to start the next.
 */
package com.talrotec.tikids.bbt.myBaby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.utils.imageZoom.ImageViewZoomActivity;
import com.talrotec.tikids.bbt.myBaby.menu.activity.MenuActivity;
import com.talrotec.tikids.bbt.myBaby.menu.activity.MenuDetailActivity;
import com.talrotec.tikids.bbt.myBaby.menu.activity.MenuHomeActivity;
import com.talrotec.tikids.bbt.myBaby.menu.activity.MenuPicActivity;
import com.talrotec.tikids.bbt.myBaby.menu.bean.MenuListBean;
import com.talrotec.tikids.bbt.utils.pageview.GalleryViewPager;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends AppCase {
	private static ListView child(android.app.Activity a, int container) {
		// Each menu screen adds its list view as the container's first child.
		return (ListView) ((ViewGroup) a.findViewById(container)).getChildAt(0);
	}

	@Test
	public void weekMenuOpensDayMealsAndDishPictures() throws Exception {
		login();
		MenuHomeActivity home = start(MenuHomeActivity.class, null);
		ListView weeks = child(home, R.id.listview_linearlayout);
		assertTrue(waitFor(() -> home.mDataList.size() == 2));
		View week = weeks.getAdapter().getView(1, null, weeks);
		assertEquals("第16周食谱", text(week, R.id.weekly_title));
		ListView days = week.findViewById(R.id.weekly_list);
		// A week lists five days, and position 2 is Wednesday, so the list starts on Monday.
		assertEquals(5, days.getAdapter().getCount());
		assertEquals(home.getString(R.string.week_wednesday), text(days.getAdapter().getView(2, null, days), R.id.weekly_text));
		days.performItemClick(null, 2, 2);
		// The intent the tap fired is reused to start the detail screen with the same extras.
		Intent dayIntent = next(app, MenuDetailActivity.class);

		MenuDetailActivity detail = start(MenuDetailActivity.class, dayIntent);
		ListView meals = child(detail, R.id.new_meun_linearlayout);
		// Five meal rows, with lunch at position 2.
		assertEquals(5, meals.getAdapter().getCount());
		View lunch = meals.getAdapter().getView(2, null, meals);
		assertEquals(detail.getString(R.string.menu_lunch), text(lunch, R.id.new_menu_type_text));
		assertEquals("米饭、青菜、红烧鱼", text(lunch, R.id.new_menu_item_text));
		GridView dishes = lunch.findViewById(R.id.gv_menudetail_list);
		assertEquals(2, dishes.getAdapter().getCount());
		dishes.getAdapter().getView(1, null, dishes).findViewById(R.id.next).performClick();
		Intent picIntent = shadowOf(app).getNextStartedActivity();

		MenuPicActivity pics = start(MenuPicActivity.class, picIntent);
		GalleryViewPager pager = pics.findViewById(R.id.viewer);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem()); // opened at the tapped dish
	}

	@Test
	public void olderWeeksLoadWithoutMovingTheSyncStamp() throws Exception {
		login();
		MenuHomeActivity home = start(MenuHomeActivity.class, null);
		assertTrue(waitFor(() -> home.mDataList.size() == 2));
		String table = new MenuListBean().getTableName();
		// The stamp is read before loading older weeks so it can be compared afterwards.
		String stamp = CacheManager.getInstance().getSyncUpdateTime(CacheManager.getInstance().getReadableDatabase(), table);
		home.loadMoreView.findViewById(R.id.footer_more_textview).performClick();
		assertTrue(waitFor(() -> home.isEnd));
		// Index 2 is the first week past the two first loaded.
		assertEquals("2026-11-30", ((MenuListBean) home.mDataList.get(2)).monday);
		// An unchanged stamp shows that an older page does not count as a newer sync.
		assertEquals(stamp, CacheManager.getInstance().getSyncUpdateTime(CacheManager.getInstance().getReadableDatabase(), table));
	}

	@Test
	public void menuOfAChosenDateShowsItsMeals() throws Exception {
		login();
		MenuActivity a = start(MenuActivity.class, null);
		ListView meals = child(a, R.id.menu_linearlayout);
		a.findViewById(R.id.menu_date_bg_img).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, 11, 16);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// The meals come from the server after the date is confirmed, so the test waits for the
		// three rows.
		assertTrue(waitFor(() -> meals.getAdapter().getCount() == 3));
		assertEquals("16", text(a.getWindow().getDecorView(), R.id.menu_date_day));
		View breakfast = meals.getAdapter().getView(0, null, meals);
		assertEquals("牛奶、鸡蛋", text(breakfast, R.id.menu_item_text));
		breakfast.findViewById(R.id.menu_img0).performClick();
		Intent zoom = next(app, ImageViewZoomActivity.class);
		// The "menu" folder extra tells the zoom viewer which cache folder the picture belongs to.
		assertEquals("menu", zoom.getStringExtra("folder"));
	}
}
