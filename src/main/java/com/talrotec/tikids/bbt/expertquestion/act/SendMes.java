/*
 * Lets the user write a question with a title, description, category and public/private toggle,
 * then submits it. loadData fills the category spinner from locally stored ParamsBean rows of type
 * "Question". When none are stored, it falls back to getParamsData, which fetches them over the
 * network. fillSpinner turns those rows into labels in spinnerList and preselects the first row's
 * id as the category. onClick copies the form into the shared TiWenModel, checks it, and sends it
 * with TiWenProtocal; response code 1 opens a confirm dialog that broadcasts success and finishes
 * with RESULT_OK. The rows in list and the labels in spinnerList must stay in the same order,
 * because a spinner position is mapped straight back to a row.
 */
package com.talrotec.tikids.bbt.expertquestion.act;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.expertquestion.bean.TiWenModel;
import com.talrotec.tikids.bbt.expertquestion.protocal.TiWenProtocal;
import com.talrotec.tikids.bbt.params.ParamsBean;
import com.talrotec.tikids.bbt.params.ParamsProtocal;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendMes extends AppAbstractActivity implements OnClickListener,
		OnItemSelectedListener {
	private TextView title_name;
	private EditText biaoti;
	private EditText miaoshu;
	private Button send;
	private Spinner spinner;
	private ArrayAdapter<String> arrayAdapter;
	private ScrollView scrollView;
	private ToggleButton img;
	/**
	 * Used only as a handle for queryAll; loadData and getParamsData each replace it with a new
	 * instance.
	 */
	ParamsBean pa;
	/**
	 * ParamsBean rows behind the spinner; the row at index i matches label i in spinnerList, which
	 * onItemSelected relies on.
	 */
	private List list = new ArrayList();
	/**
	 * One request model reused for every send; fdType is set by fillSpinner and onItemSelected,
	 * and onClick sets the other fields just before sending.
	 */
	private TiWenModel tiwen = new TiWenModel();
	/**
	 * Sent as fdIsOpen: "1" while the privacy toggle is checked, "0" otherwise, which is also the
	 * starting value.
	 */
	String flag = "0";

	private Handler mHandler = new Handler();

	/**
	 * Caps the network fallback in getParamsData at one extra request when a response still leaves
	 * no rows stored.
	 */
	private boolean paramsRetried = false;

	/**
	 * Binds the views, turns the title bar's right button into the send button, and gives the
	 * spinner an adapter over spinnerList, so labels appended later show up once
	 * notifyDataSetChanged runs.
	 */
	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.tiwen);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.zhuanjia_tiwen));
		biaoti = (EditText) findViewById(R.id.wentiedit);
		miaoshu = (EditText) findViewById(R.id.miaoshu);
		send = (Button) findViewById(R.id.title_btn_right);
		send.setText(getString(R.string.fasong));
		send.setBackgroundColor(Color.TRANSPARENT);
		send.setVisibility(View.VISIBLE);

		spinner = (Spinner) findViewById(R.id.leibiespinner);

		spinner.setPrompt(SendMes.this.getResources().getString(
				R.string.zhuanjia_qingxuanze));
		spinner.setOnItemSelectedListener(this);

		arrayAdapter = new ArrayAdapter<String>(SendMes.this,
				android.R.layout.simple_spinner_item, spinnerList);
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(arrayAdapter);
		spinner.setBackgroundResource(R.drawable.spinner_bg_xml);

		scrollView = (ScrollView) findViewById(R.id.tiwenscoll);
		img = (ToggleButton) findViewById(R.id.yinsi);
		// Tapping the description box posts a scroll to the bottom for 100 ms later instead of
		// scrolling at once, so it runs after the current click has been handled.
		miaoshu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}, 100);
			}
		});
		send.setOnClickListener(this);
		// CompoundButton.setChecked only notifies listeners when the state actually changes, so
		// setting the same value here does not call this listener again.
		img.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				img.setChecked(isChecked);
				img.setBackgroundResource(isChecked ? R.drawable.twxuan
						: R.drawable.twweixuan);
				flag = isChecked ? "1" : "0";

			}
		});

	}

	@Override
	public void fillData() {

	}

	/**
	 * Reads the stored "Question" rows sorted by fdSubTypeId ascending; a non-empty result
	 * replaces list and fills the spinner, and an empty or null result triggers the network fetch.
	 */
	@Override
	public void loadData(Intent intent) {
		pa = new ParamsBean();
		ArrayList spinnerlist = pa.queryAll(
				CacheManager.getInstance().getGlobalReadableDatabase(),
				" fdTypeId = ? ", new String[] { "Question" },
				"fdSubTypeId asc");
		if (spinnerlist != null && spinnerlist.size() != 0) {
			list.clear();
			list.addAll(spinnerlist);
			fillSpinner(list);
		} else {
			getParamsData();
		}
	}

	/**
	 * If both the first request and the retry leave the table empty, nothing more happens: the
	 * spinner stays empty and tiwen.fdType is never set.
	 */
	private void getParamsData() {

		pa = new ParamsBean();
		ParamsProtocal paramsProtocal = new ParamsProtocal();
		// After the response the same local query runs again, so the protocol is expected to have
		// stored the rows. If they are still absent, the request is issued again once.
		NetTask paramTask = new NetTask(paramsProtocal, null) {
			@Override
			protected void onResponse(NetTask task, Object result) {
				ArrayList spinnerlist1 = pa.queryAll(
						CacheManager.getInstance().getGlobalReadableDatabase(),
						" fdTypeId = ? ", new String[] { "Question" },
						"fdSubTypeId asc");
				if (spinnerlist1 != null && spinnerlist1.size() != 0) {
					list.clear();
					list.addAll(spinnerlist1);
					fillSpinner(list);
				} else if (!paramsRetried) {
					paramsRetried = true;
					getParamsData();
				}
			}

		};
		sendTask(paramTask, false);
	}

	/**
	 * Labels shown by the adapter; fillSpinner only appends to this list.
	 */
	private List spinnerList = new ArrayList();

	/**
	 * 加载mSpinner下拉框
	 */
	private void fillSpinner(List list) {
		// Each label comes from CacheManagerApp.getParamValue, called with the row's fdUuId and
		// its fdName. For example, rows A and B give labels [label A, label B] and set fdType to
		// A's fdUuId.
		if (list != null && list.size() > 0) {
			// *** 下拉表赋值 ***
			for (int i = 0; i < list.size(); i++) {
				String fdUuId = ((ParamsBean) list.get(i)).fdUuId;
				spinnerList.add(CacheManagerApp.getInstance().getParamValue(
						fdUuId, ((ParamsBean) list.get(i)).fdName));

			}
			// Presets the category to row 0, which matches the spinner's starting position, so a
			// question has a type even if onItemSelected never fires.
			tiwen.fdType = ((ParamsBean) list.get(0)).fdUuId;

			refreshUI();
		}
	}

	@Override
	public void refreshUI() {
		arrayAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshUI(Object data) {

	}

	/**
	 * Only the send button uses this listener, so every call here is a submit. The form is copied
	 * into tiwen before it is checked. The user id comes from the cached user bean cast to
	 * MyInfoBean, and vip is copied from the launching intent's "vip" extra, which is null if the
	 * extra is absent.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = getIntent();
		tiwen.fdUuId = "11";
		tiwen.fdUserId = ((MyInfoBean) CacheManager.getInstance()
				.getUserBean()).uuid;
		tiwen.fdUserPic = "12";
		tiwen.fdTitle = biaoti.getText().toString();
		tiwen.fdCreator = CacheManagerApp.USER_NAME;
		tiwen.fdQContent = miaoshu.getText().toString();
		tiwen.vip = intent.getStringExtra("vip");
		// Formats the current local time as year-month-day plus 24-hour hour:minute, so seconds
		// are dropped.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date newDate = new Date(System.currentTimeMillis());
		String parse = sd.format(newDate);
		tiwen.fdCreateTime = parse;
		tiwen.fdIsOpen = flag;
		// Title and description must both pass StringUtils.isNotBlank; otherwise the else branch
		// shows one toast, for the title first if both are blank.
		if (StringUtils.isNotBlank(tiwen.fdTitle)
				&& StringUtils.isNotBlank(tiwen.fdQContent)) {
			// The no-network toast appears only when both checks fail; if either one reports a
			// connection, the question is sent.
			if (!Utils.isHasNetworkInfo(SendMes.this)
					&& Utils.checkWifi(SendMes.this) == false) {
				Toast.makeText(SendMes.this,
						SendMes.this.getResources().getString(R.string.refresh_no_net_alert),
						Toast.LENGTH_SHORT).show();
			} else {
				TiWenProtocal tiwenpro = new TiWenProtocal();
				// The request sends tiwen as its model. onResponse does nothing; the result is
				// handled in onResopnseFinished after the superclass call, and any respCode other
				// than 1 shows nothing here.
				NetTask paramTask = new NetTask(tiwenpro, tiwen) {

					@Override
					protected void onResponse(NetTask task, Object data) {

					}

					@Override
					protected void onResopnseFinished(int respCode,
							Object packObj) {
						super.onResopnseFinished(respCode, packObj);
						if (respCode == 1) {
							// show() is called before window1.setContentView because AlertDialog
							// installs its own layout when first shown, which would replace the
							// custom view. The dialog cannot be cancelled and its cancel button is
							// hidden, so OK is the only way out.
							final AlertDialog dlg1 = new AlertDialog.Builder(
									SendMes.this).create();
							dlg1.setCancelable(false);
							dlg1.show();
							Window window1 = dlg1.getWindow();
							View inflate1 = View.inflate(SendMes.this,
									R.layout.custom_dialog, null);
							window1.setContentView(inflate1);
							TextView text1 = (TextView) inflate1
									.findViewById(R.id.tv_alertdialog_text);
							text1.setText(R.string.dia);
							Button queding1 = (Button) inflate1
									.findViewById(R.id.btn_ok);
							queding1.setBackgroundResource(R.drawable.btn_long);
							queding1.setOnClickListener(new OnClickListener() {
								// OK sends the "tiwen" broadcast, the ask-success broadcast and a
								// red-point "asksuccess" command, then returns RESULT_OK through
								// forwardActivity.
								public void onClick(View view) {
									Intent intent = new Intent();
									intent.setAction("tiwen");
									sendBroadcast(intent);
									dlg1.dismiss();

									Intent intentBroadCast = new Intent(
											"com.talrotec.tikids.on.makeasksuccess.action");
									intentBroadCast.putExtra(
											"message",
											"com.talrotec.tikids.makeasksuccess.message");
									SendMes.this.sendBroadcast(intentBroadCast);
									sendRedPointBroadCast("asksuccess");
									forwardActivity();
								}
							});
							Button quxiao1 = (Button) inflate1
									.findViewById(R.id.btn_cancel);
							quxiao1.setVisibility(View.GONE);
						}
					}
				};
				sendTask(paramTask, false);
			}
		} else {
			if (StringUtils.isBlank(tiwen.fdTitle)) {
				Toast.makeText(SendMes.this,
						SendMes.this.getResources().getString(R.string.biaoti),
						Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isBlank(tiwen.fdQContent)) {
				Toast.makeText(SendMes.this,
						SendMes.this.getResources().getString(R.string.xiangxineirong),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Broadcasts the red-point action with the command stored under the "message" extra.
	 */
	public void sendRedPointBroadCast(String command) {
		Intent intent = new Intent("com.talrotec.tikids.redpoint.action");
		intent.putExtra("message", command);
		sendBroadcast(intent);
	}

	/**
	 * Does not start Expertmain; the intent aimed at it is only handed back as result data with
	 * RESULT_OK before this activity finishes.
	 */
	public void forwardActivity() {

		Intent intent = new Intent(this, Expertmain.class);
		setResult(RESULT_OK, intent);
		finish();

	}

	/**
	 * Uses position as an index into list, which is correct only while the labels in spinnerList
	 * were appended in the same order as the rows in list.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		ParamsBean san = (ParamsBean) list.get(position);
		tiwen.fdType = san.fdUuId;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Back also reports RESULT_OK through forwardActivity before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		forwardActivity();
		super.onBackPressed();
	}

}
