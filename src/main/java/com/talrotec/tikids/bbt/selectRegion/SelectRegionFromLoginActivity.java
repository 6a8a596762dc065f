/*
 * Lets the user pick a service region from a list built out of a raw XML resource, and saves the
 * choice as the app-wide server setting once confirmed. loadData fills regionList through a SAX
 * handler. A row click records the choice in fields and in SelectRegionAdapter's static regionId.
 * The title-bar save button opens a confirm dialog. Its OK handler writes the choice to the
 * "Lanchur" preferences, replaces the two CacheManagerApp URLs, clears the global database tables
 * and starts MainActivity. When no row was clicked, OK only closes the screen.
 */
package com.talrotec.tikids.bbt.selectRegion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.activity.AbstractActivity;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.MainActivity;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.dialog.CustomDialog;
import com.talrotec.tikids.unicom.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 登录时选择地区
 */
public class SelectRegionFromLoginActivity extends AbstractActivity {

	private ListView select_region_listview;
	private SelectRegionAdapter adapter;
	private List<RegionBean> regionList = new ArrayList<RegionBean>();
	private Button title_btn_right;
	private TextView title_name;
	/**
	 * region_id, bbtm and bbts are set together, and only by a row click; bbtm and bbts stay null
	 * until then, which is how the save handler tells whether a choice was made.
	 */
	private String region_id;
	private String bbtm = null;
	private String bbts = null;
	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.select_region);
		SharedPreferences sharedPreferences = getSharedPreferences("Lanchur", Context.MODE_PRIVATE);
		if (!(sharedPreferences == null)) {
			// Restores the saved region id, or "-1" when none was ever saved, into the same static
			// field the row click writes.
			SelectRegionAdapter.regionId = sharedPreferences.getString("regionId", -1 + "");
		}
		
		title_name = (TextView) findViewById(R.id.title_name);
		title_btn_right = (Button) findViewById(R.id.title_btn_right);
		title_btn_right.setVisibility(View.VISIBLE);
		title_btn_right.setText(getString(R.string.save));
		title_btn_right.setBackgroundColor(Color.TRANSPARENT);
		
		title_name.setText(getString(R.string.select_service_version));
		select_region_listview = (ListView) findViewById(R.id.select_region_listview);
		adapter = new SelectRegionAdapter(SelectRegionFromLoginActivity.this,regionList);
		select_region_listview.setAdapter(adapter);
		select_region_listview.setDivider(new ColorDrawable(Color.GRAY));
		select_region_listview.setDividerHeight(1);
		
		select_region_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> arg0,View view, int position, long id) {
				RegionBean region = regionList.get(position);
				if (region != null) {
					// Updates the shared selection id first, then notifies the adapter so its rows
					// are rebuilt after the change.
					SelectRegionAdapter.regionId = region.getId();
					adapter.notifyDataSetChanged();
					region_id = region.getId();
					bbtm = region.getBbtm();
					bbts = region.getBbts();
				}
			}
		});
		
		title_btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialog.showCustomDialog(SelectRegionFromLoginActivity.this, "",
						getString(R.string.reset_region_alert), "", getString(R.string.dialog_ok),
						getString(R.string.dialog_cancle), false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both URLs come from the same clicked row, so non-null values mean a row
						// was picked. The preferences, the static CacheManagerApp URLs and the
						// global tables all change before MainActivity starts, and this screen is
						// then finished.
						if(bbtm != null && bbts != null) {
							SharedPreferences sharedPreferences = getSharedPreferences("Lanchur", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("regionId", region_id);
							editor.putString("bbtm", bbtm);
							editor.putString("bbts", bbts);
							editor.commit();
							CacheManagerApp.URL_BBTM = bbtm;
							CacheManagerApp.URL_IBBS = bbts;
							TIKidsApp.deleteGlobalDBTables(CacheManager.getInstance().getGlobalWritableDatabase());
							Intent intent = new Intent(SelectRegionFromLoginActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						} else {
							finish();
						}
						
					}
				});
				// Retitles the dialog and hides its icon through CustomDialog's static views,
				// after the show call has returned.
				CustomDialog.dialog_title.setText(getString(R.string.reset_region_title));
				CustomDialog.dialog_alert_icon.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void fillData() {
		
	}

	@Override
	public void loadData(Intent intent) {
		// Keys "1" and "2" map to localized region names and are handed to the SAX helper, which
		// uses them while reading the XML.
		Map<String, String> regionMap = new HashMap<String, String>();
		regionMap.put("1", getString(R.string.region_standard));
		regionMap.put("2", getString(R.string.region_sichuan));
		try {
			// The list is cleared before parsing, so if parsing throws, the screen shows an empty
			// list rather than old entries; refreshUI runs in every case.
			regionList.clear();
			regionList.addAll(getChannelList(regionMap));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		refreshUI();
	}

	/**
	 * Parses the raw regions XML with SAXPraserHelper as content handler and returns the list the
	 * helper collected. The stream is closed in finally even when parsing fails, and parser errors
	 * propagate to loadData.
	 */
	private List<RegionBean> getChannelList(Map map) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		XMLReader xmlReader = parser.getXMLReader();
		SAXPraserHelper helperHandler = new SAXPraserHelper(map);
		xmlReader.setContentHandler(helperHandler);
		InputStream stream = getResources().openRawResource(R.raw.regions);
		try {
			InputSource inputSource = new InputSource(stream);
			xmlReader.parse(inputSource);
		} finally {
			stream.close();
		}
		return helperHandler.getList();
	}
	
	@Override
	public void refreshUI() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void refreshUI(Object obj) {
		
	}
}
