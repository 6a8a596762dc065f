/*
 * Tests the expert question module against the replies that login and the later requests return.
 * tap and shows find a list row by its visible text and click it; the tests call them inside
 * waitFor because rows arrive asynchronously. The tests cover the VIP home with its three tabs and
 * the home without VIP, where a trial account cannot ask. They also cover replying to and deleting
 * a reply on a question, asking a question, the experts list and detail, the two web pages, and
 * the user's own questions and answers. The account's vipPower flag and the "istest" preference
 * are changed only inside a test and set back there.
 */
package com.talrotec.tikids.bbt.expertquestion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.TabHostShadow;
import com.talrotec.tikids.bbt.expertquestion.act.Authorityquestion;
import com.talrotec.tikids.bbt.expertquestion.act.ExperTuan;
import com.talrotec.tikids.bbt.expertquestion.act.Expertmain;
import com.talrotec.tikids.bbt.expertquestion.act.Experts;
import com.talrotec.tikids.bbt.expertquestion.act.ExpertsDetail;
import com.talrotec.tikids.bbt.expertquestion.act.MyAnswerDetail;
import com.talrotec.tikids.bbt.expertquestion.act.MyQuestionDetail;
import com.talrotec.tikids.bbt.expertquestion.act.Myquestion;
import com.talrotec.tikids.bbt.expertquestion.act.QuestionDetail;
import com.talrotec.tikids.bbt.expertquestion.act.SendMes;
import com.talrotec.tikids.bbt.expertquestion.act.ZhiBoJian;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = TabHostShadow.class)
public class ExpertTest extends AppCase {

	/** The first row of the list whose text shows the given words, clicked as a user taps it; false when none. */
	static boolean tap(ListView list, String words) {
		// Every row is built fresh with getView(i, null, list), so rows off screen are checked
		// too. The click passes the adapter's item id, and the result is performItemClick's, which
		// is true only when an item click listener ran.
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			if (shows(row, words))
				return list.performItemClick(row, i, a.getItemId(i));
		}
		return false;
	}

	/**
	 * Depth-first search of the view tree: a TextView matches when its text contains the words,
	 * and a ViewGroup matches when any descendant does.
	 */
	static boolean shows(View v, String words) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(words))
			return true;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (shows(((android.view.ViewGroup) v).getChildAt(i), words))
					return true;
		return false;
	}

	@Test
	public void vipHomeAddsItsTabsOnceAndTheQuestionListOpensADetail() throws Exception {
		// vipPower is 1 only for this login so the VIP home is built; finally sets it back to 0
		// even if login fails, so later tests see the account without VIP.
		s.account("13800000001").put("vipPower", "1");
		try {
			assertNotNull(login());
		} finally {
			s.account("13800000001").put("vipPower", "0");
		}
		// The pause, stop, restart, start and resume cycle runs onStart a second time, and the tab
		// count below proves the tabs were not added again.
		Expertmain home = Robolectric.buildActivity(Expertmain.class, new Intent(app, Expertmain.class)).setup().pause().stop().restart()
				.start().resume().get();
		assertEquals(View.GONE, home.findViewById(R.id.expert_no_service_layout).getVisibility());
		assertEquals(3, home.getTabHost().getTabWidget().getTabCount()); // added once, not again on the second start
		Class<?>[] tabs = { Authorityquestion.class, Myquestion.class, ZhiBoJian.class };
		for (int i = 0; i < tabs.length; i++)
			assertEquals(tabs[i].getName(), shadowOf(shadowOf(home.getTabHost()).getSpecByTag("tab" + (i + 1))).getContentAsIntent().getComponent().getClassName());
		Authorityquestion all = start(Authorityquestion.class, shadowOf(shadowOf(home.getTabHost()).getSpecByTag("tab1")).getContentAsIntent());
		// The question list is found as the first child of question_linearlayout.
		ListView list = (ListView) ((android.view.ViewGroup) all.findViewById(R.id.question_linearlayout)).getChildAt(0);
		assertTrue(waitFor(() -> tap(list, "晚上总是哭闹")));
		// The intent that opened QuestionDetail carries the tapped question as its "data" extra,
		// with id qs1.
		assertEquals("qs1", ((com.talrotec.tikids.bbt.expertquestion.bean.AuthorityModel) next(all, QuestionDetail.class)
				.getSerializableExtra("data")).fdId);
	}

	@Test
	public void withoutVipOnlyNoServiceShowsAndTrialAccountsCannotAsk() throws Exception {
		assertNotNull(login());
		Expertmain home = start(Expertmain.class, new Intent(app, Expertmain.class));
		assertEquals(View.GONE, home.findViewById(R.id.tabhost_layout).getVisibility());
		// Without VIP no tab is added and the tab host layout is gone.
		assertEquals(0, home.getTabHost().getTabWidget().getTabCount());
		// With "istest" true the ask button only shows a toast and starts nothing; once it is set
		// back to false, the same click opens Experts.
		app.getSharedPreferences("3iKids", 0).edit().putBoolean("istest", true).commit();
		home.findViewById(R.id.title_count).performClick();
		assertEquals(app.getString(R.string.test_tishi_tiwen), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		app.getSharedPreferences("3iKids", 0).edit().putBoolean("istest", false).commit();
		home.findViewById(R.id.title_count).performClick();
		next(home, Experts.class);
	}

	@Test
	public void questionDetailShowsAnswersTakesAReplyAndDeletesOwnReply() throws Exception {
		assertNotNull(login());
		com.talrotec.tikids.bbt.expertquestion.bean.AuthorityModel q = new com.talrotec.tikids.bbt.expertquestion.bean.AuthorityModel();
		JSONObject seed = last("questions", "fdId", "qs1");
		// The question is copied from the seed by reflection. Each named field must be a public
		// String field of AuthorityModel, or getField or set throws; fdAnswerCount is set by hand
		// to "2".
		q.fdAnswerCount = "2";
		for (String k : new String[] { "fdId", "fdTitle", "fdContent", "fdCreateTime", "fdCreator", "fdType", "fdUserId" })
			q.getClass().getField(k).set(q, seed.getString(k));
		QuestionDetail detail = start(QuestionDetail.class, new Intent(app, QuestionDetail.class).putExtra("data", q));
		ListView answers = (ListView) detail.findViewById(R.id.expert_answer_dajiadehuida_listView);
		assertTrue(waitFor(() -> shows(answers.getAdapter().getView(1, null, answers), "注意睡前环境安静")));
		((android.widget.ToggleButton) detail.findViewById(R.id.nimingfou111)).setChecked(true); // named, not anonymous
		((EditText) detail.findViewById(R.id.replay_cotent)).setText("我也想知道");
		detail.findViewById(R.id.replay_btn).performClick();
		assertTrue(waitFor(() -> last("answers", "fdContent", "我也想知道") != null));
		// With the toggle checked, the reply is stored with fdIsOpen "0".
		assertEquals("0", last("answers", "fdContent", "我也想知道").getString("fdIsOpen"));
		assertTrue(waitFor(() -> tap(answers, "我也想知道")));
		// Tapping one's own reply opens a popup window, and its delete button marks the stored
		// reply with operateCRUD 2.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.my_reply_delete).performClick();
		assertTrue(waitFor(() -> last("answers", "fdContent", "我也想知道").optInt("operateCRUD") == 2));
		// tap returns false once no row shows the text, so this wait ends when the deleted reply
		// has left the list.
		assertTrue(waitFor(() -> !tap(answers, "我也想知道")));
	}

	@Test
	public void askingAnExpertNeedsATitleThenStoresTheQuestion() throws Exception {
		assertNotNull(login());
		SendMes ask = start(SendMes.class, new Intent(app, SendMes.class).putExtra("vip", "1"));
		// The category spinner fills asynchronously, so the form is only filled in once it has
		// entries.
		assertTrue(waitFor(() -> ((android.widget.Spinner) ask.findViewById(R.id.leibiespinner)).getCount() > 0));
		((EditText) ask.findViewById(R.id.miaoshu)).setText("孩子两岁还不会说话怎么办");
		ask.findViewById(R.id.title_btn_right).performClick();
		// With a description but no title, sending only shows the biaoti toast.
		assertEquals(app.getString(R.string.biaoti), ShadowToast.getTextOfLatestToast());
		((EditText) ask.findViewById(R.id.wentiedit)).setText("说话晚");
		ask.findViewById(R.id.title_btn_right).performClick();
		// Once the title is set, sending stores the question and shows a dialog.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		JSONObject asked = last("questions", "fdTitle", "说话晚");
		assertEquals("孩子两岁还不会说话怎么办", asked.getString("fdContent"));
		// The stored question carries CacheManagerApp.UUID as its fdUserId.
		assertEquals(CacheManagerApp.UUID, asked.getString("fdUserId"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// OK on the dialog sets RESULT_OK and finishes the ask screen.
		assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
		assertTrue(ask.isFinishing());
	}

	@Test
	public void expertsListOpensTheExpertDetail() throws Exception {
		assertNotNull(login());
		Experts experts = start(Experts.class, new Intent(app, Experts.class));
		ListView list = (ListView) experts.findViewById(R.id.lv_expert_main);
		assertTrue(waitFor(() -> tap(list, "周老师")));
		// next gives the intent the tapped row started, and that intent is used to open the detail
		// screen.
		ExpertsDetail detail = start(ExpertsDetail.class, next(experts, ExpertsDetail.class));
		assertEquals("周老师", ((TextView) detail.findViewById(R.id.iv_zhuanjia_detail_name)).getText().toString());
		assertEquals("心理", ((TextView) detail.findViewById(R.id.iv_zhuanjia_detail_techang1)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.tv_zhuanjia_jianjie)).getText().toString().contains("从事儿童保健"));
	}

	@Test
	public void expertWebPagesLoadTheirAddresses() throws Exception {
		WebView team = (WebView) start(ExperTuan.class, new Intent(app, ExperTuan.class)).findViewById(R.id.webviewwiewnetuan);
		// Neither page needs a login; each loads its fixed address.
		assertEquals("http://info.example/info/expert/list.html", shadowOf(team).getLastLoadedUrl());
		WebView live = (WebView) start(ZhiBoJian.class, new Intent(app, ZhiBoJian.class)).findViewById(R.id.webviewzhibojian);
		assertEquals("http://info.expert-live.example/info/expert/live.html", shadowOf(live).getLastLoadedUrl());
	}

	@Test
	public void myQuestionsAndMyAnswersOpenTheirDetails() throws Exception {
		assertNotNull(login());
		Myquestion mine = start(Myquestion.class, new Intent(app, Myquestion.class));
		ListView questions = (ListView) mine.findViewById(R.id.expert_answer_myquestion_listView);
		assertTrue(waitFor(() -> tap(questions, "孩子不爱吃蔬菜")));
		MyQuestionDetail q = start(MyQuestionDetail.class, next(mine, MyQuestionDetail.class));
		assertEquals("孩子不爱吃蔬菜？请专家指导。", ((TextView) q.findViewById(R.id.contentdetail)).getText().toString());
		// The answers list sits on the same Myquestion screen, and the wait for more than one row
		// makes position 1 exist before it is clicked.
		ListView answers = (ListView) mine.findViewById(R.id.expert_answer_myanswer_listView);
		assertTrue(waitFor(() -> answers.getAdapter().getCount() > 1));
		// performItemClick returns true only if an item click listener ran for the row.
		assertTrue(answers.performItemClick(answers.getAdapter().getView(1, null, answers), 1, 1));
		start(MyAnswerDetail.class, next(mine, MyAnswerDetail.class));
	}
}
