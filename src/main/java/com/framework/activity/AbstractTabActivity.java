package com.framework.activity;

import android.app.Dialog;
import android.app.TabActivity;
import android.widget.Toast;

import com.framework.base.BaseActivity;
import com.framework.network.NetTask;

import java.util.HashMap;
import java.util.Map;

/**
 * TabActivity with the same task handling as BaseActivity.
 */
public class AbstractTabActivity extends TabActivity implements IBaseActivity {

	private final Map<NetTask, Dialog> progressDialogs = new HashMap<NetTask, Dialog>();

	@Override
	public void sendTask(NetTask task) {
		sendTask(task, false);
	}

	@Override
	public void sendTask(NetTask task, boolean showDialog) {
		BaseActivity.sendTask(this, progressDialogs, task, showDialog);
	}

	@Override
	public void hideProcess(NetTask task) {
		BaseActivity.hideProcess(this, progressDialogs, task);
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
}
