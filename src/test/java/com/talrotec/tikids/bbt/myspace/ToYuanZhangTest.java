/*
 * Robolectric tests of the ToYuanZhang chat with the principal, whose id is
 * CacheManagerApp.PRESIDENT_ID: an anonymous letter is sent and stored, and a push refreshes the
 * list. Server lookups reuse ToBanZhuRenTest.sent, local ones match on exact content, and the
 * record each push test adds to s.data is removed in a finally block.
 */
package com.talrotec.tikids.bbt.myspace;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.myspace.act.ToBanZhuRen;
import com.talrotec.tikids.bbt.myspace.act.ToYuanZhang;
import com.talrotec.tikids.bbt.myspace.bean.PersonalDetailModel;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

public class ToYuanZhangTest extends AppCase {

	/**
	 * Waits for count above zero, which given the subtraction in count means at least two adapter
	 * rows.
	 */
	ToYuanZhang open() throws Exception {
		assertNotNull(login());
		ToYuanZhang chat = start(ToYuanZhang.class, new Intent(app, ToYuanZhang.class));
		assertTrue(waitFor(() -> count(chat) > 0));
		return chat;
	}

	/**
	 * One is subtracted from the adapter count, so the list holds one row that is not a letter.
	 */
	static int count(ToYuanZhang chat) {
		return ((ListView) chat.findViewById(R.id.listViewtoyuzhang)).getAdapter().getCount() - 1;
	}

	/**
	 * Exact content match within types equal to PRESIDENT_ID; query returns whether any row was
	 * found.
	 */
	static boolean stored(String content) {
		return new PersonalDetailModel().query(CacheManager.getInstance().getWritableDatabase(), "types = ? and content = ?",
				new String[] { CacheManagerApp.PRESIDENT_ID, content });
	}

	@Test
	public void anonymousLetterGoesToThePrincipal() throws Exception {
		ToYuanZhang chat = open();
		((ToggleButton) chat.findViewById(R.id.nimingfou111)).setChecked(true);
		((EditText) chat.findViewById(R.id.fasongcotent)).setText("建议增加户外活动");
		// Checking the toggle before sending marks the letter anonymous, which shows on the server
		// as isAnonymity 0, while the pushed letter below uses 1.
		chat.findViewById(R.id.yuzhangfasong).performClick();
		assertTrue(waitFor(() -> ToBanZhuRenTest.sent(CacheManagerApp.PRESIDENT_ID, "建议增加户外活动") != null));
		assertEquals(0, ToBanZhuRenTest.sent(CacheManagerApp.PRESIDENT_ID, "建议增加户外活动").getInt("isAnonymity"));
		assertTrue(waitFor(() -> stored("建议增加户外活动")));
	}

	@Test
	public void aPushRefreshesThePrincipalChat() throws Exception {
		ToYuanZhang chat = open();
		JSONArray table = s.data.getJSONArray("letters");
		table.put(new JSONObject().put("groupId", CacheManagerApp.PRESIDENT_ID).put("nickname", "刘园长").put("fdUuId", "push2").put("imagePath", "")
				.put("createDate", "2026-12-31 09:00:00").put("type", "0").put("senderId", CacheManagerApp.PRESIDENT_ID)
				.put("receiverId", CacheManagerApp.UUID).put("content", "园长回复了").put("letterType", 0).put("state", 0).put("isAnonymity", 1)
				.put("isShowTime", 1).put("_owner", CacheManagerApp.UUID).put("_v", Long.MAX_VALUE));
		try {
			int before = count(chat);
			ToBanZhuRen.isTeacherForeground = false; // a teacher chat an earlier test left open is not shown
			// Only a message of type 1 is broadcast; both the list count and local storage are
			// polled, as the letter has to come from the server table.
			app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "{\"type\":1}"));
			assertTrue(waitFor(() -> count(chat) > before && stored("园长回复了")));
		} finally {
			// Removes the appended record even when the wait fails, so later tests see the table
			// unchanged.
			table.remove(table.length() - 1);
		}
	}
}
