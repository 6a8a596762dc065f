/*
 * Startup screen. ensureUI stores credentials passed in by a launching app and warns when there is
 * no network or no Wi-Fi. Each resume starts a 3-second timer that, once a network is present,
 * opens GuideActivity or LoginActivity depending on the "flaglau" value in the "Lanchur"
 * preferences. When flaglau is non-zero, loadData sends parameter, YuEr and version-check
 * requests, and the version result is cached in CacheManagerApp statics. A region dialog reads its
 * choices from a raw XML resource and saves the chosen region and its bbtm and bbts URLs to
 * preferences and CacheManagerApp before calling loadData again.
 */
package com.talrotec.tikids.bbt;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.framework.activity.AbstractActivity;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.framework.utils.KBMCLog;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.activity.GuideActivity;
import com.talrotec.tikids.bbt.childcare.bean.YuErModel;
import com.talrotec.tikids.bbt.childcare.protocal.VerisionPublishPro;
import com.talrotec.tikids.bbt.childcare.protocal.YuErProtocal;
import com.talrotec.tikids.bbt.login.act.LoginActivity;
import com.talrotec.tikids.bbt.params.ParamsProtocal;
import com.talrotec.tikids.bbt.selectRegion.RegionBean;
import com.talrotec.tikids.bbt.selectRegion.SAXPraserHelper;
import com.talrotec.tikids.bbt.selectRegion.SelectRegionAdapter;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.dialog.CustomDialog;
import com.talrotec.tikids.unicom.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 第一次启动界面
 */

public class MainActivity extends AbstractActivity {
	/**
	 * One-shot timer that carries the delayed redirect; it is created on each resume and cancelled
	 * on stop or on back.
	 */
	Timer timer;
	/**
	 * Assigned only inside the timer task; saveRegionInfo reads it when no region was picked.
	 */
	SharedPreferences preferences;
	/**
	 * Filled from the raw regions XML by showSelectRegion; item clicks index into it, so it must
	 * be the same list the adapter shows.
	 */
	private List<RegionBean> regionList = new ArrayList<RegionBean>();//区域信息的集合
    /**
     * region_id, bbtm and bbts hold the region dialog's selection; region_id stays null until an
     * item is clicked, which saveRegionInfo treats as keeping the stored region.
     */
    private String region_id;
    private String bbtm = null;
    private String bbts = null;
	private String url;
	private String remark;
	private boolean START_FROM_OTHER_APP = false;		//是否是从别的应用单点进入的

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainlist);
        // Screen size is stored in TIKidsApp statics.
        TIKidsApp.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        TIKidsApp.screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		Intent intent = getIntent();
		// Credentials arrive as extras when another app launches this one; nothing is stored
		// unless both are non-blank.
		if(intent != null) {
			String userName = intent.getStringExtra("userName");
			String password = intent.getStringExtra("password");
			if(StringUtils.isNotBlank(userName) && StringUtils.isNotBlank(password)) {
                // Written to the "3iKids" preferences with flag 2; commit writes synchronously, so
                // the values exist before any later screen reads them.
                SharedPreferences sharedPreferences = getSharedPreferences("3iKids", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("password", password);
				editor.putString("username", userName);
                editor.putInt("flag", 2);
                editor.commit();
				START_FROM_OTHER_APP = true;
				KBMCLog.d("START_FROM_OTHER_APP = true:" + userName);
			}
		}

		// Only one warning is shown: no network takes priority, and the Wi-Fi prompt appears only
		// when a network exists but is not Wi-Fi.
		if (!Utils.isHasNetworkInfo(MainActivity.this)) {// 提示去设置指定网络
			CustomDialog.showCustomDialog(this, "", getString(R.string.no_net_alert),
					"", getString(R.string.dialog_ok),
					getString(R.string.dialog_cancle), true, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Confirming the no-network dialog skips the splash delay and goes
                            // straight to login.
                            Intent myIntent = new Intent(MainActivity.this, LoginActivity.class);
                            MainActivity.this.startActivity(myIntent);
                            finish();
                        }
                    });
		} else if (!Utils.checkWifi(MainActivity.this)) {// 提示是否是wifi 环境
			CustomDialog.showCustomDialog(this, "", getString(R.string.net_alert),
					"", getString(R.string.dialog_ok),
					getString(R.string.dialog_cancle), true, new View.OnClickListener() {

						// The Wi-Fi prompt only informs; confirming does nothing and the scheduled
						// redirect still runs.
						@Override
						public void onClick(View v) {}
					});
		}
	}

	private void timer() {
		timer = new Timer();
		// The task runs once after 3000 ms on the Timer's background thread, not the UI thread; if
		// there is no network at that moment it does nothing, and the screen stays until the next
		// resume schedules another timer.
		timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (Utils.isHasNetworkInfo(MainActivity.this)) {
                	preferences = getSharedPreferences("Lanchur", MODE_PRIVATE);
            		preferences.edit();
            		// The static regionId is refreshed from preferences, "-1" when none is stored,
            		// before the next screen opens.
            		SelectRegionAdapter.regionId = preferences.getString("regionId", "-1");
            		int flag = preferences.getInt("flaglau", 0);
            		
            		Intent intent = null;
            		// An absent flaglau reads as 0 and routes to GuideActivity; any other value
            		// routes to LoginActivity.
            		if (flag == 0) {
            			intent = new Intent(MainActivity.this, GuideActivity.class);
            		} else {
            			intent = new Intent(MainActivity.this, LoginActivity.class);
                    }
                    startActivity(intent);
                    // Finishing removes the splash so that going back from the next screen does
                    // not return here.
                    finish();
                }
            }
		}, 3000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean Flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Cancelling first keeps the pending task from opening the next screen after the user
            // has backed out.
            timer.cancel();
			finish();
			Flag = true;
		} else {
			Flag = super.onKeyDown(keyCode, event);
		}
		return Flag;
	}
    
	@Override
	protected void onStop() {
		super.onStop();
        // Cancel plus finish means leaving the app while it waits aborts the redirect, and a
        // stopped splash never resumes.
        timer.cancel();
		finish();
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume schedules a fresh timer; onStop cancels the earlier one.
        timer();
    }

	@Override
	public void fillData() {}

	@Override
	public void loadData(final Intent intent) {
		final SharedPreferences preferences = getSharedPreferences("Lanchur", MODE_PRIVATE);
		preferences.edit();
		SelectRegionAdapter.regionId = preferences.getString("regionId", "-1");
		int flag = preferences.getInt("flaglau", 0);
		// With flaglau 0, nothing is requested here.
		if (flag != 0) {
			loadData();
		}
	}

	/**
	 * Sends three requests through sendTask: parameters, YuEr data and a version check.
	 */
	private void loadData() {
		/**参数获取协议*/
		ParamsProtocal app = new ParamsProtocal();
		NetTask task = new NetTask(app, null) {

			@Override
			protected void onResponse(NetTask task, Object data) {

				// Re-reads flaglau on response; if it is still 0 (possible when called from
				// saveRegionInfo), it stores 1 and opens login, so a later launch takes the
				// timer's LoginActivity branch.
				SharedPreferences preferences = getSharedPreferences("Lanchur", 0);
				SharedPreferences.Editor edit = preferences.edit();

				SelectRegionAdapter.regionId = preferences.getString("regionId", "-1");
				int flag = preferences.getInt("flaglau", 0);
				if (flag == 0) {
					edit.putInt("flaglau", 1);
					edit.commit();
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
				
			}
		};
		this.sendTask(task, false);
		
		YuErProtocal yepro = new YuErProtocal();
		YuErModel ye = new YuErModel();
		// The YuErModel instance is the request's parameter object; the response is ignored here.
		NetTask task1 = new NetTask(yepro, ye) {
			@Override
			protected void onResponse(NetTask netTask, Object data) {

			}
		};
		this.sendTask(task1, false);
		/**app版本更新协议*/
		VerisionPublishPro app1 = new VerisionPublishPro();
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("translation", "Android");
		// Version name and code are sent as strings; for example versionCode 12 becomes "12".
		hashMap.put("version", getVersion()+"");
		hashMap.put("versionNo", getVersionNo()+"");
		NetTask task2 = new NetTask(app1, hashMap) {

			@SuppressWarnings("unchecked")
			@Override
			protected void onResponse(NetTask task, Object data) {
				
				// The response must be a HashMap; a missing url or remark key yields null, and
				// that null is also copied into CacheManagerApp.
				HashMap<String, Object> datamap = (HashMap<String, Object>) data;
				url = (String) datamap.get("url");
				remark = (String) datamap.get("remark");
				CacheManagerApp.REMARK=remark;
				CacheManagerApp.DOWNURL=url;
			}

			
		};
		this.sendTask(task2, false);
	}

	@Override
	public void refreshUI() {}

	@Override
	public void refreshUI(Object data) {}

	/**
	 * Returns 0 if the package lookup fails.
	 */
	private int getVersionNo() {
		int verCode = 0;
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			verCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	private String getVersion() {
		// Falls back to the literal text "versionName" if the lookup fails, and that text is then
		// sent as the version.
		String verName = "versionName";
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			verName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}

    /**
     * 选择区域的提示框
     */
    @SuppressWarnings("rawtypes")
    private void showSelectRegion() {
		// On a parse error the exception is only printed, and the previous list (empty at first)
		// is shown.
		try {
			regionList = getChannelList();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		// The dialog is not cancelable, so the OK button, through saveRegionInfo, is the only way
		// to close it.
		mAlertDialog.setCancelable(false);
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.customspinner);
		final SelectRegionAdapter adapter = new SelectRegionAdapter(this, regionList);
		ListView select_region_listview = (ListView) window.findViewById(R.id.formcustomspinner_list);
		select_region_listview.setAdapter(adapter);
		
        select_region_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes regionList directly because the adapter was built from the same
                // list.
                RegionBean regionBean = regionList.get(position);
                if (regionBean != null) {
                	SelectRegionAdapter.regionId = regionBean.getId();
                	adapter.notifyDataSetChanged();//必须添加 否则选择题不显示
                    // Kept for saveRegionInfo; clicking another item overwrites all three fields.
                    region_id = regionBean.getId();
                    bbtm = regionBean.getBbtm();
                    bbts = regionBean.getBbts();
                }
            }
        });
		Button btAll = (Button) window.findViewById(R.id.customspinner_btn_ok);
		btAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveRegionInfo(mAlertDialog);
			}
		});
	}

    /**
     * 保存选择的区域
     */
    private void saveRegionInfo(AlertDialog dialog) {
        SharedPreferences mPreferences = getSharedPreferences("Lanchur", MODE_PRIVATE);
        SharedPreferences.Editor mPreferencesEditor = mPreferences.edit();
        // When no region was picked, the stored regionId and URLs are kept, falling back to
        // CacheManagerApp.URL_BBTM and URL_IBBS when none are stored.
        if (region_id == null || region_id.equals("")) {
            // This reads the preferences field set by the timer task, not mPreferences.
            mPreferencesEditor.putString("regionId", preferences.getString("regionId", "-1"));
            bbtm = mPreferences.getString("bbtm", CacheManagerApp.URL_BBTM);
            bbts = mPreferences.getString("bbts", CacheManagerApp.URL_IBBS);
        } else {
        	// 先删除之前的数据, 支持换区域
	        SQLiteDatabase db = CacheManager.getInstance().getGlobalWritableDatabase();
	        // The global DB tables are cleared before the new region is saved.
	        TIKidsApp.deleteGlobalDBTables(db);
            mPreferencesEditor.putString("regionId", region_id);
            mPreferencesEditor.putString("bbtm", bbtm);
            mPreferencesEditor.putString("bbts", bbts);
        }
        // Committing before the statics are set and loadData runs means the region is persisted
        // first.
        mPreferencesEditor.commit();
        /**三级地址赋值*/
        CacheManagerApp.URL_BBTM = bbtm;
        CacheManagerApp.URL_IBBS = bbts;

        if (dialog != null) {
            dialog.dismiss();
        }
		// loadData's parameter response may then set flaglau to 1 and open login.
		loadData();
    }

    /**
     * 读取配置文件
     */
    private List<RegionBean> getChannelList() throws ParserConfigurationException, SAXException, IOException {
		// Keys "1" and "2" map to localized region names, and the map is handed to
		// SAXPraserHelper.
		Map<String, String> map = new HashMap<String, String>();
		map.put("1", this.getString(R.string.region_standard));
		map.put("2", this.getString(R.string.region_sichuan));

		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();

		SAXPraserHelper Handler = new SAXPraserHelper(map);
		xr.setContentHandler(Handler);
		// The stream is closed in finally even if parsing throws; the exception still reaches
		// showSelectRegion.
		InputStream is1 = getResources().openRawResource(R.raw.regions);// 读入raw包下的regions.xml资源文件
		try {
			InputSource is = new InputSource(is1);

			// 解析xml源文档
			xr.parse(is);
		} finally {
			is1.close();
		}
		return Handler.getList();
	}

}
