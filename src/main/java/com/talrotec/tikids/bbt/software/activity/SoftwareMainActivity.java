/*
 * Builds a tabbed screen of software categories in which each RadioButton in rg_software stands
 * for one category and switches to a tab hosting SoftwareListActivity for it. onCreate sets up the
 * title bar and radio group, then calls load(). load() fills the buttons at once from category
 * rows cached in the local database with status = 0, then sends a network task whose response
 * fills them again. Buttons and tabs are linked by a shared tag, the category fdid, which
 * loadLocaldata sets and onCheckedChanged reads, so a button does nothing until it has been
 * filled.
 */
package com.talrotec.tikids.bbt.software.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.activity.AppAbstractTabActivity;
import com.talrotec.tikids.bbt.software.bean.SoftwareParameterBean;
import com.talrotec.tikids.bbt.software.myMediaLibrary.activity.MediaLibraryListActivity;
import com.talrotec.tikids.bbt.software.protocal.SoftwareParameterProtocal;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.List;

public class SoftwareMainActivity extends AppAbstractTabActivity implements
		RadioGroup.OnCheckedChangeListener {
	private List<SoftwareParameterBean> list = new ArrayList<SoftwareParameterBean>();
	private Button mymedialibrary;
	private Button title_btn_right;
	private TextView titlename;
	ImageView refresh_image;
	private RadioGroup radioGroup;
	private TabHost tabHost;
	private SoftwareParameterBean softwareBean;
	private int tempCheckedId;
	protected static final int ISLOGIN = 12;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity. An
	 * ISLOGIN message runs load() again, and any other message is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case ISLOGIN:
				// 是否登录
				load();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.software);

		titlename = (TextView) findViewById(R.id.title_name);
		refresh_image = (ImageView) findViewById(R.id.refresh_image);
		refresh_image.setVisibility(View.GONE);
		mymedialibrary = (Button) findViewById(R.id.title_btn_left);
		mymedialibrary.setVisibility(View.GONE);
		title_btn_right = (Button) findViewById(R.id.title_btn_right);
		title_btn_right.setBackgroundResource(R.drawable.mymedialibrary);
		title_btn_right.setVisibility(View.VISIBLE);
		titlename.setText(getResources().getString(
				R.string.software_main_educationalsoftware));
		tabHost = getTabHost();
		radioGroup = (RadioGroup) findViewById(R.id.rg_software);
		((RadioButton) radioGroup.getChildAt(0)).setTextColor(Color.WHITE);
		((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
		tempCheckedId = radioGroup.getCheckedRadioButtonId();
		radioGroup.setOnCheckedChangeListener(this);
		title_btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SoftwareMainActivity.this,
						MediaLibraryListActivity.class);
				startActivity(intent);
			}
		});
		load();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every button is reset to black and only the checked one is set to white, so exactly one
		// label is highlighted after any change.
		for (int i = 0; i < group.getChildCount(); i++) {
			((RadioButton) group.getChildAt(i)).setTextColor(Color.BLACK);
		}
		((RadioButton) group.findViewById(checkedId)).setTextColor(Color.WHITE);
		View v = group.findViewById(checkedId);
		// A button with no tag has not been filled by loadLocaldata yet, so selecting it leaves
		// the current tab unchanged.
		if (v != null && v.getTag() != null) {
			String tagID = (String) v.getTag();
			// For this one tag, tempCheckedId is read back from the group instead of taken from
			// checkedId. Both branches switch to the tab whose tag equals the button's tag.
			if (tagID.equals("43490F1D45CE54C9E24B893291157A50")) {
				tempCheckedId = group.getCheckedRadioButtonId();
				tabHost.setCurrentTabByTag((String) v.getTag());
			} else {
				tempCheckedId = checkedId;
				tabHost.setCurrentTabByTag((String) v.getTag());
			}

		}
	}

	/**
	 * Shows the cached categories at once, then reads them again when the network task answers, so
	 * the buttons update without a restart.
	 */
	private void load() {
		loadLocaldata();
		SoftwareParameterProtocal getmore = new SoftwareParameterProtocal();
		NetTask task = new NetTask(getmore, null) {
			@Override
			protected void onResponse(NetTask request, Object data) {
				loadLocaldata();
			}

		};

		sendTask(task, false);
	}

	private void loadLocaldata() {
		softwareBean = new SoftwareParameterBean();
		list.clear();
		// Only rows whose status column is 0 become buttons. A null result leaves the list empty.
		List<SoftwareParameterBean> tList = softwareBean
				.queryAll(CacheManager.getInstance().getReadableDatabase(),
						"status = 0", null);
		if (tList != null) {
			list.addAll(tList);
		}
		int childCount = radioGroup.getChildCount();
		int count = 0;
		if (list == null) {
			count = 0;
		} else {
			count = list.size();
		}
		// With no categories, or more categories than buttons, the method returns and leaves every
		// button as it was. For example, 5 categories and 3 buttons change nothing.
		if (count <= 0 || count > childCount) {
			return;
		} else {
			for (int i = 0; i < count; i++) {
				RadioButton rb = (RadioButton) (radioGroup.getChildAt(i));
				rb.setVisibility(View.VISIBLE);
				// Button i shows category i, labelled with the value CacheManagerApp returns for
				// its fdid and name.
				rb.setText(CacheManagerApp.getInstance().getParamValue(list.get(i).fdid,list.get(i).name));
				// The button tag must equal the tab tag, because onCheckedChanged finds the tab
				// through it. A button that already holds this category has its tab from the first
				// load, so the tab is added once.
				boolean hasTab = list.get(i).fdid.equals(rb.getTag());
				rb.setTag(list.get(i).fdid);
				// 软件分类标识
				String softTypeDid = list.get(i).fdid;
				Intent intent = new Intent(SoftwareMainActivity.this,
						SoftwareListActivity.class);
				// SoftwareListActivity receives the category id as the "fdId" extra.
				intent.putExtra("fdId", softTypeDid);
				// The tab spec tag is the same fdid written to the button, which is how
				// onCheckedChanged finds it.
				if (!hasTab)
					tabHost.addTab(tabHost.newTabSpec(softTypeDid)
						.setIndicator("textview").setContent(intent));
			}
			// Buttons past the category count are hidden. For example, 4 categories and 6 buttons
			// hide buttons 4 and 5.
			for (int i = count; i < childCount; i++) {
				View v = radioGroup.getChildAt(i);
				v.setVisibility(View.GONE);
			}
		}
	}
}
