/*
 * Shows the About screen. It hides the title bar's right button and refresh icon, sets the title,
 * and fills the body from string resources with the app's version name inserted. A button opens
 * the policy screen.
 */
package com.talrotec.tikids.bbt.myspace.act;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.setting.act.PolicyActivity;
import com.talrotec.tikids.unicom.R;

public class AboutAct extends AppAbstractActivity{


	private TextView about_content_textview;
	private Button btn_policy;

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.about);
		about_content_textview = (TextView) findViewById(R.id.about_content_textview);

		btn_policy = (Button) findViewById(R.id.btn_policy);
		btn_policy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutAct.this, PolicyActivity.class);
				startActivity(intent);
				// This screen is closed after the policy screen starts, so going back from the
				// policy screen does not return here.
				finish();
			}
		});
		
		Button denglu = (Button) findViewById(R.id.title_btn_right);
		denglu.setVisibility(View.GONE);
		TextView view =(TextView) findViewById(R.id.textView111);
		String str = getResources().getString(R.string.about_title);
		findViewById(R.id.refresh_image).setVisibility(View.GONE);
		TextView titlename = (TextView) findViewById(R.id.title_name);
		titlename.setText(getResources().getString(R.string.guanyu));
		// The paragraphs are joined with tab indents and blank lines, and about_content2 is a
		// format string that receives the result of getVersion as its argument.
		about_content_textview.setText("\t\t"+getResources().getString(R.string.about_content)+"\n\t\t"+getResources().getString(R.string.about_content1)+"\n\n\t\t"+
		                      getResources().getString(R.string.about_content2, getVersion())+"\n\t\t"+  getResources().getString(R.string.about_foot1));
		
	}

	@Override
	public void refreshUI() {

	}

	@Override
	public void refreshUI(Object data) {

	}

	@Override
	public void loadData(Intent intent) {

	}

	@Override
	public void fillData() {

	}
	/**
	 * Reads the version name of this app's own package. If the package lookup fails, it returns
	 * the literal text "versionName" in place of a real version.
	 */
	private String getVersion() {
		String versionName = "versionName";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
