/*
 * Hosts two tabs, each an embedded activity: School with a "biaoji" extra of 0 and Class with 1. A
 * radio group switches between the tabs and stores the index of the shown tab in flag. The
 * title-bar right button passes that flag to SendTie. The checked radio button's text is drawn
 * white and every other button's text black.
 */
package com.talrotec.tikids.bbt.schoolbbs.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.framework.activity.AbstractTabActivity;
import com.talrotec.tikids.unicom.R;

public class Bbsmain extends AbstractTabActivity implements
		RadioGroup.OnCheckedChangeListener {
	private TabHost tabHost;
	private RadioGroup radioGroup;
	Button tiwen;
	/**
	 * Starts at 0 to match the first tab, which is shown on creation; only onCheckedChanged
	 * changes it afterwards.
	 */
	int flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolbbstmain);
		tiwen = (Button) findViewById(R.id.title_btn_right);
		tiwen.setBackgroundResource(R.drawable.fapinglun);
		tiwen.setText("");
		TextView titlename = (TextView) findViewById(R.id.title_name);
		
		titlename.setText(getResources().getString(R.string.hudongkongjian));
		tabHost = this.getTabHost();
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("textview")
				.setContent(new Intent(this, com.talrotec.tikids.bbt.schoolbbs.act.School.class).putExtra("biaoji", 0)));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("button")
				.setContent(new Intent(this, com.talrotec.tikids.bbt.schoolbbs.act.Class.class).putExtra("biaoji", 1)));
		radioGroup = (RadioGroup) findViewById(R.id.raodio3);
		
		((RadioButton) radioGroup.getChildAt(0)).setTextColor(Color.WHITE);
		// The first button is colored white by hand above because this listener only reacts to
		// check changes made after it is registered.
		radioGroup.setOnCheckedChangeListener(this);
		tiwen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Bbsmain.this, SendTie.class);
			
				intent.putExtra("biaoji", flag);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// All children are reset to black before the checked one is whitened, so exactly one label
		// stays white; every child is cast to RadioButton.
		for (int i = 0; i < group.getChildCount(); i++) {
			((RadioButton) group.getChildAt(i)).setTextColor(Color.BLACK);
		}
		((RadioButton) group.findViewById(checkedId)).setTextColor(Color.WHITE);

		// A checked id other than xiaoyuan or banji changes the colors but leaves the current tab
		// and flag as they were.
		switch (checkedId) {

		case R.id.xiaoyuan:
			tabHost.setCurrentTabByTag("tab1");

			flag=0;
			break;
		case R.id.banji:
			tabHost.setCurrentTabByTag("tab2");
			flag=1;
			break;
		}
	}



}
