/*
 * Consumes the first back-key press, ignoring auto-repeats, and shows the Util exit prompt; every
 * other key goes to default handling.
 */
package com.framework.base;

import android.view.KeyEvent;

import com.framework.utils.Util;

public class BaseTabActivity extends BaseActivity {

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Util.exitPrompt(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
