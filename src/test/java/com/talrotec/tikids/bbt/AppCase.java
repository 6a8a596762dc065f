package com.talrotec.tikids.bbt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.navigation.MainNavigationActivity;
import com.talrotec.tikids.unicom.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.StubServers;

/**
 * Base of the job tests: the stand-in servers run on loopback for the class, the region prefs point the app
 * at them (as on the next start of the process), and login() goes through LoginActivity as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected static StubServers s;
	/** AsyncTasks handed on and not yet run out: between two threads the pool shows a task neither active nor queued. */
	private static final AtomicInteger tasks = new AtomicInteger();
	protected Application app;

	@BeforeClass
	public static void startServers() throws Exception {
		s = StubServers.start();
	}

	@AfterClass
	public static void stopServers() {
		StubServers.stop();
	}

	@Before
	public void pointAppAtServers() throws Exception {
		// A new process: the statics that an earlier test's run left set start over.
		NetTask.sessionMap.clear();
		NetTask.clear();
		CacheManagerApp.ISTEST = false;
		// each test's app adds its session listener; those of the earlier tests' apps go
		Field f = NetTask.class.getDeclaredField("sessionInvalidListener");
		f.setAccessible(true);
		List<?> listeners = (List<?>) f.get(null);
		listeners.subList(0, Math.max(0, listeners.size() - 1)).clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			tasks.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					r.run();
				} finally {
					tasks.decrementAndGet();
				}
			});
		});
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("Lanchur", 0).edit().putInt("flaglau", 1).putString("bbtm", s.bbtmUrl())
				.putString("bbts", s.ibssUrl()).commit();
		app.onCreate();
		// Each test gets a new data folder, but CacheManager keeps the databases of an earlier test open: the user
		// database is reopened, and the global one forgets the sync times that went with the old user database.
		CacheManager.getInstance().clearDB();
		new SyncTimeStampTableBean().deleteAll(CacheManager.getInstance().getGlobalWritableDatabase());
	}

	/** The tasks that a test leaves running would answer into the next one: they finish first. */
	@After
	public void finishTasks() throws Exception {
		waitFor(AppCase::tasksDone);
	}

	/** Whether no AsyncTask runs or waits (by count, then by pool), nor a reply of one waits on the main looper (checked in this order). */
	protected static boolean tasksDone() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return tasks.get() == 0 && pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Runs the main looper, letting background tasks finish, until the condition holds or 10 s pass. */
	protected static boolean waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (done.call())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Starts an activity by its intent, as Android would. */
	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Whether the app has started an activity of this class since the last look. */
	protected boolean started(Class<?> c) {
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()))
				return true;
		return false;
	}

	/** Lays the screen's content out at the display's size (a phone's, by the test's qualifiers) and draws it, as the phone shows it. */
	protected static Bitmap draw(Activity a) {
		DisplayMetrics m = a.getResources().getDisplayMetrics();
		View content = a.findViewById(android.R.id.content);
		content.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
		content.layout(0, 0, m.widthPixels, m.heightPixels);
		Bitmap b = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(b));
		return b;
	}

	/** The text that the view with this id below v shows. */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The message of the latest dialog, or null while none shows one. */
	protected static String alertText() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : d.findViewById(R.id.tv_alertdialog_text);
		return t == null ? null : t.getText().toString();
	}

	/** The stand-in server's last row of the table whose key has this value, or null. */
	protected static JSONObject last(String table, String key, String value) throws Exception {
		JSONArray t = s.data.getJSONArray(table);
		for (int i = t.length() - 1; i >= 0; i--)
			if (t.getJSONObject(i).optString(key).equals(value))
				return t.getJSONObject(i);
		return null;
	}

	/** The device's network: a ConnectivityManager type, or -1 for none; the app is told of the change. */
	protected static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
	}

	/** The intent of the next screen that this one started, which must be of class c. */
	protected static Intent next(ContextWrapper a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Logs in through the login screen and returns the intent of the screen it goes on to. */
	protected Intent login(String user, String password) throws Exception {
		Activity login = start(com.talrotec.tikids.bbt.login.act.LoginActivity.class, null);
		((EditText) login.findViewById(R.id.yonghuming)).setText(user);
		((EditText) login.findViewById(R.id.mima)).setText(password);
		login.findViewById(R.id.loginnew).performClick();
		final Intent[] next = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null && i.getComponent() != null
					&& i.getComponent().getClassName().equals(MainNavigationActivity.class.getName()))
				next[0] = i;
			return next[0] != null;
		});
		// the rest of the login chain (push registration and switch) answers before the test goes on
		waitFor(AppCase::tasksDone);
		return next[0];
	}

	protected Intent login() throws Exception {
		return login("13800000001", "123456");
	}
}
