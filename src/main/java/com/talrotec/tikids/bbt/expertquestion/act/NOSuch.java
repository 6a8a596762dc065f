/*
 * Screen that only inflates the nosuch layout; it loads no data, and its fill and refresh hooks
 * are empty, so everything shown comes from that layout.
 */
package com.talrotec.tikids.bbt.expertquestion.act;

import android.content.Intent;
import android.os.Bundle;

import com.framework.activity.AbstractActivity;
import com.talrotec.tikids.unicom.R;

/**
 * 专家提问
 *
 */
public class NOSuch extends AbstractActivity {


	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.nosuch);
	}

	@Override
	public void fillData() {
		
	}

	@Override
	public void loadData(Intent intent) {
	}

	@Override
	public void refreshUI() {
	}

	@Override
	public void refreshUI(Object data) {
	}

}
