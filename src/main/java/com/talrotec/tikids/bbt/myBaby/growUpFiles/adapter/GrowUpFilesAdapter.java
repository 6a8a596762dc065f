/*
 * Backs a list of growth-record videos, alternating two row layouts and choosing each row's look
 * and tap action from the bean's download flag. Rows that are not begun, in error, or complete
 * with the file missing get an image tap that starts a ThreadForRunnable download, after a network
 * check and, off Wi-Fi, a confirm dialog. Rows in progress show the flag text as a percentage and
 * offer a cancel dialog. Complete rows whose file exists play the video. Started downloads are
 * stored in threadMap by video path so the cancel dialog can find them. The Handler given to each
 * download thread redraws the list on message 1 and toasts the error string on -1.
 */
package com.talrotec.tikids.bbt.myBaby.growUpFiles.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.myBaby.growUpFiles.bean.GrowUpFilesBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.dialog.CustomDialog;
import com.talrotec.tikids.bbt.utils.download.Download;
import com.talrotec.tikids.bbt.utils.download.ThreadForRunnable;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GrowUpFilesAdapter extends BaseAdapter {

	private List growUpFilesList = new ArrayList();
	private Activity activity;
	private Handler handler = null;
	/**
	 * Keyed by the bean's bare videoPath. Each start puts an entry, and a restart of the same path
	 * overwrites it. The cancel dialog looks the entry up to set its isCancelDownload flag.
	 */
	public Hashtable threadMap = new Hashtable();
	/**
	 * Reassigned by every getView call to the views of the row being built.
	 */
	TextView monthText;
	TextView grow_up_file_down_percent;
	LinearLayout grow_up_file_down_layout;
	TextView grow_up_file_cancel_down;
	ImageView grow_up_file_down_img;

	public GrowUpFilesAdapter(List list, Activity ac) {
		growUpFilesList = list;
		activity = ac;
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Skips the UI work when the current thread is interrupted; super.handleMessage
				// runs either way.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 1:
						notifyDataSetChanged();
						break;
					case -1:
						// The error text travels in the message Bundle under the key "error".
						String error = msg.getData().getString("error");
						Toast.makeText(activity, error, Toast.LENGTH_LONG).show();

						break;
					}
				}
				super.handleMessage(msg);
			}

		};
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (growUpFilesList == null) ? 0 : growUpFilesList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean; code that needs the bean indexes
		// growUpFilesList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GrowUpFilesBean growUpFilesBean = (GrowUpFilesBean) growUpFilesList.get(position);
		final String url = growUpFilesBean.videoPath;
		if (growUpFilesList == null || growUpFilesList.size() <= 0) {
			return convertView;
		}
		// Odd positions use the left layout and even positions the right, so rows alternate sides:
		// position 3 is left, position 4 is right. A fresh row is inflated on every call.
		if (position % 2 == 1) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.grow_up_files_list_item_left, null);
			monthText = (TextView) convertView.findViewById(R.id.grow_up_month_left);
			grow_up_file_down_percent = (TextView) convertView.findViewById(R.id.grow_up_file_down_percent);
			grow_up_file_down_img = (ImageView) convertView.findViewById(R.id.grow_up_file_down_img);
		} else if (position % 2 == 0) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.grow_up_files_list_item_right, null);
			// Only the first row shows the video icon.
			if (position == 0) {
				ImageView img = (ImageView) convertView.findViewById(R.id.grow_video_ico);
				img.setVisibility(View.VISIBLE);
			}
			monthText = (TextView) convertView.findViewById(R.id.grow_up_month_right);
			grow_up_file_down_percent = (TextView) convertView.findViewById(R.id.grow_up_file_down_percent_right);
			grow_up_file_down_img = (ImageView) convertView.findViewById(R.id.grow_up_file_down_img);
		}

		// Both layouts share these two ids, so this lookup works for either side.
		grow_up_file_down_layout = (LinearLayout) convertView.findViewById(R.id.grow_up_file_down_layout);
		grow_up_file_cancel_down = (TextView) convertView.findViewById(R.id.grow_up_file_cancel_down);

		// grow_up_file_cancel_down
		if (growUpFilesBean.getDownLoadFlag().equals(CacheManagerApp.DOWN_NOT_BEGIN)
				|| growUpFilesBean.getDownLoadFlag().equals(CacheManagerApp.DOWN_ERROR) || growUpFilesBean.getDownLoadFlag().equals(CacheManagerApp.DOWN_COMPLETE)) {

		} else {
			// Any flag other than not-begun, error or complete counts as in progress and is shown
			// verbatim, e.g. the "0%" set when a download starts.
			grow_up_file_down_layout.setVisibility(View.VISIBLE);
			grow_up_file_down_percent.setText(growUpFilesBean.getDownLoadFlag());
			// 取消下载操作
			grow_up_file_cancel_down.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomDialog.showCustomDialog(activity.getParent(), "", activity.getString(R.string.dialog_iscanceldown), "", activity.getString(R.string.dialog_ok), activity.getString(R.string.dialog_cancle), false,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Sets the row to error, so it redraws as downloadable, and
									// persists that. It then flags the running Download found
									// under url to cancel.
									growUpFilesBean.setDownLoadFlag(CacheManagerApp.DOWN_ERROR);
									growUpFilesBean.saveToDB(CacheManager.getInstance().getWritableDatabase());
									growUpFilesBean.setDownLoadFlag(CacheManagerApp.DOWN_ERROR);
									Download download = (Download) threadMap.get(url);
									download.isCancelDownload = true;
									notifyDataSetChanged();

								}
							});
				}
			});
		}
		// 判断该文件是否存在
		boolean isHaveVideo = Utils.findFileFromSD(CacheManagerApp.FILE_PATH + Utils.getFileName(growUpFilesBean.videoPath));
		// Complete counts only when the file also exists under FILE_PATH with the name taken from
		// videoPath. Otherwise the row falls into the downloadable branch below.
		if (growUpFilesBean.getDownLoadFlag().equals(CacheManagerApp.DOWN_COMPLETE) && isHaveVideo) {
			grow_up_file_down_img.setImageResource(R.drawable.grow_up_files_video_over);
			grow_up_file_down_percent.setText("");
			// The bean is persisted each time a completed row is drawn.
			growUpFilesBean.saveToDB(CacheManager.getInstance().getWritableDatabase());
			grow_up_file_down_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.showVideo(activity, growUpFilesBean.videoPath, false);

				}
			});
		} else if ((growUpFilesBean.getDownLoadFlag().equals(CacheManagerApp.DOWN_NOT_BEGIN) || (growUpFilesBean.getDownLoadFlag().equals(CacheManagerApp.DOWN_COMPLETE) && !isHaveVideo)) || growUpFilesBean.getDownLoadFlag().equals(CacheManagerApp.DOWN_ERROR)) {
			// Not begun, error, or complete with the file missing: tapping the image starts or
			// restarts the download.
			grow_up_file_down_percent.setText("");
			grow_up_file_down_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 先判断是否有网络,没网络提示错误
					if (!Utils.isHasNetworkInfo(activity)) {
						// With no network only a notice is shown; its confirm listener does
						// nothing.
						CustomDialog.showCustomDialog(activity.getParent(), "", activity.getString(R.string.no_net_down_alert), "", activity.getString(R.string.dialog_ok), activity.getString(R.string.dialog_cancle),
								true, new View.OnClickListener() {

									@Override
									public void onClick(View v) {

									}
								});
						// 移动网络或者wifi网络判断时候可下载网络视频
					} else if (!Utils.checkWifi(activity)) {
						// On a non-Wi-Fi network the download starts only after the user confirms.
						CustomDialog.showCustomDialog(activity.getParent(), "", activity.getString(R.string.software_down_unwifi_alert), "", activity.getString(R.string.dialog_ok), activity
								.getString(R.string.dialog_cancle), false, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The download URL is FTP_FILE_URL plus videoPath, while threadMap
								// uses the bare videoPath (url) as its key.
								ThreadForRunnable thread = new ThreadForRunnable(growUpFilesBean, activity, handler, CacheManagerApp.FTP_FILE_URL + growUpFilesBean.videoPath, false);
								// "0%" moves the row into the in-progress branch on the next
								// redraw, which shows the cancel action.
								growUpFilesBean.setDownLoadFlag("0%");
								grow_up_file_down_layout.setVisibility(View.VISIBLE);
								threadMap.put(url, thread.getDownload());
								Download download = (Download) threadMap.get(url);
								download.isCancelDownload = false;
								new Thread(thread).start();
								notifyDataSetChanged();
							}
						});
					} else {
						// On Wi-Fi the download starts at once with a toast, using the same steps
						// as the confirmed mobile-network path.
						Toast.makeText(activity, activity.getString(R.string.net_download_alert), Toast.LENGTH_SHORT).show();
						ThreadForRunnable thread = new ThreadForRunnable(growUpFilesBean, activity, handler, CacheManagerApp.FTP_FILE_URL + growUpFilesBean.videoPath, false);
						growUpFilesBean.setDownLoadFlag("0%");
						grow_up_file_down_layout.setVisibility(View.VISIBLE);
						threadMap.put(url, thread.getDownload());
						Download download = (Download) threadMap.get(url);
						download.isCancelDownload = false;
						new Thread(thread).start();
						notifyDataSetChanged();
					}
				}
			});
		}
		// Every row gets its month label, whatever its download state.
		monthText.setText(growUpFilesBean.growTime);
		return convertView;
	}

}
