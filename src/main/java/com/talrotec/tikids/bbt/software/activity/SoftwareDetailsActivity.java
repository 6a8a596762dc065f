/*
 * Shows the details of one SoftwareBean passed in the launching intent under "data", and lets the
 * user download its file through the system DownloadManager. The download button's listener checks
 * the SD card, the URL, existing files and the shared hasDownloadMap. It then shows a confirm
 * dialog whose OK action calls startDownload. startDownload enqueues the request and starts a
 * background thread that polls the download every second and posts percent and completion messages
 * to handler. For the video type, handler rewrites the media library row; for every message it
 * broadcasts the progress. fillData has to run before the listener and loadData, because it sets
 * beanData and the views they use.
 */
package com.talrotec.tikids.bbt.software.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.CacheManager;
import com.framework.utils.IImageCallBack;
import com.framework.utils.KBMCLog;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.software.bean.SoftwareBean;
import com.talrotec.tikids.bbt.software.myMediaLibrary.bean.MediaLibraryBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.dialog.CustomDialog;
import com.talrotec.tikids.bbt.utils.galleryAdapter.GalleryAdapter;
import com.talrotec.tikids.bbt.utils.pagecontrol.PageControlView;
import com.talrotec.tikids.unicom.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 软件详情页 */
public class SoftwareDetailsActivity extends AppAbstractActivity {
	/** 下载百分比 */
	public static final int MSG_DWSIZE_PERCENT = 1;
	/** 下载service */
	public static final int SERVICE_DOWNLOAD = 2;
	/** 下载完成 */
	public static final int MSG_DOWN_OK = 3;
	private ImageView iv_softwaredetails_icon;

	/**
	 * Static, so every instance of this screen shares it. It keys in-progress downloads by fdid,
	 * with the value equal to the key. startDownload sets an entry; an entry is removed when a
	 * poll finds no record or when a video download fails. Only the video branch of the click
	 * handler reads it, to refuse a second download of the same item.
	 */
	public static Map hasDownloadMap = Collections.synchronizedMap(new HashMap());

	private TextView tv_softwaredetails_title, tv_softwaredetails_size,
			tv_softwaredetails_intro;
	private TextView tv_softwaredetails_pingfen, software_money_symbol,
			tv_softwaredetails_charge, software_list_item_details,title_name, title_count;
	private Button bt_softwaredetails_down;
	Gallery gallery;
	PageControlView pageControlView;
	GalleryAdapter galleryAdapter;
	ImageView refresh_image;
	/**
	 * The same list object is handed to GalleryAdapter in ensureUI, so adding URLs here and
	 * calling notifyDataSetChanged is how the gallery gets its images.
	 */
	List imageList = new ArrayList<String>();
	SoftwareBean beanData;
	private DownloadManager mgr = null;
	/**
	 * The polling thread reads this field on each pass, so it follows whatever id the most recent
	 * enqueue on this instance returned; saveToMediaLibrary stores it as downId.
	 */
	private long lastDownLoadId = 0;
	/**
	 * Set by the polling thread when reading the cursor or sleeping throws; once true, handler
	 * stops writing progress rows, and nothing in this class sets it back to false.
	 */
	public boolean isException = false;

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		// The layout must be set before fillData, which looks up every view it fills.
		setContentView(R.layout.software_list_item_details);
		fillData();
		gallery = (Gallery) findViewById(R.id.gallery);
		pageControlView = (PageControlView) findViewById(R.id.pageControl);
		galleryAdapter = new GalleryAdapter(imageList, this, false, "software",
				R.layout.gallery_software_item, false);
		gallery.setAdapter(galleryAdapter);
		// Checks run in this order: no SD card shows a toast and stops; an empty or null URL shows
		// an OK-only dialog whose click does nothing; the video type goes through file, library
		// and in-progress checks; any other type goes straight to a confirm dialog, worded by
		// whether WiFi is on.
		bt_softwaredetails_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CacheManagerApp.getSdCard()) {
					Toast.makeText(SoftwareDetailsActivity.this,getString(R.string.sd_erro_cant_download), Toast.LENGTH_LONG).show();
					return;
				}
				if (beanData.url == null || beanData.url.equals("")) {
					showDownLoadAlert(
							"",
							getString(R.string.software_not_get_url),
							"", 
							true, 
							true,
							true);
				} else {
					// For video, a file already in the AV folder counts as finished, and a library
					// row at 100 is added if none exists. Otherwise an fdid already in
					// hasDownloadMap blocks a repeat, and a library row left without its file is
					// deleted before the download prompt.
					if (beanData.type.equals("43490F1D45CE54C9E24B893291157A50")) {// 是视频类
						MediaLibraryBean mediaLibraryBean = new MediaLibraryBean();
						List vlist = mediaLibraryBean.queryAll(
								CacheManager.getInstance().getReadableDatabase(),
								"fdid = ?", new String[] { beanData.fdid });
						boolean isExist = Utils.findFileFromSD(CacheManagerApp.GET_AV_FILE_FROM_SD_PATH
										+ Utils.getFileName(beanData.url));// 先检测指定目录下有无此文档
						if (isExist) {
							if (vlist == null || vlist.size() == 0) {// 存入媒体库
								saveToMediaLibrary(beanData, true, 100);
							}
							Toast.makeText(SoftwareDetailsActivity.this,
									getResources().getString(R.string.software_file_already_exists),
									Toast.LENGTH_SHORT)
									.show();
							return;
						}
						if (hasDownloadMap.get(beanData.fdid) != null) {
							Toast.makeText(SoftwareDetailsActivity.this,
									getString(R.string.zhengzaixiazai),
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (vlist != null && vlist.size() > 0) {
							new MediaLibraryBean().deleteById(CacheManager
									.getInstance().getWritableDatabase(),
									beanData.fdid);// 文件不存在但是媒体库已经有此数据，删除此数据
						}
						// 判断网络类型是否为wifi
						if (!Utils.checkWifi(SoftwareDetailsActivity.this)) {
							// auto_video is true here, so OK downloads to the AV path and creates
							// a library row at 0.
							showDownLoadAlert(
									"",
									getString(R.string.software_down_unwifi_alert),
									"", true, false, false);
						} else {
							showDownLoadAlert(
									getString(R.string.software_dialog_isdown),
									"", 
									"", 
									true, 
									false,
									false);
						}

					} else {
						// Non-video items pass auto_video false, so OK downloads to
						// SOFTWARE_DOWNLOAD_PATH and no library row is written.
						if (!Utils.checkWifi(SoftwareDetailsActivity.this)) {
							showDownLoadAlert("",
									getString(R.string.software_down_unwifi_alert),
									"", false, false, false);
						} else {
							showDownLoadAlert(
									"",
									getString(R.string.software_down_alert),
									"", 
									false,
									false,
									false);
						}
					}
				}
			}

		});
		mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
	}

	/** 提示下载弹出框 */
	private void showDownLoadAlert(String msg1, String msg2, String msg3,
								   final boolean auto_video, boolean only_btn_ok,
								   final boolean noClickEnvent) {
		// only_btn_ok is handed to the dialog unchanged; noClickEnvent turns the OK listener into
		// a no-op, which is how the missing-URL message gets a button that does nothing.
		CustomDialog.showCustomDialog(
				this,
				msg1, 
				msg2,
				msg3, 
				getString(R.string.dialog_ok),
				getString(R.string.dialog_cancle), only_btn_ok, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!noClickEnvent) {
							if (auto_video) {
								startDownload(
										bt_softwaredetails_down,
										CacheManagerApp.SOFTWARE_AV_DOWNLOAD_PATH);
								// Saved after startDownload so downId already holds the new
								// enqueue id; the progress flag starts at 0.
								saveToMediaLibrary(beanData, false, 0);
							} else {
								startDownload(
										bt_softwaredetails_down,
										CacheManagerApp.SOFTWARE_DOWNLOAD_PATH);
							}
						}
					}
				});
	}

	/** 开始下载 */
	private void startDownload(View v, String down_path) {
		// Marked before enqueueing, so the video branch of the click handler already refuses this
		// fdid while the request is being set up.
		hasDownloadMap.put(beanData.fdid, beanData.fdid);
		File f=new File(CacheManagerApp.GET_AV_FILE_FROM_SD_PATH);
		if(!f.exists()){
			f.mkdirs();
		}
		Uri resource = Uri.parse(beanData.url);
		// The request allows mobile and WiFi but not roaming and shows in the system downloads UI.
		// It saves under down_path in public external storage, using the file name
		// Utils.getFileName takes from the URL.
		lastDownLoadId = mgr.enqueue(new DownloadManager.Request(resource)
				.setAllowedNetworkTypes(
						DownloadManager.Request.NETWORK_MOBILE
								| DownloadManager.Request.NETWORK_WIFI)
				.setAllowedOverRoaming(false)
				.setTitle(beanData.name)
				.setDescription(beanData.summary)
				.setVisibleInDownloadsUi(true)
				.setDestinationInExternalPublicDir(down_path,
						Utils.getFileName(beanData.url)));
		// The button is disabled here, and no code in this class enables it again.
		v.setEnabled(false);
		showToast(
				getString(R.string.software_start_download),
				Toast.LENGTH_SHORT);
		// 查询下载进度
		queryDownloadStatus(beanData);
	}

	/** 查询下载进度状态 */
	private void queryDownloadStatus(final SoftwareBean bean) {
		// The size fields live on the runnable, so the values from the last successful read still
		// feed the percent when a later read throws.
		Runnable queryRunnable = new Runnable() {
			long totalSize = 0;
			long downSize = 0;
			Cursor c = null;
			boolean downOk = false;

			public void run() {
				// Each pass queries the current id. It ends on a missing record, equal sizes, a
				// failed status or an exception; otherwise it posts a percent and sleeps one
				// second.
				while (!downOk) {
					c = mgr.query(new DownloadManager.Query()
							.setFilterById(lastDownLoadId));
					// No cursor or no row means the download record is gone, so the in-progress
					// mark is cleared to let the user start it again.
					if (c == null || c.getCount() <= 0) {
						if (c != null) {
							c.close();
						}
						hasDownloadMap.remove(bean.fdid);
						downOk = true;
						showAlert(getString(R.string.download_not_found));
						break;
					}
					c.moveToFirst();

					try {
						totalSize = c.getLong(c
								.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
						downSize = c.getLong(c
								.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
						
						
						// Equal sizes post MSG_DOWN_OK with arg1 100 and end the loop after this
						// pass. The pass still falls through and also posts a percent message:
						// 2048 of 2048 bytes gives 100.
						if (totalSize == downSize) {
							downOk = true;
							Message downOkMsg = new Message();
							downOkMsg.what = MSG_DOWN_OK;
							downOkMsg.arg1 = 100;
							handler.sendMessage(downOkMsg);
						}

						// On failure, a video item's library row is deleted, an "av_download_fial"
						// broadcast is sent and its mark is cleared; other types only log. Either
						// way the method returns without posting a percent.
						if (c.getLong(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
							downOk = true;
							if (bean.type.equals("43490F1D45CE54C9E24B893291157A50")) {// 是视频类
								new MediaLibraryBean().deleteById(
										CacheManager.getInstance().getWritableDatabase(),
										bean.fdid);// 下载失败时删除数据库数据
								Intent intent = new Intent();
								intent.setAction("av_download_fial");
								sendBroadcast(intent);// 发送广播
								hasDownloadMap.remove(bean.fdid);// 去除下载标记
							}
							KBMCLog.i("下载失败");
							c.close();
							return;
						}
					} catch (Exception ex) {
						isException = true;
						downOk = true;
						ex.printStackTrace();
					}
					Message msg = new Message();
					msg.what = MSG_DWSIZE_PERCENT;
					// Float division, then truncation: 512 of 2048 bytes gives 25. A total of 0 or
					// below, such as before the size is known, gives 0 and avoids dividing by
					// zero.
					msg.arg1 = totalSize > 0 ? (int) (downSize * 100.0F / totalSize) : 0;
					KBMCLog.i(
							"下载百分比",
							msg.arg1 + "");
					handler.sendMessage(msg);

					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						isException = true;
						downOk = true;
						ex.printStackTrace();
					}
					c.close();
				}
			}
		};
		Thread background = new Thread(queryRunnable);
		background.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/** 存入数据库 */
	private void saveToMediaLibrary(SoftwareBean softwareBean, boolean down_ok,
			int downLoadFlag) {
		// fdid is used as both _id and fdid, so every save for the same item, one per progress
		// message, targets the same row id.
		MediaLibraryBean mediaLibraryBean = new MediaLibraryBean();
		mediaLibraryBean._id = softwareBean.fdid;
		mediaLibraryBean.fdid = softwareBean.fdid;
		mediaLibraryBean.titImg = softwareBean.titImg;
		mediaLibraryBean.imgUrl = softwareBean.imgUrl;
		mediaLibraryBean.name = softwareBean.name;
		mediaLibraryBean.summary = softwareBean.summary;
		mediaLibraryBean.fileSize = softwareBean.fileSize;
		mediaLibraryBean.url = softwareBean.url;
		mediaLibraryBean.fileName = Utils.getFileName(softwareBean.url);
		mediaLibraryBean.fileExtension = Utils.getFileExtension(softwareBean.url);
		mediaLibraryBean.downId = lastDownLoadId;
		// down_ok forces the flag to 100, whatever downLoadFlag holds.
		if (down_ok) {
			mediaLibraryBean.downLoadFlag = 100 + "";
		} else {
			mediaLibraryBean.downLoadFlag = downLoadFlag + "";
		}
		mediaLibraryBean.saveToDB(CacheManager.getInstance().getWritableDatabase());
	}		

	@Override
	public void fillData() {
		title_name=(TextView)findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.software_list_item_details));
		refresh_image=(ImageView)findViewById(R.id.refresh_image);
		refresh_image.setVisibility(View.GONE);
		title_count=(TextView)findViewById(R.id.title_count);
		title_count.setVisibility(View.GONE);
		iv_softwaredetails_icon = (ImageView) this.findViewById(R.id.iv_softwaredetails_icon);
		tv_softwaredetails_title = (TextView) this.findViewById(R.id.tv_softwaredetails_title);
		tv_softwaredetails_size = (TextView) this.findViewById(R.id.tv_softwaredetails_size);
		tv_softwaredetails_intro = (TextView) this.findViewById(R.id.tv_softwaredetails_intro);
		tv_softwaredetails_pingfen = (TextView) this.findViewById(R.id.tv_softwaredetails_pingfen);
		software_money_symbol = (TextView) findViewById(R.id.software_money_symbol);
		tv_softwaredetails_charge = (TextView) this.findViewById(R.id.tv_softwaredetails_charge);
		software_list_item_details = (TextView) this.findViewById(R.id.software_list_item_details);
		bt_softwaredetails_down = (Button) this.findViewById(R.id.bt_softwaredetails_down);
		// The launching intent must carry the bean under "data"; every later method reads
		// beanData.
		beanData=(SoftwareBean) getIntent().getSerializableExtra("data");
		tv_softwaredetails_title.setText(beanData.name);
		// The size is shown as the localized label, then fileSize, then "M", for example label +
		// "12" + "M".
		tv_softwaredetails_size.setText(new StringBuilder(
				getResources().getString(R.string.software_detail_size))
				.append(beanData.fileSize)
				.append("M").toString());
		tv_softwaredetails_intro.setText(beanData.summary);
		tv_softwaredetails_pingfen.setText(beanData.score);
		software_list_item_details.setText(beanData.remark);
		// 是视频类型，显示积分，否则 显示价格
		if (beanData.type.equals("43490F1D45CE54C9E24B893291157A50")) {
			tv_softwaredetails_charge
					.setText(beanData.integral);
		} else {
			if (beanData.money.equals("") || beanData.money.equals("0")) {
				tv_softwaredetails_charge.setText(getString(R.string.software_nomoney));
				software_money_symbol.setVisibility(View.GONE);
			} else {
				tv_softwaredetails_charge
						.setText(beanData.money);
				software_money_symbol.setVisibility(View.VISIBLE);
				software_money_symbol.setText(beanData.symbol);
			}
		}
		//显示图标图片
		if (!StringUtils.isEmpty(beanData.titImg)) {
			iv_softwaredetails_icon.setImageResource(R.drawable.soft_ware_list_icon);
			AsyncGetSimpleCacheImageTask asynGetImg = new AsyncGetSimpleCacheImageTask(
					null, new IImageCallBack() {
						@Override
						public void imageLoaded(String key, Bitmap bitmap) {
							iv_softwaredetails_icon.setImageBitmap(bitmap);
						}
					});
			asynGetImg.execute(beanData.imgUrl + beanData.titImg);
		} else {
			iv_softwaredetails_icon.setImageResource(R.drawable.soft_ware_list_icon);
		}
	}

	/** 用handler实时更新进度 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 下载完成
				case MSG_DOWN_OK:
					// Only the video type is stored. Every message, the default case included,
					// still ends in the progress broadcast below.
					if (beanData.type.equals("43490F1D45CE54C9E24B893291157A50")) {
						saveToMediaLibrary(beanData, true, 100);// 存入媒体库数据库
					}
					break;
				case MSG_DWSIZE_PERCENT:
					// After a polling exception the sizes may be stale, so no further progress
					// rows are written.
					if (!isException
							&& beanData.type.equals("43490F1D45CE54C9E24B893291157A50")) {
						saveToMediaLibrary(beanData, false, msg.arg1);// 存入媒体库数据库
					}
					break;
				default:
					break;
			}

			Intent intent = new Intent();
			intent.setAction("com.talrotec.tikids.bbt.software.myMediaLibrary");// 软件下载action
			intent.putExtra("data", beanData);
			// arg1 is 100 for completion and the percent for progress messages.
			intent.putExtra("size", msg.arg1);
			sendBroadcast(intent);
		}
	};

	@Override
	public void loadData(Intent intent) {
		// image is a comma-separated list of names, each prefixed with imgUrl; "a.png,b.png"
		// yields two gallery URLs.
		if (StringUtils.isNotBlank(beanData.image)) {
			String[] images = beanData.image.split(",");
			for (int i = 0; i < images.length; i++) {
				String url = beanData.imgUrl
						+ images[i];
				KBMCLog.i("----------------", url);
				imageList.add(url);
			}
			// The count is captured once so the page indicator gets the total with each selected
			// position.
			final int size = imageList.size();
			galleryAdapter.notifyDataSetChanged();
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					pageControlView.onScreenChange(position, size);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {// 仅增加一个空的item
			// A single empty entry gives the gallery one item to show when there are no images.
			imageList.add("");
			refreshUI();
		}
	}

	@Override
	public void refreshUI() {
		galleryAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshUI(Object data) {
	
	}
}
