package com.talrotec.tikids.bbt;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost keeps its tabs in a list and puts no tab views in the TabWidget, so getCurrentTabView()
 * (MainNavigationActivity styles it) is null; this one adds a label view for each tab.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
	@Implementation
	protected void addTab(TabHost.TabSpec spec) {
		TextView label = new TextView(getTabWidget().getContext());
		label.setText(shadowOf(spec).getIndicatorLabel());
		getTabWidget().addView(label);
		super.addTab(spec);
	}

	@Implementation
	protected View getCurrentTabView() {
		return getTabWidget().getChildTabViewAt(getCurrentTab());
	}
}
