/*
 * Activity that shows only the null_view layout and starts the automatic login from LoginActivity
 * as soon as its UI is set up; its data and refresh hooks do nothing.
 */
package com.talrotec.tikids.bbt.activityutils;

import android.content.Intent;
import android.os.Bundle;

import com.framework.activity.AbstractActivity;
import com.talrotec.tikids.bbt.login.act.LoginActivity;
import com.talrotec.tikids.unicom.R;

/**
 * @Description: 空activity，显示空页面并自动登录
 * 
 */
public class NullActivity extends AbstractActivity {

	@Override
	public void loadData(Intent intent) {

	}

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.null_view);
		
		LoginActivity.autoLoginProtocal(false, this, true);
	}

	@Override
	public void fillData() {

	}

	@Override
	public void refreshUI(Object object) {

	}

	@Override
	public void refreshUI() {

	}

}
