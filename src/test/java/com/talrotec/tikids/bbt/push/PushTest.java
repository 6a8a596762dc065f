/*
 * Drives the app's two push paths: the pull service started at login, whose alarms and
 * notification are checked, and JPush broadcasts, whose opened, received and custom-message
 * actions are checked for the screen or broadcast they lead to. The helpers read queues of the
 * shadow application (started services, started activities, sent broadcasts). Reading an item
 * removes it from its queue, so each assertion sees the next item queued after the step before it.
 */
package com.talrotec.tikids.bbt.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.TabHostShadow;
import com.talrotec.tikids.bbt.activityutils.NullActivity;
import com.talrotec.tikids.bbt.myspace.act.ToBanZhuRen;
import com.talrotec.tikids.bbt.myspace.act.ToYuanZhang;
import com.talrotec.tikids.bbt.navigation.MainNavigationActivity;
import com.talrotec.tikids.bbt.pullMessage.PullMessageReceiver;
import com.talrotec.tikids.bbt.utils.service.PullMessageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import cn.jpush.android.api.JPushInterface;

public class PushTest extends AppCase {
	/** Login starts the pull service; it sets its daily alarms, pulls once and posts a notification that opens the named tab. */
	@Test
	@Config(shadows = TabHostShadow.class)
	public void pullMessagesBecomeANotificationOpeningTheirTab() throws Exception {
		login();
		// Login can start more than one service, so nextService skips any others until the pull
		// service's start intent appears.
		Intent start = nextService(PullMessageService.class);
		assertEquals(PullMessageService.ACTION_START, start.getAction());
		// Runs onStartCommand with flags 0 and start id 1, as the system would for the service's
		// first start.
		Robolectric.buildService(PullMessageService.class, start).create().startCommand(0, 1);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The count is the exact number of alarms the start action schedules, so any change to
		// that schedule changes this number.
		assertEquals(23, shadowOf(alarms).getScheduledAlarms().size());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// waitFor polls until exactly one notification has been posted.
		assertTrue(waitFor(() -> shadowOf(nm).size() == 1));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's PendingIntent keeps the intent it will fire. Starting
		// MainNavigationActivity with that intent must select the tab tagged MyBaby.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainNavigationActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("MyBaby", start(MainNavigationActivity.class, open).getTabHost().getCurrentTabTag());

		// an alarm starts the service again; messages already pulled are not sent twice
		Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(PullMessageReceiver.class.getName(), alarm.getComponent().getClassName());
		// Calling onReceive directly runs the receiver as the alarm would. Its service start is
		// read back on the next lines.
		new PullMessageReceiver().onReceive(app, alarm);
		// Clearing the first pull's notification means any notification seen afterwards can only
		// come from the second pull.
		nm.cancelAll();
		// Start id 2 marks this as a second start of the same service.
		Robolectric.buildService(PullMessageService.class, nextService(PullMessageService.class)).create().startCommand(0, 2);
		// assertFalse on waitFor checks that no notification appears during the whole wait.
		assertFalse(waitFor(() -> shadowOf(nm).size() > 0));
	}

	/**
	 * Intents for other services are discarded as they are read. The result is null once the queue
	 * runs out.
	 */
	private Intent nextService(Class<?> c) {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(c.getName()))
				return i;
		return null;
	}

	/**
	 * Builds the broadcast with the app's package as its category and the JSON extras. The message
	 * extra is added only when message is non-null, so notification actions carry extras alone.
	 * Idling the main looper runs the receivers before push returns.
	 */
	private void push(String action, String extras, String message) {
		Intent i = new Intent(action).addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extras);
		app.sendBroadcast(message == null ? i : i.putExtra(JPushInterface.EXTRA_MESSAGE, message));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private String nextStarted() {
		Intent i = shadowOf(app).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void jpushNotificationsAndMessagesAreRouted() throws Exception {
		// opened when the process has no user (it was restarted): auto-login first, then the screen named
		login();
		// Clearing the cached user after login leaves the process in the state it has after a
		// restart, with no user in memory.
		CacheManager.getInstance().setUser(null);
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"countType\":\"8\"}", null);
		// With no user, opening the notification first routes through NullActivity. Starting it
		// runs the auto-login, which then opens ToBanZhuRen for countType 8.
		Intent relogin = next(app, NullActivity.class);
		start(NullActivity.class, relogin);
		assertTrue(waitFor(() -> started(ToBanZhuRen.class)));
		waitFor(AppCase::tasksDone); // the auto-login's own alerts (update check) come before the pushes below

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"countType\":\"7\"}", null);
		// countType 7 opens ToYuanZhang.
		assertEquals(ToYuanZhang.class.getName(), nextStarted());
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"countType\":\"6\"}", null);
		// countType 6 opens the navigation screen on its Software tab and flags the start as
		// coming from JPush.
		Intent nav = shadowOf(app).getNextStartedActivity();
		assertEquals("Software", nav.getStringExtra("current_tag"));
		assertTrue(nav.getBooleanExtra("isJPush", false));

		// A received notification, as opposed to an opened one, starts no screen. Instead it
		// broadcasts visible_alert with module moment.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"countType\":\"6\"}", null);
		assertEquals("moment", last("visible_alert").getStringExtra("module"));
		// The static flag is shared by every test in the process, so it is set only around this
		// push. With it on, a type 1 message is rebroadcast as the class screen's
		// MESSAGE_RECEIVED_ACTION.
		ToBanZhuRen.isTeacherForeground = true;
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "", "{\"type\":1}");
		ToBanZhuRen.isTeacherForeground = false;
		assertNotNull(last("com.talrotec.tikids.bbt.myspace.act.toban.MESSAGE_RECEIVED_ACTION"));
	}

	/**
	 * Scans every broadcast sent so far and keeps the latest one with the given action. Returns
	 * null if none matches.
	 */
	private Intent last(String action) {
		Intent found = null;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()))
				found = i;
		return found;
	}
}
