/*
 * Shows the details of one search-result item, fetched by the id passed in the launch intent, and
 * lets the user download it through the system DownloadManager. ensureUI reads the id, binds the
 * views via fillData and wires the gallery and download button; loadData requests the detail over
 * the network, and showData fills the views from the returned SoftwareBean. The download button
 * runs through SD card, URL, existing-file and in-progress checks before showDownLoadAlert asks
 * for confirmation and startDownload enqueues the request. A background thread in
 * queryDownloadStatus polls progress once a second and posts it to the handler, which writes the
 * percentage to the media library for the one matched type and broadcasts it.
 */
package com.talrotec.tikids.bbt.search.activity;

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

import com.framework.network.NetTask;
import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.CacheManager;
import com.framework.utils.IImageCallBack;
import com.framework.utils.KBMCLog;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.search.protocal.SearchResultDetailProtocal;
import com.talrotec.tikids.bbt.software.activity.SoftwareDetailsActivity;
import com.talrotec.tikids.bbt.software.bean.SoftwareBean;
import com.talrotec.tikids.bbt.software.myMediaLibrary.bean.MediaLibraryBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.dialog.CustomDialog;
import com.talrotec.tikids.bbt.utils.galleryAdapter.GalleryAdapter;
import com.talrotec.tikids.bbt.utils.pagecontrol.PageControlView;
import com.talrotec.tikids.bbt.utils.service.DownloadService;
import com.talrotec.tikids.unicom.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索结果软件详情
 */
public class SearchSoftwareDetailActivity extends AppAbstractActivity {

	private boolean binded;
	private DownloadService.DownloadBinder binder;

	private Button bt_softwaredetails_down;// 下载按钮
	private ImageView iv_softwaredetails_icon;// 头像图标
	private TextView tv_softwaredetails_title;// 软件名
	private TextView tv_softwaredetails_size;// 软件大小
	private TextView tv_softwaredetails_intro;// 软件描述
	private TextView tv_softwaredetails_pingfen;// 软件评分
	private TextView software_money_symbol;// 软件消费币种
	private TextView tv_softwaredetails_charge;// 点数/金额
	private TextView software_list_item_details;// 软件详情

	private TextView title_name;// 标题
	ImageView refresh_image;
	private TextView title_count;
	/**
	 * Set only when the detail request returns rtnCode "1"; it stays null until then, which is why
	 * the download button checks it before use.
	 */
	SoftwareBean softwareBean;
	/** 软件游戏的fdid */
	private String id = "";

	/** 画廊 */
	Gallery gallery;

	/** [画廊适配器] */
	GalleryAdapter galleryAdapter;

	/**
	 * Holds full image URLs (imgUrl prefix plus each comma-separated name); galleryAdapter is
	 * built on this same list, so adding to it and calling notifyDataSetChanged is how the gallery
	 * updates.
	 */
	List imageList = new ArrayList(); // 静态图片List
	PageControlView pageControlView;

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra returns null when the extra is absent, so id can become null here;
			// loadData checks for both null and empty.
			id = intent.getStringExtra("id");
		}
		// fillData runs after setContentView so its findViewById calls resolve against this
		// layout.
		setContentView(R.layout.software_list_item_details);
		fillData();

		gallery = (Gallery) findViewById(R.id.gallery);
		pageControlView = (PageControlView) findViewById(R.id.pageControl);
		galleryAdapter = new GalleryAdapter(imageList, this, false, "software",
				R.layout.gallery_software_item, false);
		gallery.setAdapter(galleryAdapter);

		// Checks run in order: SD card available, then a non-empty URL, then a branch on the type
		// value; only the matched type takes the media-library path with existing-file and
		// in-progress checks.
		bt_softwaredetails_down.setOnClickListener(v -> {
			if (!CacheManagerApp.getSdCard()) {
				Toast.makeText(SearchSoftwareDetailActivity.this,getString(R.string.sd_erro_cant_download),Toast.LENGTH_LONG).show();
				return;
			}
			if (null == softwareBean || null == softwareBean.url || softwareBean.url.equals("")) {
				// url未获取到提示alert,不能下载
				showDownLoadAlert("", getString(R.string.software_not_get_url),
						"", true, true, true);
				return;
			}

			if (softwareBean.type
					.equals("43490F1D45CE54C9E24B893291157A50")) {

				// 查询数据库中此fdid的已下载数据
				List temlist = new MediaLibraryBean().queryAll(
						CacheManager.getInstance().getReadableDatabase(),
						"fdid = ?", new String[] { softwareBean.fdid });
				// 检查此fdid的文件是否存在,存在置true.
				boolean file_exits = Utils.findFileFromSD(CacheManagerApp.GET_AV_FILE_FROM_SD_PATH + Utils.getFileName(softwareBean.url));
				// If the file is already on the SD card, a missing library row is recreated as
				// complete (100) and no download starts.
				if (file_exits) {
					if (temlist == null || temlist.size() == 0) {
						saveToMediaLibrary(softwareBean, true, 100);
					}
					// 文件已整,保存到我的媒体库,并提示alert
					Toast.makeText(SearchSoftwareDetailActivity.this, getResources().getString(R.string.software_file_already_exists), Toast.LENGTH_SHORT).show();
					return;
				}

				// 如果存在正在下载的,不做操作/并提示正在下载,请稍等
				if (SoftwareDetailsActivity.hasDownloadMap.get(softwareBean.fdid) != null) {
					Toast.makeText(SearchSoftwareDetailActivity.this,
							getString(R.string.zhengzaixiazai),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 删除此fdid已下载数据
				if (!(temlist == null || temlist.size() <= 0)) {
					new MediaLibraryBean()
							.deleteById(CacheManager.getInstance().getWritableDatabase(), softwareBean.fdid);
				}

				// The matched type always passes auto_video true, so confirming downloads into the
				// AV directory and adds a library row; the other branch passes false and downloads
				// into the software directory without a row.
				if (Utils.checkWifi(this)) {
					showDownLoadAlert(getString(R.string.software_dialog_isdown),"","",true, false,	false);
				} else {
					// 不满足联网条件,保存到我的媒体库并提示alert
					showDownLoadAlert("",getString(R.string.software_down_unwifi_alert),"", true, false,false);
				}
			} else {
				if (Utils.checkWifi(this)) {
					// 满足联网条件,不保存到我的媒体库彰提示alert
					showDownLoadAlert("",getString(R.string.software_down_alert), "",false, false,false);
				} else {
					// 不满足联网条件,不保存到我的媒体库并提示alert
					showDownLoadAlert("",getString(R.string.software_down_unwifi_alert),"", false, false,false);
				}
			}
		});
		// startDownload and queryDownloadStatus both use mgr, so neither can run before this
		// assignment.
		mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
	}

	/**
	 * 下载提示框
	 * 
	 * @param msg1
	 *            标题
	 * @param msg2
	 *            正文
	 * @param msg3
	 *            小字
	 * @param auto_video
	 *            是否下载到影音目录并保存在我的媒体库
	 * @param only_btn_ok
	 *            是否显示一个按钮(提示)
	 * @param noEvent
	 *            点击后是否不执行下载
	 */
	private void showDownLoadAlert(String msg1, String msg2, String msg3,
			final boolean auto_video, boolean only_btn_ok, final boolean noEvent) {
		// Only the OK listener does work; when noEvent is true, as for the missing-URL alert,
		// pressing OK starts nothing.
		CustomDialog.showCustomDialog(this, msg1, msg2, msg3, getString(R.string.dialog_ok), getString(R.string.dialog_cancle), only_btn_ok,
		// OK按钮事件
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!noEvent) {
							if (auto_video) {
								startDownload(bt_softwaredetails_down,CacheManagerApp.SOFTWARE_AV_DOWNLOAD_PATH);
								// The library row is written with 0 right after enqueueing, so it
								// records the downId that enqueue just returned.
								saveToMediaLibrary(softwareBean, false, 0);
							} else {
								startDownload(bt_softwaredetails_down,CacheManagerApp.SOFTWARE_DOWNLOAD_PATH);
							}
						}
					}
				});
	}

	private DownloadManager mgr = null;
	/**
	 * Id of the most recent enqueue; the polling thread and saveToMediaLibrary both read it, so a
	 * second download replaces the id they track.
	 */
	private long lastDownLoadId = 0L;

	/**
	 * 开始下载
	 */
	private void startDownload(View v, String down_path) {
		// Marking the fdid before enqueueing makes the button handler reject repeat taps for the
		// same item; the polling thread removes the entry on failure or when the download is not
		// found.
		SoftwareDetailsActivity.hasDownloadMap.put(softwareBean.fdid,softwareBean.fdid);
		// The AV directory is created whatever down_path is passed.
		File path = new File(CacheManagerApp.GET_AV_FILE_FROM_SD_PATH);
		if (!path.exists()) {
			path.mkdirs();
		}
		Uri uri = Uri.parse(softwareBean.url);
		// Allows Wi-Fi or mobile networks but not roaming; the file lands in the public external
		// directory down_path under the name taken from the URL, the same name the button handler
		// looks for.
		lastDownLoadId = mgr.enqueue(new DownloadManager.Request(uri).setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
				.setAllowedOverRoaming(false)
				.setTitle(softwareBean.name)
				.setDescription(softwareBean.summary)
				.setVisibleInDownloadsUi(true)
				.setDestinationInExternalPublicDir(down_path,Utils.getFileName(softwareBean.url)));
		// Disabling the button stops a second enqueue from this screen.
		v.setEnabled(false);
		showToast(getString(R.string.software_start_download), Toast.LENGTH_SHORT);
		queryDownloadStatus(softwareBean);
	}

	/**
	 * Message codes sent by the polling thread; handleMessage acts on MSG_DWSIZE_PERCENT and
	 * MSG_DOWN_OK and only broadcasts for any other value.
	 */
	public static final int MSG_DWSIZE_PERCENT = 1;

	public static final int SERVICE_DOWNLOAD = 2;

	public static final int MSG_DOWN_OK = 3;

	/**
	 * 更新软件下载状态
	 * 
	 * @param bean
	 */
	private void queryDownloadStatus(SoftwareBean bean) {
		// These fields live in the Runnable so their values carry across loop passes within one
		// run.
		Runnable queryRunnable = new Runnable() {
			long totalSize = 0l;
			long downSize = 0l;
			Cursor c = null;
			boolean downOk = false;
			@Override
			public void run() {
				while (!downOk) {
					c = mgr.query(new DownloadManager.Query().setFilterById(lastDownLoadId));
					if (c != null && c.getCount() > 0) {
						c.moveToFirst();
						try {
							totalSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
							downSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
							// Completion is detected as downloaded bytes equal to total; the same
							// pass still posts a progress message after the completion message.
							if (totalSize == downSize) {
								downOk = true;
								Message downOkMsg = new Message();
								downOkMsg.what = MSG_DOWN_OK;
								downOkMsg.arg1 = 100;
								handler.sendMessage(downOkMsg);
							}
							// A status of 16 is handled as failure: for the matched type the
							// library row is deleted, an "av_download_fial" broadcast is sent and
							// the fdid leaves hasDownloadMap; other types only log.
							if (c.getLong(c.getColumnIndex("status")) == 16l) {
								downOk = true;
								// 下载失败,删除媒体库中的数据
								if (bean.type.equals("43490F1D45CE54C9E24B893291157A50")) {
									new MediaLibraryBean().deleteById(CacheManager.getInstance().getWritableDatabase(),bean.fdid);
									Intent intent = new Intent();
									intent.setAction("av_download_fial");
									sendBroadcast(intent);
									SoftwareDetailsActivity.hasDownloadMap.remove(bean.fdid);
								}
								KBMCLog.i("下载失败");
								c.close();
								break;
							}
						} catch (Exception e) {
						    // Once set, the handler stops writing progress rows; nothing in this
						    // class clears it.
						    isException = true;
							e.printStackTrace();
						}
						Message msg = new Message();
						msg.what = MSG_DWSIZE_PERCENT;
						// Example: 2,500,000 of 10,000,000 bytes gives 25; a total of 0 or -1
						// gives 0 instead of dividing.
						msg.arg1 = totalSize > 0 ? (int) (downSize * 100.0F / totalSize) : 0;
						KBMCLog.i("下载百分比", msg.arg1 + "");
						handler.sendMessage(msg);
					} else {
						// No row for the id means the download is gone; polling stops, the fdid is
						// released and an alert is shown.
						downOk = true;
						if (c != null) {
							c.close();
						}
						SoftwareDetailsActivity.hasDownloadMap.remove(bean.fdid);
						showAlert(getString(R.string.download_not_found));
						break;
					}
					try {
						// Polls once per second.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					c.close();
				}
			}
		};
		Thread background = new Thread(queryRunnable);
		background.start();
	}
	public boolean isException = false;

	/**
	 * Messages posted from the polling thread are handled here, so the database writes and
	 * broadcasts run on the thread that created the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_DWSIZE_PERCENT:
				// Progress rows are written only for the matched type and only while no polling
				// exception has occurred.
				if (!isException && softwareBean.type
						.equals("43490F1D45CE54C9E24B893291157A50")) {
					// 下载百分比
					saveToMediaLibrary(softwareBean, false,
							msg.arg1);
				}
				break;
			case MSG_DOWN_OK:
				if (softwareBean.type
						.equals("43490F1D45CE54C9E24B893291157A50")) {
					saveToMediaLibrary(softwareBean, true, 100);
				}
				break;
			default:
				break;
			}

			// Every message, whatever its what, ends with a broadcast carrying the bean and
			// msg.arg1 as "size"; for MSG_DOWN_OK that is 100.
			Intent intent = new Intent();
			intent.setAction("com.talrotec.tikids.bbt.software.myMediaLibrary");
			intent.putExtra("data", softwareBean);
			intent.putExtra("size", msg.arg1);
			sendBroadcast(intent);
		}

	};

	/**
	 * 保存到媒体库数据库
	 * 
	 * @param softwareBean
	 *            数据对象
	 * @param down_ok
	 *            是否下载完成(true:下载完成,downLoadFlag=100,false:未下载完成,downLoadFlag=downLoadFlag的传入值)
	 * @param downLoadFlag
	 *            已下载百分比
	 */
	private void saveToMediaLibrary(SoftwareBean softwareBean, boolean down_ok,
			int downLoadFlag) {
		MediaLibraryBean mediaLibraryBean = new MediaLibraryBean();
		// fdid doubles as _id, so repeated saves for one item all carry the same key.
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
		// 这里将downloadmanager对应的索引存起来,以便后面随时查询下载情况
		mediaLibraryBean.downId = lastDownLoadId;
		// down_ok true forces "100" and ignores downLoadFlag; otherwise the passed percentage is
		// stored as a string, so 25 becomes "25".
		if (down_ok) {
			mediaLibraryBean.downLoadFlag = "100";
		} else {
			mediaLibraryBean.downLoadFlag = downLoadFlag + "";
		}
		mediaLibraryBean.saveToDB(CacheManager.getInstance().getWritableDatabase());
	}

	@Override
	public void fillData() {
		// Besides binding the detail views, hides the refresh icon and count in the shared title
		// bar.
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.software_list_item_details));
		refresh_image = (ImageView) findViewById(R.id.refresh_image);
		refresh_image.setVisibility(View.GONE);
		title_count = (TextView) findViewById(R.id.title_count);
		title_count.setVisibility(View.GONE);
		iv_softwaredetails_icon = (ImageView) findViewById(R.id.iv_softwaredetails_icon);
		tv_softwaredetails_title = (TextView) findViewById(R.id.tv_softwaredetails_title);
		tv_softwaredetails_size = (TextView) findViewById(R.id.tv_softwaredetails_size);
		tv_softwaredetails_intro = (TextView) findViewById(R.id.tv_softwaredetails_intro);
		tv_softwaredetails_pingfen = (TextView) findViewById(R.id.tv_softwaredetails_pingfen);
		software_money_symbol = (TextView) findViewById(R.id.software_money_symbol);
		tv_softwaredetails_charge = (TextView) findViewById(R.id.tv_softwaredetails_charge);
		software_list_item_details = (TextView) findViewById(R.id.software_list_item_details);
		bt_softwaredetails_down = (Button) findViewById(R.id.bt_softwaredetails_down);
	}

	@Override
	public void loadData(Intent intent) {
		// Skips the request when id is null or empty.
		if (id != null && !id.equals("")) {
			getDetailByProtocal(id);
		}
	}

    private void getDetailByProtocal(String id) {
        SearchResultDetailProtocal protocal = new SearchResultDetailProtocal();
        HashMap reqParam = new HashMap();
        // The request names the table and the item id.
        reqParam.put("tables","tbwisdom");
        reqParam.put("id", id);
        NetTask task = new NetTask(protocal, reqParam) {
            @Override
            protected void onResponse(NetTask task, Object result) { 
                // Only a HashMap result is handled: rtnCode "1" stores the bean and fills the
                // views, "0" shows a failure toast, any other code does nothing.
                if (result instanceof HashMap) {
                    HashMap resultParam = (HashMap) result;
                    String rtnCode = (String) resultParam.get("rtnCode");
                    if (rtnCode.equals("1")) {
                    	softwareBean = (SoftwareBean)resultParam.get("model");
                        showData();
                    } else if (rtnCode.equals("0")) {
                        Toast.makeText(SearchSoftwareDetailActivity.this,getString(R.string.data_back_fail),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        sendTask(task,true);
    }
    
    private void showData(){				
		tv_softwaredetails_title.setText(softwareBean.name);
		// The size is the fileSize string with "M" appended, so "12.5" is shown as the label
		// followed by "12.5M".
		tv_softwaredetails_size.setText(getResources().getString(R.string.software_detail_size)+ softwareBean.fileSize+"M");//单位M
		tv_softwaredetails_intro.setText(softwareBean.summary);
		tv_softwaredetails_pingfen.setText(softwareBean.score);
		software_list_item_details.setText(softwareBean.remark);
		
		// The matched type shows the integral field; other types show money with its symbol, or
		// the no-charge text when money is "" or "0".
		if (softwareBean.type
					.equals("43490F1D45CE54C9E24B893291157A50")) {
			tv_softwaredetails_charge.setText(softwareBean.integral);
		} else {
			if (!softwareBean.money.equals("") && !softwareBean.money.equals("0")) {
				tv_softwaredetails_charge.setText(softwareBean.money);
				software_money_symbol.setVisibility(View.VISIBLE);
				software_money_symbol.setText(softwareBean.symbol);
			} else {
				tv_softwaredetails_charge.setText(getString(R.string.software_nomoney));
				software_money_symbol.setVisibility(View.GONE);
			}
		}
		// The placeholder icon is set first and replaced when the async load returns; the image
		// loaded is imgUrl followed by titImg.
		if (!StringUtils.isEmpty(softwareBean.titImg)) {
			iv_softwaredetails_icon.setImageResource(R.drawable.soft_ware_list_icon);
			AsyncGetSimpleCacheImageTask asynGetImg = new AsyncGetSimpleCacheImageTask(null, new IImageCallBack() {
				@Override
				public void imageLoaded(String key, Bitmap bitmap) {

					iv_softwaredetails_icon.setImageBitmap(bitmap);
				}
			});
			asynGetImg.execute(softwareBean.imgUrl + softwareBean.titImg);
		} else {
			iv_softwaredetails_icon.setImageResource(R.drawable.soft_ware_list_icon);
		}
		// 若小图不为空,把小图加载
		if (StringUtils.isNotBlank(softwareBean.image)) {
			// Example: image "a.png,b.png" with prefix P adds P + "a.png" and P + "b.png" to the
			// gallery list.
			String[] str = softwareBean.image.split(",");
			for (int i = 0; i < str.length; i++) {
				String str_sub = softwareBean.imgUrl + str[i];
				KBMCLog.i("----------------", str_sub);
				imageList.add(str_sub);
			}
			// size is fixed here for the page indicator; selecting pos 1 with size 2 tells
			// pageControlView the second of two pages is shown.
			final int size = imageList.size();
			galleryAdapter.notifyDataSetChanged();
			gallery.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
				// 参数pos为当前Item的位置
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {
					pageControlView.onScreenChange(pos, size);
				}

				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		} else {
			// With no images one empty entry is added so the gallery still has one item, then
			// refreshUI notifies the adapter.
			imageList.add("");
			refreshUI();
		}
    }
	@Override
	public void refreshUI(Object arg0) {

	}

	@Override
	public void refreshUI() {
		// Redraws the gallery from imageList.
		galleryAdapter.notifyDataSetChanged();
	}
}
