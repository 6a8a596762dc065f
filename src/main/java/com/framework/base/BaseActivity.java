package com.framework.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.framework.R;
import com.framework.activity.IBaseActivity;
import com.framework.dialog.CustProgressDialog;
import com.framework.network.NetTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity that sends NetTasks, with an optional waiting dialog per task.
 */
public class BaseActivity extends Activity implements IBaseActivity {

	private final Map<NetTask, Dialog> progressDialogs = new HashMap<NetTask, Dialog>();

	@Override
	public void sendTask(NetTask task) {
		sendTask(task, false);
	}

	@Override
	public void sendTask(NetTask task, boolean showDialog) {
		sendTask(this, progressDialogs, task, showDialog);
	}

	@Override
	public void hideProcess(NetTask task) {
		hideProcess(this, progressDialogs, task);
	}

	/**
	 * Sends the task for the host. With showDialog set, a waiting dialog, kept in dialogs, stays up
	 * until the task ends; cancelling it (back key) cancels the task.
	 */
	public static <T extends Activity & IBaseActivity> void sendTask(T host, Map<NetTask, Dialog> dialogs,
			final NetTask task, boolean showDialog) {
		task.setContext(host);
		if (showDialog) {
			CustProgressDialog dlg = new CustProgressDialog(host);
			dlg.setMessage(host.getString(R.string.kbmc_utils_progressdialog_message));
			dlg.setCancelable(true);
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					task.cancelTask();
				}
			});
			dlg.show();
			dialogs.put(task, dlg);
		}
		task.send();
	}

	/**
	 * May be called from the task's worker thread; the dialog is closed on the UI thread.
	 */
	public static void hideProcess(Activity host, final Map<NetTask, Dialog> dialogs, final NetTask task) {
		host.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dlg = dialogs.remove(task);
				if (dlg != null && dlg.isShowing())
					dlg.dismiss();
			}
		});
	}

	@Override
	public void handleResopnseCodeErr(int requestCode, String errorMsg) {
	}

	@Override
	public void handleResopnseFinished(int requestCode, Object obj) {
	}

	public void showToast(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}

	/**
	 * May be called from any thread; the dialog is shown on the UI thread.
	 */
	public void showAlert(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.kbmc_alert_title).setMessage(msg)
						.setPositiveButton(R.string.kbmc_alert_confirm, null).show();
			}
		});
	}
}
