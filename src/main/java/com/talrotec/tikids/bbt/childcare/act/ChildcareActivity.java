/*
 * Sets up a tab screen whose tabs are driven by a strip of radio buttons. load reads the parameter
 * rows of type Information from the global database, sorted by sub-type, and creates one Nutrition
 * tab per row, labelling and tagging the matching radio button with that row's id. Checking a
 * button recolours the strip and switches to the tab whose tag equals the button's tag. The title
 * bar's left button opens the search screen. A separate path started by gengxindia shows an update
 * dialog. On confirmation it downloads a file to external storage on a background thread, then
 * asks the system to install it from the main thread.
 */
package com.talrotec.tikids.bbt.childcare.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.activity.AppAbstractTabActivity;
import com.talrotec.tikids.bbt.childcare.bean.YuErModel;
import com.talrotec.tikids.bbt.params.ParamsBean;
import com.talrotec.tikids.bbt.search.activity.SearchExpandableListActivity;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 育儿兴趣之育儿学堂界面
 */

public class ChildcareActivity extends AppAbstractTabActivity implements
		RadioGroup.OnCheckedChangeListener {

	private TabHost tabHost;

	private Button title_btn_left;

	private RadioGroup radioGroup;

	private YuErModel ye;

	/**
	 * Created only when the update dialog is confirmed; downFile and down both use it, so they
	 * depend on that confirm having happened first.
	 */
	public ProgressDialog pBar;

	private AlertDialog dlgback;

	private List list = new ArrayList();

	/**
	 * Created during construction of the activity, so runnables posted from the download thread
	 * run on the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Registered for the AutoLogin action in onCreate and unregistered in onDestroy; its onReceive
	 * does nothing.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
		}

	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.childcare);
		findViewById(R.id.refresh_image).setVisibility(View.GONE);
		title_btn_left = (Button) findViewById(R.id.title_btn_left);
		title_btn_left.setVisibility(View.VISIBLE);
		title_btn_left.setBackgroundResource(R.drawable.sousuo);
		TextView titlename = (TextView) findViewById(R.id.title_name);
		titlename.setText(getResources().getString(R.string.yuer_xuetang));
		// Copies the title bar's layout height into a static field of CacheManagerApp.
		CacheManagerApp.TITLE_BAR_HEIGHT = titlename.getLayoutParams().height;
		tabHost = getTabHost();
		radioGroup = (RadioGroup) findViewById(R.id.raodio5);
		// 默认第一个选中第一个字体颜色为白色
		((RadioButton) radioGroup.getChildAt(0)).setTextColor(Color.WHITE);
		((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
		// The first button is checked before this listener is registered, so that initial check
		// does not call onCheckedChanged.
		radioGroup.setOnCheckedChangeListener(this);// 给每个点击的选项注册事件
		title_btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChildcareActivity.this,
						SearchExpandableListActivity.class);
				startActivity(intent);
			}
		});
		// load runs after radioGroup and tabHost are assigned, because it fills both.
		load();
		IntentFilter filter = new IntentFilter("AutoLogin");
		registerReceiver(receiver, filter);
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// All buttons are painted black first and the checked one white afterwards, so only one
		// shows as selected.
		for (int i = 0; i < group.getChildCount(); i++) {
			((RadioButton) group.getChildAt(i)).setTextColor(Color.BLACK);// 设置未选中颜色
		}

		((RadioButton) group.findViewById(checkedId))
				.setTextColor(Color.WHITE);// 设置选中的颜色

		View v = group.findViewById(checkedId);
		// A button without a tag leaves the current tab unchanged.
		if (v != null && v.getTag() != null) {
			tabHost.setCurrentTabByTag((String) v.getTag()); // 选中后进入相应tab页面
		}

	}

	private void load() {
		ParamsBean para = new ParamsBean();

		list = para.queryAll(CacheManager.getInstance()
				.getGlobalReadableDatabase(), "fdTypeId = ?",
				new String[] { "Information" }, "fdSubTypeId asc");

		int childCount = radioGroup.getChildCount();
		int length = list == null ? 0 : list.size();
		// Tabs are built from the rows only when there are between 1 and childCount of them. For
		// example, 3 rows and 5 buttons give 3 tabs and hide the last 2 buttons. Zero rows, or
		// more rows than buttons, fall through to a single untitled tab.
		if (length > 0 && length <= childCount) {
			for (int i = 0, count = length; i < count; i++) {

				RadioButton childAt = (RadioButton) radioGroup.getChildAt(i);
				CacheManagerApp.getInstance();
				// The label comes from CacheManagerApp.getParamValue, given the row's fdUuId and
				// fdName.
				childAt.setText(CacheManagerApp.getParamValue(
						((ParamsBean) list.get(i)).fdUuId,
						((ParamsBean) list.get(i)).fdName));
				// The button tag equals the tab spec tag, which is how onCheckedChanged maps a
				// button to its tab.
				childAt.setTag(((ParamsBean) list.get(i)).fdUuId);

				Intent intent = new Intent(this, Nutrition.class);
				// Each Nutrition tab receives its row id as the fdTypeId extra.
				intent.putExtra("fdTypeId", ((ParamsBean) list.get(i)).fdUuId);

				tabHost.addTab(tabHost
						.newTabSpec(((ParamsBean) list.get(i)).fdUuId)
						.setIndicator("textview").setContent(intent));
			}
			// 把在布局文件中预留的多余enabled的RadioButton设为不可见
			for (int i = length; i < childCount; i++) { // {从数据实际长度开始}
				radioGroup.getChildAt(i).setVisibility(View.GONE); // 不可见并且不预留空间
			}
		} else {
			((RadioButton) radioGroup.getChildAt(0)).setText("");
			// Fallback: one Nutrition tab with an empty tag and no fdTypeId extra, with the first
			// button's text cleared.
			Intent intent = new Intent(this, Nutrition.class);
			tabHost.addTab(tabHost.newTabSpec("").setIndicator("textview")
					.setContent(intent));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/*
	 * 用来根据URL下载APK
	 */
	void downFile(final String url) {

		// pBar is set in the confirm handler of gengxindia just before this call.
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						// Writes to bbt.apk in the external storage root, the same path that
						// update later opens.
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"bbt.apk");

						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						// Copies in chunks of up to 1024 bytes; count totals the bytes written and
						// is only printed.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}
						System.out.println("count-------------------------:" + count);

					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}

					is.close();
					// down is reached only when the whole copy finished without an exception.
					down();

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();

	}

	/*
	 * 在这里是当下载完APK之后的动作,实现跳转并提示安装
	 */
	void down() {
		// Posted through the handler so that closing the dialog and starting the installer happen
		// on the UI thread, not the download thread.
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	void update() {
		// Opens the downloaded file with the package-archive MIME type so that the system
		// installer handles it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "bbt.apk")),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	public void gengxindia() {
		// The download URL and, below, the message text are read from static fields of
		// CacheManagerApp when the dialog is built.
		final String downLoadPath = CacheManagerApp.DOWNURL;
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		View inflate = View.inflate(this, R.layout.gengxindia, null);
		window.setContentView(inflate);

		/** 显示升级信息 */
		TextView masaage = (TextView) inflate.findViewById(R.id.gengxinmes);
		masaage.setText(CacheManagerApp.REMARK);
		/** 设置确定按钮的方法 */
		Button queding = (Button) inflate.findViewById(R.id.queding1);
		queding.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dlg.dismiss();

				// Each confirm creates a new ProgressDialog that replaces the field, and downFile
				// then shows it.
				pBar = new ProgressDialog(ChildcareActivity.this);
				pBar.setTitle(ChildcareActivity.this.getResources().getString(
						R.string.zhengzaixiazai));
				pBar.setMessage(ChildcareActivity.this.getResources().getString(
						R.string.qingxiaohou));
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				downFile(downLoadPath);

			}
		});

		Button quxiao = (Button) inflate.findViewById(R.id.quxiao1);
		quxiao.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				dlg.dismiss();
				// pBar stays null until the first confirm, hence the null check before dismissing
				// it.
				if (pBar != null) {
					if (pBar.isShowing()) {
						pBar.dismiss();
					}
				}
			}
		});

	}

}
