/*
 * Shows a list of media download records in a ListView. Each row shows either a progress bar with
 * a cancel control or, once the download is complete, a summary and a play button. getView builds
 * a fresh row on every call and binds it to the shared widget fields. Cancelling removes the
 * system download, the database row and the list entry, then redraws the list. Icons load
 * asynchronously: the icon view is tagged with the record id, and the callback finds it by that
 * tag and caches the bitmap under the same id.
 */
package com.talrotec.tikids.bbt.software.myMediaLibrary.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.CacheManager;
import com.framework.utils.IImageCallBack;
import com.talrotec.tikids.bbt.software.activity.SoftwareDetailsActivity;
import com.talrotec.tikids.bbt.software.myMediaLibrary.bean.MediaLibraryBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.dialog.CustomDialog;
import com.talrotec.tikids.unicom.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaLibraryAdapter extends BaseAdapter {
	List<MediaLibraryBean> list;
	Context context;
	private ListView listView;
	/**
	 * These widget fields are reassigned on every getView call, so they only ever refer to the
	 * most recently built row; the click listeners capture the bean instead of these fields.
	 */
	TextView media_synopsis, media_size, media_name;
	ImageView media_icon;
	ProgressBar progress_media_library;
	ImageButton down_img_btn,down_cancle, play_img_btn;
	LinearLayout down_operate_linear;
	/**
	 * Static and shared by every adapter instance. A record whose _id equals this value is drawn
	 * as complete, and its flag is saved as "100".
	 */
	public static String file_already_exists_ID = "";
	/**
	 * 图片缓存
	 */
	private Map<String,SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Used only by the cancel action, which removes the download identified by the bean's downId.
	 */
	private DownloadManager mgr = null;

	public MediaLibraryAdapter(List<MediaLibraryBean> list, Context context, ListView listView) {
		super();
		mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		this.list = list;
		this.context = context;
		this.listView = listView;

		// The no-argument Handler is bound to the looper of the thread running the constructor. A
		// message with what equal to 1 redraws the list, and other codes are ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 1:
						notifyDataSetChanged();
						break;
					}
				}

				super.handleMessage(msg);
			}
		};		
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private Handler handler = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bitmap bitmap = null;
		final MediaLibraryBean mediaLibraryBean = list.get(position);
		View media_library_item_view = null;
		// convertView is not used, so every call inflates a new row.
		media_library_item_view = LayoutInflater.from(context).inflate(R.layout.media_library_list_item, null);
		media_icon = (ImageView) media_library_item_view.findViewById(R.id.media_icon);
		media_name = (TextView) media_library_item_view.findViewById(R.id.media_name);
		media_synopsis = (TextView) media_library_item_view.findViewById(R.id.media_synopsis);
		progress_media_library = (ProgressBar) media_library_item_view.findViewById(R.id.progress_media_library);
		media_size = (TextView) media_library_item_view.findViewById(R.id.media_size);
		down_img_btn = (ImageButton) media_library_item_view.findViewById(R.id.down_img_btn);
		down_cancle = (ImageButton) media_library_item_view.findViewById(R.id.down_cancle);
		play_img_btn = (ImageButton) media_library_item_view.findViewById(R.id.play_img_btn);
		down_operate_linear = (LinearLayout) media_library_item_view.findViewById(R.id.down_operate_linear);

		media_name.setText(mediaLibraryBean.name);
		// downLoadFlag holds the percentage as a string. Null means no download has started, and
		// the row shows progress 0 with the cancel controls.
		if(mediaLibraryBean.downLoadFlag != null){
			
			// A flag of "100", or a match with file_already_exists_ID, selects the completed
			// layout: summary and play button, with no progress bar.
			if(mediaLibraryBean.downLoadFlag.equals("100") || file_already_exists_ID.equals(mediaLibraryBean._id)){

				media_synopsis.setVisibility(View.VISIBLE);
				media_synopsis.setText(mediaLibraryBean.summary);
				progress_media_library.setVisibility(View.GONE);
				down_operate_linear.setVisibility(View.GONE);
				play_img_btn.setVisibility(View.VISIBLE);
				
				// For example, if file_already_exists_ID is "a7" and this row's _id is "a7" with
				// flag "40", the row is drawn as complete and the bean is saved with flag "100".
				if(file_already_exists_ID.equals(mediaLibraryBean._id)){
					mediaLibraryBean.downLoadFlag = "100";
					mediaLibraryBean.saveToDB(CacheManager.getInstance().getWritableDatabase());
				}
			}else {
				
				play_img_btn.setVisibility(View.GONE);
				media_synopsis.setVisibility(View.GONE);
				progress_media_library.setVisibility(View.VISIBLE);
				// A flag of "45" fills the bar to 45. A non-numeric flag makes parseInt throw a
				// NumberFormatException.
				progress_media_library.setProgress(Integer.parseInt(mediaLibraryBean.downLoadFlag));
				down_operate_linear.setVisibility(View.VISIBLE);
			}
			
		}else {
		
			play_img_btn.setVisibility(View.GONE);
			media_synopsis.setVisibility(View.GONE);
			progress_media_library.setVisibility(View.VISIBLE);
			progress_media_library.setProgress(0);
			down_operate_linear.setVisibility(View.VISIBLE);
		}

		// For example, a fileSize of "12.5" is shown as the size label followed by "12.5M".
		media_size.setText(context.getResources().getString(R.string.software_detail_size) + mediaLibraryBean.fileSize + "M");

		down_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String isCancleStr = context.getResources().getString(R.string.dialog_iscanceldown);
				String ok = context.getResources().getString(R.string.dialog_ok);
				String canlce = context.getResources().getString(R.string.dialog_cancle);
				CustomDialog.showCustomDialog(context, "", isCancleStr, "", ok, canlce, false, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Runs only after the dialog is confirmed. It drops the id from the
						// in-progress map, removes the system download, deletes the stored row,
						// then removes the item from the list and redraws.
						if(SoftwareDetailsActivity.hasDownloadMap != null){
							SoftwareDetailsActivity.hasDownloadMap.remove(mediaLibraryBean._id);
						}

						mgr.remove(mediaLibraryBean.downId);
						mediaLibraryBean.deleteById(CacheManager.getInstance().getWritableDatabase(), mediaLibraryBean._id);
						// List.remove uses equals, which compares fdid, so the first entry with
						// the same fdid is removed.
						list.remove(mediaLibraryBean);
						notifyDataSetChanged();
					}
				});
			}
		});
		
		play_img_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Opens the file named by url under the app's SD-card media path.
				Utils.playAudioOrVideo(context, CacheManagerApp.GET_AV_FILE_FROM_SD_PATH,mediaLibraryBean.url);
			}
		});
		
		//Get the cached image from map
		SoftReference<Bitmap> sf = cacheImages.get(mediaLibraryBean._id);
		// A cleared soft reference returns null, which falls through to a reload.
		if(sf != null){
			bitmap = sf.get();
		}	
		if (bitmap == null) {
			media_icon.setImageResource(R.drawable.soft_ware_list_icon);
			// The tag lets the callback find this ImageView later among the ListView's children.
			media_icon.setTag(mediaLibraryBean._id);
			AsyncGetSimpleCacheImageTask asynGetImg = new AsyncGetSimpleCacheImageTask(
					mediaLibraryBean._id, new imgCallBackLister());
			// The request URL is imgUrl with titImg appended.
			asynGetImg.execute(mediaLibraryBean.imgUrl + mediaLibraryBean.titImg);
		} else {
			media_icon.setImageBitmap(bitmap);
		}

		return media_library_item_view;
	}
	
	/**
	 * Receives each loaded icon, places it on whichever visible view carries the id tag, and
	 * caches it.
	 */
	class imgCallBackLister implements IImageCallBack {

		@Override
		public void imageLoaded(String id, Bitmap imageBitmap) {
			// If no view in the ListView carries the tag, the bitmap is only cached.
			ImageView imgViewByTag = (ImageView) listView.findViewWithTag(id);
			if (null != imgViewByTag) {
				imgViewByTag.setImageBitmap(imageBitmap);
			}
			SoftReference<Bitmap> sf = new SoftReference<Bitmap>(imageBitmap);
			cacheImages.put(id, sf);
		}
	}

}
