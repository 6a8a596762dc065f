/*
 * Draws one page-indicator dot per screen, highlights the current one, and rebuilds the whole row
 * on every screen change.
 */
package com.talrotec.tikids.bbt.utils.pagecontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

public class PageControlView extends LinearLayout implements OnScreenChangeListener {
	private int currentIndext = 0;
	private Context context;

	public PageControlView(Context context) {
		super(context);
		this.context = context;
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public int getCurrentIndext() {
		return currentIndext;
	}

	@Override
	public void onScreenChange(int currentIndex, int totalScreen) {
		// The old dots are dropped first so the count can change between calls; a total of 0
		// leaves the row empty.
		this.removeAllViews();
		currentIndext = currentIndex;
		int width = Utils.dip2px(context, 10.0F);
		for (int i = 0; i < totalScreen; i++) {
			ImageView iv = new ImageView(context);
			LayoutParams ls = new LayoutParams(new ViewGroup.MarginLayoutParams(width, width));

			// These margins are raw pixels, unlike the 10dp size converted above.
			ls.leftMargin = 5;
			ls.rightMargin = 5;

			iv.setLayoutParams(ls);
			// For example, index 2 of 4 gives off, off, on, off; an index outside 0..total-1
			// lights no dot.
			if (i == currentIndex) {
				iv.setImageResource(R.drawable.page_on);
			} else {
				iv.setImageResource(R.drawable.page_off);
			}
			this.addView(iv);
		}
	}

}
