/*
 * Turns an EditText into read-only text that can be selected and copied but not edited. The key
 * listener is removed, cut and paste are stripped from both the context menu and the action-mode
 * menu, and a cut request is handled as copy. The touch, key and menu handlers toggle cursor
 * visibility, and cursorStart records whether a selection anchor has been taken.
 */
package com.talrotec.tikids.bbt.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

@SuppressLint("NewApi")
public class CopyTextView extends EditText {

	public CopyTextView(Context context, AttributeSet attrs) {

		super(context, attrs);

		this.context = context;

		setBackgroundDrawable(null);

		// A null key listener stops typing while still allowing the text to be selected.
		setKeyListener(null);

		// setTextIsSelectable exists only from API level 11.
		if (Build.VERSION.SDK_INT >= 11) {

			setTextIsSelectable(true);

		}

		setCursorVisible(false);

	}

	Context context;

	/**
	 * -1 means no selection start has been recorded yet.
	 */
	int cursorStart = -1;

	@Override
	protected MovementMethod getDefaultMovementMethod() {

		return super.getDefaultMovementMethod();

	}

	@Override
	public boolean onTextContextMenuItem(int id) {

		setCursorVisible(true);

		// Cut is turned into copy, so the text is copied and never removed.
		if (id == android.R.id.cut) {

			id = android.R.id.copy;

		}

		boolean result = false;

		// Switching input method is consumed here and does nothing, returning false.
		if (id == android.R.id.switchInputMethod)// 切换输入法

		{

			setCursorVisible(false);

		}

		else {

			result = super.onTextContextMenuItem(id);

			if (id == android.R.id.copy) {

				setCursorVisible(false);

			}

			// The keyboard is hidden after every handled item, so selecting text does not bring it
			// up.
			hideSystemKeyBoard();

		}

		return result;

	}

	/**
	 * 去掉上下文菜单中的输入法、剪切和粘贴项
	 */

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {

		super.onCreateContextMenu(menu);

		if (isInputMethodTarget()) {

			menu.removeItem(android.R.id.switchInputMethod);

		}

		menu.removeItem(android.R.id.cut);

		menu.removeItem(android.R.id.paste);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean flag = super.onTouchEvent(event);

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			if (hasSelection()) {

				// Successive down events while text is selected alternate: the first shows the
				// cursor and records the start, and the next hides it and resets to -1.
				if (cursorStart == -1) {

					setCursorVisible(true);

					cursorStart = getSelectionStart();

				} else {

					setCursorVisible(false);

					cursorStart = -1;

				}

			}

		}

		return flag;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = super.onKeyDown(keyCode, event);

		if (!hasSelection())// 没选中内容，则让光标隐藏掉

		{

			setCursorVisible(false);

			cursorStart = -1;

		}

		return flag;

	}

	/**
	 * 显示隐藏掉剪切和黏贴
	 */
	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {

		// Wraps the caller's callback, forwarding every event, and removes cut and paste only
		// after the menu has been built.
		ActionMode.Callback myCallback = new ActionMode.Callback() {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {

				boolean onCreateResult = callback.onCreateActionMode(mode, menu);
				menu.removeItem(android.R.id.cut);

				menu.removeItem(android.R.id.paste);

				return onCreateResult;

			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

				return callback.onPrepareActionMode(mode, menu);

			}

			@Override
			public boolean onActionItemClicked(ActionMode mode,
					MenuItem item) {

				return callback.onActionItemClicked(mode, item);

			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {

				callback.onDestroyActionMode(mode);

			}

		};

		return super.startActionMode(myCallback);

	}

	/**
	 * 隐藏虚拟键盘
	 */
	public void hideSystemKeyBoard() {

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm != null) {

			// Hides the keyboard only when this view is the active input target.
			if (imm.isActive(this)) {

				imm.hideSoftInputFromWindow(getWindowToken(), 0);

			}

		}

	}

}
