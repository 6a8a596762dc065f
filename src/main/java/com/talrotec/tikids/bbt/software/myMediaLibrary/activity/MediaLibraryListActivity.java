/*
 * Lists the user's downloaded media from the local database and checks each entry against its file
 * on storage and the system DownloadManager. ensureUI builds the ListView and gives its adapter
 * the same list that loadData refills. onResume registers one receiver for progress and failure
 * broadcasts and reloads the list, and onPause unregisters it. A long press offers deleting one
 * entry or clearing the whole library, and either choice removes the DownloadManager records,
 * database rows, files and list items.
 */
package com.talrotec.tikids.bbt.software.myMediaLibrary.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.utils.CacheManager;
import com.framework.utils.KBMCLog;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.software.activity.SoftwareDetailsActivity;
import com.talrotec.tikids.bbt.software.bean.SoftwareBean;
import com.talrotec.tikids.bbt.software.myMediaLibrary.adapter.MediaLibraryAdapter;
import com.talrotec.tikids.bbt.software.myMediaLibrary.bean.MediaLibraryBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.dialog.CustomDialog;
import com.talrotec.tikids.bbt.utils.service.DownloadService;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.List;

/***
 * 我的媒体库列表
 */
public class MediaLibraryListActivity extends AppAbstractActivity {

	private TextView title_name;
	private ImageView refresh_image;
	private TextView no_content_alert;
	private MediaLibraryAdapter listAdapter;
	private List<MediaLibraryBean> list = new ArrayList<MediaLibraryBean>();
	private boolean binded;
	private DownloadService.DownloadBinder binder;
	DownloadManager mgr;// 下载系统管理器
	private ListView listview;

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.media_library_list);
		mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE); // 下载管理者
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(CacheManager.getInstance().getApplication()
				.getString(R.string.media_library_title));
		refresh_image = (ImageView) findViewById(R.id.refresh_image);
		refresh_image.setVisibility(View.GONE);
		no_content_alert = (TextView) findViewById(R.id.no_content_alert);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.media_library_linearlayout);
		// The list view is inflated on its own and added to the container. The adapter shares the
		// list, so edits to it show after refreshUI.
		listview = (ListView) LayoutInflater.from(this).inflate(
				R.layout.media_library_listview, null);
		linearLayout.addView(listview);
		listAdapter = new MediaLibraryAdapter(list, this, listview);
		listview.setAdapter(listAdapter);
		listview.setOnItemLongClickListener(listener);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A failure broadcast reloads everything from the database. Any other registered
			// action is treated as progress for one item.
			if (intent.getAction().equals("av_download_fial")) {
				loadData();
				refreshUI();
			} else {
				// The progress value is stored as text, so a size of 42 becomes downLoadFlag "42".
				int size = intent.getExtras().getInt("size");
				MediaLibraryBean mediaLibraryBean = new MediaLibraryBean();
				mediaLibraryBean.fdid = ((SoftwareBean) intent
						.getSerializableExtra("data")).fdid;
				// The probe bean has only fdid set, so whether it matches depends on how
				// MediaLibraryBean defines equality. With no match, nothing changes apart from the
				// log line.
				int pos = list.indexOf(mediaLibraryBean);
				if (pos > -1) {
					((MediaLibraryBean) list.get(pos))
							.setDownLoadFlag(size + "");
					refreshUI();
				}
				KBMCLog.i("====接收到广播=====" + size);
			}
		}
	};

	/**
	 * 监听
	 */
	private AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			String delete_selcted = getResources().getString(
					R.string.software_library_delete_selcted);
			String clear_library = getResources().getString(
					R.string.software_library_clear_library);
			final String is_delete_selcted = getResources().getString(
					R.string.software_library_is_delete_selcted);
			final String is_clear_library = getResources().getString(
					R.string.software_library_is_clear_library);
			final String ok = getResources().getString(R.string.dialog_ok);
			final String cancle = getResources().getString(R.string.dialog_cancle);
			String[] items = { delete_selcted, clear_library };
			// Menu entry 0 deletes the pressed entry and entry 1 clears the library. Each asks for
			// confirmation through CustomDialog first.
			new AlertDialog.Builder(MediaLibraryListActivity.this).setItems(
					items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								CustomDialog.showCustomDialog(
										MediaLibraryListActivity.this, "",
										is_delete_selcted, "", ok, cancle,
										false, new android.view.View.OnClickListener() {
											@SuppressLint("NewApi")
											@Override
											public void onClick(View v) {
												// The entry is removed from the static map by _id,
												// then from DownloadManager by downId, then from the
												// database, then its file (named from the url) under
												// the media path, and finally from the list. The
												// position was captured when the menu opened.
												if (SoftwareDetailsActivity.hasDownloadMap != null) {
													SoftwareDetailsActivity.hasDownloadMap.remove(list.get(position)._id);
												}
												// 从系统下载管理中删除
												mgr.remove(list.get(position).downId);
												list.get(position).deleteById(
														CacheManager
																.getInstance()
																.getWritableDatabase(),
														list.get(position)._id);
												// 删除文件
												Utils.deleteFile(CacheManagerApp.GET_AV_FILE_FROM_SD_PATH + Utils.getFileName(list.get(position).url));
												list.remove((MediaLibraryBean) listview.getItemAtPosition(position));
												refreshUI();
											}
										});

							} else if (which == 1) {
								CustomDialog.showCustomDialog(
										MediaLibraryListActivity.this, "",
										is_clear_library, "", ok, cancle,
										false,
										new android.view.View.OnClickListener() {
											@SuppressLint("NewApi")
											@Override
											public void onClick(View v) {
												// Clearing removes every download record. It then
												// uses the pressed bean to delete all rows, empties
												// the list, deletes the media directory and shows
												// the empty-state text.
												for (int i = 0; i < list.size(); i++) {
													mgr.remove(list.get(i).downId);
												}
												if (SoftwareDetailsActivity.hasDownloadMap != null) {
													SoftwareDetailsActivity.hasDownloadMap.clear();
												}
												list.get(position)
														.deleteAll(
																CacheManager
																		.getInstance()
																		.getWritableDatabase());
												list.clear();
												Utils.deleteDirectory(CacheManagerApp.GET_AV_FILE_FROM_SD_PATH);
												refreshUI();
												listview.setVisibility(View.GONE);
												no_content_alert.setVisibility(View.VISIBLE);
											}
										});
							}
						}
					}).create().show();
			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
		}
	};

	/**
	 * 注册广播并从缓存取数据
	 */
	@Override
	protected void onResume() {
		// The same receiver is registered with two filters. A single unregisterReceiver call in
		// onPause removes both.
		IntentFilter filter = new IntentFilter(
				"com.talrotec.tikids.bbt.software.myMediaLibrary");
		registerReceiver(receiver, filter); // 注册监听广播
		IntentFilter filter1 = new IntentFilter("av_download_fial");
		registerReceiver(receiver, filter1); // 注册监听广播
		loadData();
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	public void refreshUI() {
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void fillData() {
	}

	@Override
	public void refreshUI(Object toUIDatas) {
	}

	@Override
	public void loadData(Intent toIntent) {
		loadData();
	}

	/***
	 * 从缓存中取列表数据
	 */
	private void loadData() {
		// The list is rebuilt from the database on each call, and entries that have neither a file
		// nor a download record are dropped.
		list.clear();
		MediaLibraryBean libraryBean = new MediaLibraryBean();
		list.addAll(libraryBean.queryAll(CacheManager.getInstance()
				.getReadableDatabase()));
		 // Stale entries are collected here and removed after the loop, so indexes do not shift
		 // during iteration.
		 List<MediaLibraryBean> list_del = new ArrayList<MediaLibraryBean>();
		 if (list != null && list.size() > 0) {
		 listview.setVisibility(View.VISIBLE);
		 no_content_alert.setVisibility(View.GONE);
		 // The padding is in pixels, 15 on every side.
		 listview.setPadding(15, 15, 15, 15);
		 for (int i = 0; i < list.size(); i++) {
			
		 MediaLibraryBean mediaLibraryTemp = list.get(i);
		 boolean hasFile = Utils.findFileFromSD(
		 CacheManagerApp.GET_AV_FILE_FROM_SD_PATH
		 + Utils.getFileName(mediaLibraryTemp.url)
		 );
		 DownloadManager.Query query = new
		 DownloadManager.Query().setFilterById(mediaLibraryTemp.downId);
		 Cursor c = mgr.query(query);
		 // An entry is dropped only when its file is missing and the query finds no download. In
		 // that case it is also removed from the download manager and the database.
		 if (!hasFile && (c == null || c.getCount() == 0)) {
		 mgr.remove(mediaLibraryTemp.downId);
		 list_del.add(mediaLibraryTemp); // 从list中删除
		 mediaLibraryTemp.deleteById(
		 CacheManager.getInstance().getWritableDatabase(),
		 mediaLibraryTemp._id); // 从数据库删除
		 } else {
		 // The entry is kept. If DownloadManager still has its record, the status in the first
		 // cursor row is checked.
		 if (c != null &&
		 c.getCount() > 0) {
		 int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
		 // 移动到游标首位置
		 c.moveToFirst();
		 int status = c.getInt(columnIndex);
		 // Status 8 equals DownloadManager.STATUS_SUCCESSFUL. A finished download whose flag is
		 // not yet "100" is marked complete and saved.
		 if (status == 8 && !mediaLibraryTemp.downLoadFlag.equals("100")) {
		 mediaLibraryTemp.downLoadFlag = "100";
		 mediaLibraryTemp.saveToDB(CacheManager.getInstance().getWritableDatabase());
		 }
		 }
		 }
		 // The cursor is closed on every pass, whether or not it was read.
		 if (c != null) { c.close(); }
		 }
		 list.removeAll(list_del); // 从list中删除文件和下载记录都已不存在的项
		 // If every entry was stale, the list is hidden and the empty-state text is shown instead.
		 if(list.size() == 0){
		 listview.setVisibility(View.GONE);
		 no_content_alert.setVisibility(View.VISIBLE);
		 }
		
		 } else {
		 listview.setVisibility(View.GONE);
		 no_content_alert.setVisibility(View.VISIBLE);
		 }
		// The adapter is refreshed on every path, including the empty one.
		refreshUI();
	}
}
