/*
 * The start: runs the stand-in servers and the app in its host, Robolectric. TIKidsApp starts, the region
 * prefs (Lanchur: flaglau, bbtm, bbts) point at the servers, then the launcher MainActivity runs its timer;
 * each activity the app starts is started in turn. It prints the screen reached (visible texts and
 * controls) and writes it as a PNG (setting start.png, default target/start-screen.png). The timer gets start.millis
 * (default 8000) and each activity started 4 s more.
 *   mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Not one of the suite's tests: surefire's default includes skip this name. ftp.localhost resolves through
 * -Djdk.net.hosts.file=stubs/server/hosts, which the pom's surefire argLine sets.
 */
package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServers s = StubServers.start();
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("Lanchur", 0).edit().putInt("flaglau", 1).putString("bbtm", s.bbtmUrl())
				.putString("bbts", s.ibssUrl()).commit();
		// As on the next start of the process, TIKidsApp reads the region prefs.
		app.onCreate();
		Activity top = Robolectric.buildActivity(Class.forName("com.talrotec.tikids.bbt.MainActivity").asSubclass(Activity.class))
				.setup().get();
		long end = System.currentTimeMillis() + Long.getLong("start.millis", 8000);
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(50);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				ActivityController<? extends Activity> c = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
				top = c.setup().get();
				end = Math.max(end, System.currentTimeMillis() + 4000);
			}
		}
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		View root = top.getWindow().getDecorView();
		System.out.println("Screen reached: " + top.getClass().getName());
		print(root, "  ");
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog shown over it:");
			print(dialog.getWindow().getDecorView(), "  ");
		}
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("start.png", "target/start-screen.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
		StubServers.stop();
	}

	/** Prints each shown text and control, indented by depth. */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = v.getId() > 0 ? idName(v) : "";
		if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText || v.isClickable()))
			System.out.println(indent + v.getClass().getSimpleName() + id + " \"" + ((TextView) v).getText() + "\""
					+ (v instanceof EditText ? " hint \"" + ((EditText) v).getHint() + "\"" : "")
					+ (v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [checked]" : " [unchecked]") : ""));
		else if (v.isClickable() || v instanceof ImageView && !id.isEmpty())
			System.out.println(indent + v.getClass().getSimpleName() + id + (v.isClickable() ? " (clickable)" : ""));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	private static String idName(View v) {
		try {
			return " #" + v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}
}
