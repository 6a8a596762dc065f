/*
 * Lists the device's images, and optionally its MP4 videos, grouped by folder, and lets the user
 * open one folder and pick either several images or one video. getAlbumsInfo reads MediaStore into
 * a map keyed by folder path. getAllImageAndVadio flattens that map into bitmaps, which
 * AlbumAdapter shows as the folder list on the first ViewFlipper page. Opening a folder copies one
 * of its lists into imageList, which ImageAndVadioAdapter draws as a grid on the second page. The
 * listeners share fileInfoList (selected paths), currentType (0 images, 1 video, 100 no folder
 * open) and currentId (open folder index, 6000 for none), and resetFileInfo puts all three back to
 * their idle values.
 */
package com.talrotec.tikids.bbt.myBaby.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.framework.utils.CustomToast;
import com.framework.utils.IImageCallBack;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.myBaby.camera.bean.ImageInfo;
import com.talrotec.tikids.bbt.myBaby.camera.bean.MediaFileBean;
import com.talrotec.tikids.bbt.myBaby.camera.view.AlbumSort;
import com.talrotec.tikids.bbt.myBaby.camera.view.VadioThumbnailAsyncTask;
import com.talrotec.tikids.unicom.R;

import ftp.ConstantUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlbumActivity extends AppAbstractActivity {

	public AlbumActivity() {
	}

	RadioGroup rl_album_layout;
	RadioButton btn_album_image;
	RadioButton btn_album_vadio;
	
	private static final String TAG = "ImageListView";
	/**
	 * IMAGE and VADIO are both the inner map keys built by getAlbumsInfo and the fileType values
	 * stored on each ImageInfo.
	 */
	public static String IMAGE = "image";
	public static String VADIO = "vadio";
	TextView title_name;
	ViewFlipper vf_album_main;
	/**
	 * Each element is one folder: a list holding its image list and/or its video list, with the
	 * image list first when both exist, so index 0 holds videos for a video-only folder.
	 */
	List<List> bitmaps = null;
	AlbumAdapter albumAdapter;
	ListView gv_list;
	AlbumSort albumSort = new AlbumSort();
	private Button title_img_left;
	private Button title_img_right;
	/**
	 * thumbPath marker for the blank tiles appended to the grid; such tiles draw nothing and
	 * ignore clicks.
	 */
	private static final String HINI_ICON = "hiniicon";
	private GridView sdcardImages;
	private BroadcastReceiver mReceiver = null;
	/**
	 * Passed as the result code to setResult when the selection is returned to the caller.
	 */
	public static final int IMAGER_EQUESTCODE = 8000;
	public static final int VADIO_REQUESTCODE = 9000;
	ImageAndVadioAdapter imageAndVadioAdapter;
	/**
	 * ringtoneID of the image most recently added to the selection; reset to 0 whenever a folder
	 * is opened, and sent back with the result.
	 */
	int currentRingtoneID;
	public List<String> fileInfoList;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The receiver is created and registered in each onResume, so it is unregistered and
		// dropped here to keep the two calls paired.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Mount, unmount, eject and media-scanner events on file URIs trigger a full reload of the
		// folder list; any failure during the reload is logged and shown as a toast.
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		iFilter.addDataScheme("file");// 文件
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				try {
					bitmaps.clear();
					getAllImageAndVadio();
					albumAdapter = new AlbumAdapter(bitmaps, 0);
					gv_list.setAdapter(albumAdapter);
				} catch (Exception err) {
					err.printStackTrace();
					Log.i(TAG, "get Thumbnails has err!");
					Toast.makeText(AlbumActivity.this, "no sdcard", Toast.LENGTH_LONG).show();
				}
			}
		};
		registerReceiver(mReceiver, iFilter);

	}

	/**
	 * Rebuilds bitmaps in place, so adapters that already hold this list see the new content. Keys
	 * are folder paths sorted by albumSort, and a path ending in "Camera" is moved to the front.
	 * Example: sorted keys [A, B/Camera, C] build [A], then [A, C], and the final insert gives
	 * [B/Camera, A, C].
	 */
	private void getAllImageAndVadio() {
		bitmaps.clear();
		List cameraList = null;
		Map<String, Map<String, List<ImageInfo>>> albums = getAlbumsInfo();
		// An empty map, which is returned when MediaStore cannot be queried, leaves bitmaps empty.
		if (albums != null && albums.size() > 0) {
			Set<String> set = albums.keySet();
			List list = new ArrayList<String>(set);
			Collections.sort(list, albumSort);
			for (int i = 0; i < list.size(); i++) {
				// Every key ending in "Camera" gets a fresh cameraList; the one before it is put
				// at the front of bitmaps, as the last is below, rather than in sorted position.
				if (((String) list.get(i)).endsWith("Camera")) {
					if (cameraList != null && cameraList.size() > 0)
						bitmaps.add(0, cameraList);
					cameraList = new ArrayList();
					Map<String, List<ImageInfo>> al = albums.get(list.get(i));
					if (al.containsKey(IMAGE))
						cameraList.add(al.get(IMAGE));
					if (al.containsKey(VADIO))
						cameraList.add(al.get(VADIO));
				} else {
					List<List<ImageInfo>> lists = new ArrayList<List<ImageInfo>>();
					Map<String, List<ImageInfo>> al = albums.get(list.get(i));
					if (al.containsKey(IMAGE)) {
						lists.add(al.get(IMAGE));
					}
					if (al.containsKey(VADIO)) {
						lists.add(al.get(VADIO));
					}
					bitmaps.add(lists);
				}
			}
			// The last Camera album is inserted only if it had at least one list, and always at
			// index 0.
			if (cameraList != null && cameraList.size() > 0) {
				bitmaps.add(0, cameraList);
			}
		}
	}

	/**
	 * 获得所有选中文件的路径
	 */
	public List<String> getSelectFilePath() {
		// Returns the live selection list itself, so callers see later changes and can change it.
		if (fileInfoList != null)
			return fileInfoList;
		return null;
	}

	/**
	 * Default image limit; ensureUI replaces it with the "maxImageCount" extra when that extra is
	 * nonzero.
	 */
	public int MAXICONCOUNT = 9;
	public int MAXVADIOCOUNT = 1;
	/**
	 * Limits are in megabytes and are compared against the byte size from MediaStore: 10 gives
	 * 10485760 bytes here, and 50 gives 52428800 for videos.
	 */
	public int PHOTO_MAXIMUM = 10;
	public int VADIO_MAXIMUM = 50;
	int window_height;
	int window_width;
	/**
	 * 100 means the folder list is showing, with no folder open and no media type chosen.
	 */
	int currentType = 100;
	/**
	 * When false, getAlbumsInfo skips videos, and the confirm button returns a result instead of
	 * opening SendMomentActivity.
	 */
	boolean isAddVadio = true;
	boolean isFinish = true;
	@Override
	public void ensureUI(Bundle savedInstanceState) {
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// The Android window API requires requestWindowFeature to run before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_main);

		// Tile sizes in both adapters are derived from this width, one quarter per column.
		window_width = getWindowManager().getDefaultDisplay().getWidth();
		window_height = getWindowManager().getDefaultDisplay().getHeight();

		Intent intent = this.getIntent();
		isAddVadio = intent.getBooleanExtra("isAddVadio", true);
		isFinish = intent.getBooleanExtra("isFinish", true);
		
		// A missing extra reads as 0 and keeps the default of 9.
		int maxImageCount = intent.getIntExtra("maxImageCount", 0);
		if(maxImageCount!=0){
			MAXICONCOUNT = maxImageCount;
		}
		
		title_img_right = (Button) findViewById(R.id.title_btn_right);
		title_img_right.setBackgroundResource(R.drawable.next_btn);
		title_img_left = (Button) findViewById(R.id.title_btn_left);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.picture_source_gallery));

		
		vf_album_main = (ViewFlipper) findViewById(R.id.vf_album_main);
		gv_list = (ListView) findViewById(R.id.gv_list);
		// 绑定布局

		bitmaps = new ArrayList<List>();
		// 读取所有图片与视频
		getAllImageAndVadio();
		// 将其添加到表中
		albumAdapter = new AlbumAdapter(bitmaps, 0);
		// bitmaps must already exist before this load, because getAllImageAndVadio clears it
		// first.
		gv_list.setAdapter(albumAdapter);

		rl_album_layout = (RadioGroup) findViewById(R.id.rl_album_layout);
		btn_album_image = (RadioButton) findViewById(R.id.btn_album_image);
		btn_album_vadio = (RadioButton) findViewById(R.id.btn_album_vadio);
		fileInfoList = new ArrayList<String>();
		sdcardImages = (GridView) findViewById(R.id.gridview);

		// Opening a folder flips to the grid page and fills imageList from the folder's first
		// list. currentId is set before a radio button is checked, because checking it may fire
		// the radio-group listener, which reloads imageList from bitmaps[currentId].
		gv_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				title_img_right.setVisibility(View.GONE);
				imageList.clear();
				vf_album_main.setInAnimation(AlbumActivity.this,
						R.anim.fade_in);
				vf_album_main.setDisplayedChild(1);
				title_name.setText(getResources().getString(
						R.string.title_select));
				// Index 0 is the image list when the folder has images; otherwise it is the video
				// list.
				imageList.addAll((List) bitmaps.get(position).get(0));
				
				currentType = 0;
				currentId = position;
				// Two lists means the folder has both images and videos, so both tabs are shown
				// and images are selected first.
				if (bitmaps.get(position).size() > 1) {
					btn_album_vadio.setVisibility(View.VISIBLE);
					btn_album_image.setVisibility(View.VISIBLE);
					
					btn_album_image.setChecked(true);
					btn_album_image.setText(String.format(
							getResources().getString(R.string.photo_num),
							imageList.size()));
					
					btn_album_vadio.setText(String.format(
							getResources().getString(R.string.vedio_num),
							((List) bitmaps.get(position).get(1)).size()));
					
				} else {
					
					// With a single list, the first item's fileType tells which kind the folder
					// holds; every list built by getAlbumsInfo has at least one item.
					if (imageList.get(0).fileType.equals(IMAGE)) {
						currentType = 0;
						btn_album_image.setChecked(true);
						btn_album_image.setText(String.format(
								getResources().getString(R.string.photo_num),
								imageList.size()));
						btn_album_vadio.setVisibility(View.GONE);
						btn_album_image.setVisibility(View.VISIBLE);
					}else{
						currentType = 1;
						btn_album_vadio.setChecked(true);
						btn_album_vadio.setText(String.format(
								getResources().getString(R.string.vedio_num),
								imageList.size()));
						btn_album_image.setVisibility(View.GONE);
						btn_album_vadio.setVisibility(View.VISIBLE);
					}
				}
				
				// Four HINI_ICON tiles are appended after the real items and are drawn blank at
				// the end of the grid.
				int count = 0;
				while (count < 4) {
					ImageInfo imageInfo = new ImageInfo();
					imageInfo.thumbPath = HINI_ICON;
					imageList.add(imageInfo);
					count++;
				}
				fileInfoList.clear();
				currentRingtoneID = 0;
				// A new adapter per folder also registers itself as the grid's scroll listener and
				// starts with thumbnail loading enabled in getView.
				imageAndVadioAdapter = new ImageAndVadioAdapter(imageList,
						sdcardImages);
				sdcardImages.setAdapter(imageAndVadioAdapter);
			}
		});

		// Toggles selection of a grid item after a size check. Images can be selected up to
		// MAXICONCOUNT and a single video up to MAXVADIOCOUNT. Selecting locks the other tab, so
		// one selection never mixes kinds.
		sdcardImages.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				ImageInfo mImageInfo = imageList.get(position);
				// Video items may carry a real thumbnail path, so only an exact HINI_ICON match
				// marks a blank tile.
				if (mImageInfo.thumbPath == null
						|| !mImageInfo.thumbPath.equals(HINI_ICON)) {
					if (currentType == 0) {
						if (mImageInfo.size > PHOTO_MAXIMUM * 1024 * 1024) {
							new CustomToast(AlbumActivity.this).show(getResources()
									.getString(R.string.sizeoutofrange));
						} else {
							final ImageView iv_selected = (ImageView) view.findViewById(R.id.cb_select);
							// The path list is the selection record; isSecect and the check icon
							// follow it. Emptying the list unlocks both tabs again.
							if (AlbumActivity.this.fileInfoList.contains(mImageInfo.path)) {
								AlbumActivity.this.fileInfoList.remove(mImageInfo.path);
								mImageInfo.setIsSecect(0);
								iv_selected.setVisibility(View.GONE);
								if (AlbumActivity.this.fileInfoList.size() == 0) {
									title_img_right.setVisibility(View.GONE);
									btn_album_vadio.setBackgroundResource(R.drawable.album_item_bj);
									btn_album_vadio.setClickable(true);
									btn_album_image.setBackgroundResource(R.drawable.album_item_bj);
									btn_album_image.setClickable(true);
								}
							} else {
								title_img_right.setVisibility(View.VISIBLE);
								btn_album_vadio.setBackgroundColor(getResources().getColor(R.color.color_15));
								btn_album_vadio.setClickable(false);
								
								// At the limit, the item is not added and a toast shows the count;
								// the video tab stays locked.
								if (AlbumActivity.this.fileInfoList.size() < MAXICONCOUNT) {
									
									AlbumActivity.this.fileInfoList.add(mImageInfo.path);
									currentRingtoneID = mImageInfo.ringtoneID;
									if (mImageInfo.getIsSecect() == 0) {
										mImageInfo.setIsSecect(1);
										iv_selected.setVisibility(View.VISIBLE);
									} else {
										mImageInfo.setIsSecect(0);
										iv_selected.setVisibility(View.GONE);
									}
									
								} else {
									new CustomToast(AlbumActivity.this).show(String.format(getResources()
											.getString(R.string.album_icon_count), MAXICONCOUNT));
								}
							}
						}
					} else {
						if (mImageInfo.size > VADIO_MAXIMUM * 1024 * 1024) {
							new CustomToast(AlbumActivity.this).show(getResources()
									.getString(R.string.videosizeoutofrange));
						} else {
							final ImageView iv_selected = (ImageView) view.findViewById(R.id.cb_select);
							if (fileInfoList.contains(mImageInfo.path)) {
								fileInfoList.remove(mImageInfo.path);
								mImageInfo.setIsSecect(0);
								iv_selected.setVisibility(View.GONE);
								title_img_right.setVisibility(View.GONE);
								btn_album_image.setBackgroundResource(R.drawable.album_item_bj);
								btn_album_image.setClickable(true);
							} else {
								title_img_right.setVisibility(View.VISIBLE);
								btn_album_image.setBackgroundColor(getResources().getColor(R.color.color_15));
								btn_album_image.setClickable(false);
								// With a limit of 1, this branch runs only on an empty list, so
								// clear() does no more than guard the single slot.
								if (fileInfoList.size() < MAXVADIOCOUNT) {
									fileInfoList.clear();
									fileInfoList.add(mImageInfo.path);
									
									if (mImageInfo.getIsSecect() == 0) {
										mImageInfo.setIsSecect(1);
										iv_selected.setVisibility(View.VISIBLE);
									} else {
										mImageInfo.setIsSecect(0);
										iv_selected.setVisibility(View.GONE);
									}
									
								} else {
									new CustomToast(AlbumActivity.this)
											.show(getResources()
													.getString(
															R.string.toast_message_vedio_onlyone));
								}
							}

						}
					}
				}
			}

		});

		// 设置当选择类表视频，选择视频的监听事件

		rl_album_layout
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// currentId is 6000 after resetFileInfo, so the clearCheck calls made when
						// leaving the grid do not reload a folder.
						if(currentId==6000){
							return;
						}
						
						// Changing tabs drops the whole selection, so the isSecect flags of the
						// selected items are cleared first and no stale check marks are drawn
						// later.
						if (fileInfoList != null && fileInfoList.size() > 0) {
							for (int i = 0, size = imageList == null ? 0
									: imageList.size(); i < size; i++) {
								ImageInfo ii = imageList.get(i);
								if (fileInfoList.contains(ii.path)) {
									ii.setIsSecect(0);
								}
							}
						}
						
						fileInfoList.clear();
						if (checkedId == R.id.btn_album_image) {
							currentType = 0;
							imageList.clear();
							imageList
									.addAll((List) bitmaps.get(currentId).get(0));
							btn_album_image.setText(String.format(
									getResources().getString(R.string.photo_num),
									imageList.size()));
						} else {
							
							currentType = 1;
							imageList.clear();
							// A folder with one list has index 0 as its only list, which holds
							// videos for a video-only folder.
							if (bitmaps.get(currentId).size() > 1) {
								imageList
										.addAll((List) bitmaps.get(currentId)
												.get(1));
							} else {
								imageList
										.addAll((List) bitmaps.get(currentId)
												.get(0));
							}
							btn_album_vadio.setText(String.format(
									getResources().getString(R.string.vedio_num),
									imageList.size()));
						}

						// The grid adapter holds imageList itself, so the in-place clear and
						// addAll only need this notification.
						if (imageAndVadioAdapter != null)
							imageAndVadioAdapter.notifyDataSetChanged();
					}
				});

		// goBack runs before clearCheck so currentId is already 6000 when the radio listener
		// fires. The tab buttons are then restored to their unlocked look.
		this.title_img_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
				title_img_right.setVisibility(View.GONE);
				rl_album_layout.clearCheck();
				btn_album_image.setBackgroundResource(R.drawable.album_item_bj);
				btn_album_image.setClickable(true);
				btn_album_vadio.setBackgroundResource(R.drawable.album_item_bj);
				btn_album_vadio.setClickable(true);
			}
		});

		// Confirms the selection. fileType 6 means images and 4 means video, and type stays -1
		// when no folder is open.
		this.title_img_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is published in three places (a static field, an app static and
				// ConstantUtils) before SendMomentActivity starts, and this activity stays open.
				if(isAddVadio){
					int type = -1;
					if(currentType!=100){
						if (currentType == 0) {
							type = 6;
						} else {
							type = 4;
						}
					}
					
					List<MediaFileBean> media_file_list = new ArrayList<MediaFileBean>();
					// getSelectFilePath returns fileInfoList, so index i reads the same list the
					// loop is bounded by.
					for (int i = 0; i < getSelectFilePath().size(); i++) {
						MediaFileBean mediaFileBean = new MediaFileBean();
						mediaFileBean.filePath = fileInfoList.get(i);
						mediaFileBean.fileType = type;
						mediaFileBean.fileSelected = false;
						media_file_list.add(mediaFileBean);
					}				
					TIKidsApp.momentSelectedFileType = type;
					SelectMediaFileActivity.media_selected_list = media_file_list;
					ConstantUtils.getInstance().pushObject("media_selected_list", media_file_list);

					Intent intent = new Intent();
					intent.putExtra("isSelectLocalPic", true);			
					intent.setClass(AlbumActivity.this, SendMomentActivity.class);
					startActivity(intent);
					
				}else{
					// The result carries the paths, the type code (absent when currentType is 100)
					// and currentRingtoneID; the selection is reset only after finish is
					// requested.
					Intent filepath = new Intent();
					filepath.putStringArrayListExtra("filePath",(ArrayList<String>) getSelectFilePath());
					if(currentType!=100){
						if (currentType == 0) {
							filepath.putExtra("fileType", 6);
						} else {
							filepath.putExtra("fileType", 4);
						}
					}
					filepath.putExtra("currentRingtoneID", currentRingtoneID);
					
					setResult(IMAGER_EQUESTCODE, filepath);
					finish();
					resetFileInfo();
				}
			}
		});
	}

	/**
	 * From the folder list, back closes the activity; from the grid, it clears the selection and
	 * flips back to page 0. Both paths leave currentType at 100 and currentId at 6000.
	 */
	public void goBack(){
		if(currentType==100){
			resetFileInfo();
			finish();
		}else{
			resetFileInfo();
			vf_album_main.setOutAnimation(AlbumActivity.this,
					R.anim.fade_out);
			title_name.setText(getResources().getString(
					R.string.picture_source_gallery));
			vf_album_main.setDisplayedChild(0);
		}
	}
	
	/**
	 * A first BACK press does the same as the title's left button; repeats and every other key are
	 * reported as handled without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			goBack();
			title_img_right.setVisibility(View.GONE);
			rl_album_layout.clearCheck();
			btn_album_image.setBackgroundResource(R.drawable.album_item_bj);
			btn_album_image.setClickable(true);
			btn_album_vadio.setBackgroundResource(R.drawable.album_item_bj);
			btn_album_vadio.setClickable(true);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * One row per folder, showing the first item's thumbnail, the folder name and the total number
	 * of items.
	 */
	public class AlbumAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List list;
		int type;

		public AlbumAdapter(List list, int type) {
			mInflater = LayoutInflater.from(AlbumActivity.this);
			this.list = list;
			this.type = type;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder = null;
			int size = (list == null ? 0 : list.size());
			Object ob = list.get(position);
			// The cover is the first item of the folder's first list: an image when the folder has
			// any, otherwise a video.
			ImageInfo im = ((ImageInfo) ((List) ((List) ob).get(0)).get(0));
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.album_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.path = (TextView) convertView.findViewById(R.id.path);
				holder.picturecount = (TextView) convertView
						.findViewById(R.id.picturecount);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			RelativeLayout.LayoutParams ls = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
			// Four covers per screen width minus 20 pixels: on a 720-pixel-wide display that is
			// 175 by 175.
			ls.width = (window_width - 20) / 4;
			ls.height = (window_width - 20) / 4;
			holder.icon.setLayoutParams(ls);
			holder.icon.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
			holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.soft_default));
			// The loader callback finds the view by this tag within the list, so a recycled row
			// whose tag has since changed is not overwritten.
			holder.icon.setTag(im.path + position + "");
			
			
			VadioThumbnailAsyncTask asyncTask = new VadioThumbnailAsyncTask(
					AlbumActivity.this, 0, position, im.path, (window_width - 20) / 4, im.ringtoneID, new IImageCallBack() {
						@Override
						public void imageLoaded(String tag, Bitmap bitmap) {
							if (bitmap != null) {
								ImageView im = (ImageView) parent.findViewWithTag(tag);
								if (im != null)
									im.setImageBitmap(bitmap);
							}
						}
					});
			asyncTask.execute();
			
			
			holder.path.setText(im.album);

			int i = 0;
			int y = 0;
			// The item count adds both lists. For example, 12 images and 3 videos show "(15)". A
			// video-only folder counts its videos through index 0.
			if (((List) list.get(position)).get(0) == null) {
				i = 0;
			} else {
				i = ((List) ((List) list.get(position)).get(0)).size();
			}
			if (((List) list.get(position)).size() > 1) {
				if (((List) list.get(position)).get(1) == null) {
					y = 0;
				} else {
					y = ((List) ((List) list.get(position)).get(1)).size();
				}
			}
			holder.picturecount.setText("(" + (i + y) + ")");
			return convertView;
		}

		private class ViewHolder {
			TextView path;
			ImageView icon;
			TextView picturecount;
		}
	}

	/**
	 * 加载的图片
	 * 
	 * @param start_index
	 * @param end_index
	 */
	private void pageImgLoad(int start_index, int end_index) {
		// Loads grid items from start_index up to but not including end_index; each one's cell is
		// found by its offset from the first visible position.
		for (int i = start_index; i < end_index; i++) {

			View parent = sdcardImages.getChildAt(i
					- sdcardImages.getFirstVisiblePosition());
			ImageInfo im = (ImageInfo) imageAndVadioAdapter.getItem(i);
			syncLoadImage(parent, i, im); // 读取并且显示所有的
		}
	}

	/**
	 * Mode 0 with the item's ringtoneID is used on the image tab, and mode 1 with 0 on the video
	 * tab. The callback searches only inside the given view for the tagged ImageView.
	 */
	private void syncLoadImage(View parent, int position, ImageInfo im) {
		if (currentType == 0) {
			VadioThumbnailAsyncTask asyncTask = new VadioThumbnailAsyncTask(
					AlbumActivity.this, 0, position, im.path, window_width / 4, im.ringtoneID, new IImageCallBack() {
						@Override
						public void imageLoaded(String tag, Bitmap bitmap) {
							if (bitmap != null) {
								ImageView im = (ImageView) parent.findViewWithTag(tag);
								if (im != null)
									im.setImageBitmap(bitmap);
							}
						}
					});
			asyncTask.execute();
		} else {
			// 生成视频第一帧的缩略图

			VadioThumbnailAsyncTask asyncTask = new VadioThumbnailAsyncTask(
					AlbumActivity.this, 1, position, im.path, window_width / 4, 0, new IImageCallBack() {
						@Override
						public void imageLoaded(String tag, Bitmap bitmap) {
							if (bitmap != null) {
								ImageView im = (ImageView) parent.findViewWithTag(tag);
								if (im != null)
									im.setImageBitmap(bitmap);
							}
						}
					});
			asyncTask.execute();
		}
	}

	/**
	 * Shared by the grid adapter, the click listeners and resetFileInfo; it is always changed in
	 * place, never replaced.
	 */
	List<ImageInfo> imageList = new ArrayList<ImageInfo>();

	/**
	 * Draws imageList as square tiles a quarter of the screen wide. It also listens to the grid's
	 * scroll so thumbnails are fetched only when scrolling stops.
	 */
	public class ImageAndVadioAdapter extends BaseAdapter implements
			OnScrollListener {
		private LayoutInflater mInflater;
		private List list;
		private GridView mListView;
		/**
		 * True until the first scroll-state change; until then getView starts each thumbnail load
		 * itself.
		 */
		private boolean isFirestRun = true;

		public ImageAndVadioAdapter(List list, GridView listView) {
			mInflater = LayoutInflater.from(AlbumActivity.this);
			this.list = list;
			mListView = listView;
			mListView.setOnScrollListener(this);
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder = null;
			int size = (list == null ? 0 : list.size());
			ImageInfo im = (ImageInfo) list.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.album_image_main_item, null);
				holder = new ViewHolder();
				holder.cb_select = (ImageView) convertView
						.findViewById(R.id.cb_select);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.imageItem);
				holder.im_icon = (ImageView) convertView
						.findViewById(R.id.im_icon);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// im_icon is shown on every real tile while the video tab is active, and hidden on
			// blank tiles.
			if (currentType == 1) {
				holder.im_icon.setVisibility(View.VISIBLE);
			} else {
				holder.im_icon.setVisibility(View.GONE);
			}
			if (im.isSecect == 1) {
				holder.cb_select.setVisibility(View.VISIBLE);
			} else {
				holder.cb_select.setVisibility(View.GONE);
			}
			// Blank tiles keep the square size but get no image and no tag, so no load targets
			// them.
			if (im.thumbPath != null && im.thumbPath.equals(HINI_ICON)) {
				RelativeLayout.LayoutParams ls = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
				ls.width = (window_width / 4);
				ls.height = ls.width;
				holder.icon.setLayoutParams(ls);
				holder.icon.setImageDrawable(null);
				holder.im_icon.setVisibility(View.GONE);
			} else {
				RelativeLayout.LayoutParams ls = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
				ls.width = (window_width / 4);
				ls.height = ls.width;
				holder.icon.setLayoutParams(ls);
				holder.icon.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
				holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.soft_default));
				holder.icon.setTag(im.path + position);
				// After the first scroll, getView only sets the default drawable, and pageImgLoad
				// supplies the bitmap once scrolling goes idle.
				if (isFirestRun) {
					syncLoadImage(parent, position, im);
				}
			}
			
			return convertView;
		}

		private class ViewHolder {
			ImageView cb_select;
			ImageView icon;
			ImageView im_icon;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The visible range is stored for onScrollStateChanged. End is clamped to
			// totalItemCount - 1 when the visible window reaches the end.
			_start_index = firstVisibleItem;
			_end_index = firstVisibleItem + visibleItemCount;
			if (_end_index >= totalItemCount) {
				_end_index = totalItemCount - 1;
			}
			BaseAdapter adp = (BaseAdapter) view.getAdapter();
			if (adp == null) {
				pageImgLoad(_start_index, _end_index);
			}
		}

		private int mScrollState = 0;
		int _start_index = 0;
		int _end_index = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any scroll-state change switches this adapter to idle-only loading for the rest of
			// its life.
			isFirestRun = false;
			int old = mScrollState;
			mScrollState = scrollState;

			// On reaching idle, thumbnails for the last range reported by onScroll are requested.
			if (mScrollState == SCROLL_STATE_IDLE) {
				pageImgLoad(_start_index, _end_index);
			}
		}

	}

	/**
	 * Clears the check flag of every selected item still in imageList, empties the selection, and
	 * returns currentType and currentId to their idle values.
	 */
	private void resetFileInfo() {
		for (int i = 0, size = imageList == null ? 0 : imageList.size(); i < size; i++) {
			ImageInfo ii = imageList.get(i);
			if (fileInfoList.contains(ii.path)) {
				ii.setIsSecect(0);
			}
		}
		if (fileInfoList != null && fileInfoList.size() > 0){
			fileInfoList.clear();
		}
		
		currentType = 100;
		currentId = 6000;
	}

	@Override
	public void fillData() {
	}

	@Override
	public void refreshUI() {
	}

	@Override
	public void refreshUI(Object data) {
	}

	@Override
	public void loadData(Intent intent) {
	}

	/**
	 * Index into bitmaps of the open folder; 6000 marks that no folder is open.
	 */
	int currentId = 6000;

	@SuppressWarnings("rawtypes")
	public Map<String, Map<String, List<ImageInfo>>> getAlbumsInfo() {
		Map<String, Map<String, List<ImageInfo>>> albumsInfos = new HashMap<String, Map<String, List<ImageInfo>>>();
		StringBuffer pathstr = new StringBuffer();
		// 首先得到图片资料
		Cursor mCursor = null;
		try {
			mCursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,// 系统
																	// externalStorage的图片
					null, null, null, MediaStore.Images.Media.DATE_ADDED
							+ " desc");
			if (mCursor == null) {
				Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG)
						.show();
				return albumsInfos;
			}
		} catch (Exception e) {
			closeCursor(mCursor, false);
			Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
			return albumsInfos;
		}
		String _path = MediaStore.Images.ImageColumns.DATA;
		String _album = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
		if (mCursor.moveToFirst()) {
			List<ImageInfo> images = null;

			do {
				ImageInfo imageinfo;
				// 图片
				int size = mCursor.getInt(mCursor
						.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
				if (0 < size) {
					int _id = mCursor.getInt(mCursor
							.getColumnIndex(MediaStore.Images.ImageColumns._ID));
					String path = mCursor.getString(mCursor
							.getColumnIndex(_path));
					String album = mCursor.getString(mCursor
							.getColumnIndex(_album));
					// The folder key is the path up to its last slash: "/sdcard/DCIM/Camera/a.jpg"
					// gives "/sdcard/DCIM/Camera".
					String albumpath = path.substring(0,
							path.lastIndexOf("/"));

					// 获取图片铃声的铃声ID
					int ringtoneID = mCursor
							.getInt(mCursor
									.getColumnIndex(MediaStore.Images.ImageColumns._ID));
					
					// A media store without this column gives no value.
					int isprivate = mCursor.getColumnIndex("isprivate");
					String isSend = isprivate < 0 ? null : mCursor.getString(isprivate);
					
					if(StringUtils.isBlank(isSend)){
					}
					
					imageinfo = new ImageInfo();
					imageinfo.id = _id;
					imageinfo.path = path;
					imageinfo.size = size;
					imageinfo.album = album;
					imageinfo.fileType = IMAGE;
					imageinfo.uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
							.toString();
					imageinfo.ringtoneID = ringtoneID;
					imageinfo.isSecect = 0;
					// Only images have been added at this point, so any existing entry already has
					// an IMAGE list.
					if (albumsInfos.containsKey(albumpath)) {
						images = albumsInfos.get(albumpath).get(IMAGE);
						images.add(imageinfo);
					} else {
						images = new ArrayList<ImageInfo>();
						images.add(imageinfo);
						Map<String, List<ImageInfo>> infos = new HashMap<String, List<ImageInfo>>();
						infos.put(IMAGE, images);
						albumsInfos.put(albumpath, infos);
					}
				}
			} while (mCursor.moveToNext());
		}
		closeCursor(mCursor, false);
		// 视频
		if(isAddVadio){
			String[] thumbColumns = new String[] { MediaStore.Video.Thumbnails.DATA,
					MediaStore.Video.Thumbnails.VIDEO_ID };
			String[] mediaColumns = { MediaStore.Video.Media._ID,
					MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
					MediaStore.Video.Media.MIME_TYPE,
					MediaStore.Video.Media.DISPLAY_NAME,
					MediaStore.Video.Media.SIZE,
					MediaStore.Video.Media.ALBUM,
					MediaStore.Video.Media.DATE_ADDED };
			Cursor managedQueryCursor = null;
			try {
				// managedQuery ties this cursor to the activity's lifecycle, which is why it is
				// closed through closeManagedQueryCursor.
				managedQueryCursor = managedQuery(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns,
						null, null, MediaStore.Video.Media.DATE_ADDED + "  desc ");
				if (managedQueryCursor == null) {
					Toast.makeText(
							this,
							getResources().getString(R.string.SDcard_no_vadio),
							Toast.LENGTH_LONG).show();
					return albumsInfos;
				}
			} catch (Exception e) {
				closeManagedQueryCursor(managedQueryCursor);
				Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG)
						.show();
				return albumsInfos;
			}
			if (managedQueryCursor.moveToFirst()) {

				do {
					ImageInfo info = new ImageInfo();
					// 视频
					String vadioType = managedQueryCursor
							.getString(managedQueryCursor
									.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
					// Only rows whose MIME type is exactly "video/mp4" are kept.
					if (vadioType.equals("video/mp4")) {
						int id = managedQueryCursor
								.getInt(managedQueryCursor
										.getColumnIndex(MediaStore.Video.Media._ID));
						// One thumbnail query per video; the first matching row's DATA becomes
						// thumbPath, which stays null when none exists.
						Cursor thumbCursor = getContentResolver().query(
								MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
								thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID
										+ "=" + id, null, null);
						if (thumbCursor.moveToFirst()) {
							info.thumbPath = thumbCursor.getString(thumbCursor
									.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
						}
						closeCursor(thumbCursor, false);
						int size = managedQueryCursor.getInt(managedQueryCursor
								.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
						if (0 < size) {
							String path = managedQueryCursor
									.getString(managedQueryCursor
											.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
							String album = managedQueryCursor
									.getString(managedQueryCursor
											.getColumnIndex(MediaStore.Video.Media.ALBUM));
							String albumpath = path.substring(0,
									path.lastIndexOf("/"));
							info.id = id;
							info.path = path;
							info.size = size;
							info.album = album;
							info.isSecect = 0;
							info.fileType = VADIO;
							info.displayName = managedQueryCursor
									.getString(managedQueryCursor
											.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME));
							// A folder that already has images gains a VADIO list, so one entry
							// can hold both kinds.
							if (albumsInfos.containsKey(albumpath)) {
								Map<String, List<ImageInfo>> maps = albumsInfos
										.get(albumpath);
								if (maps.containsKey(VADIO)) {
									maps.get(VADIO).add(info);
								} else {
									List<ImageInfo> vadios = new ArrayList<ImageInfo>();
									vadios.add(info);
									maps.put(VADIO, vadios);
								}
							} else {
								List<ImageInfo> vadios = new ArrayList<ImageInfo>();
								vadios.add(info);
								Map<String, List<ImageInfo>> infos = new HashMap<String, List<ImageInfo>>();
								infos.put(VADIO, vadios);
								albumsInfos.put(albumpath, infos);
							}
						}
					}
				} while (managedQueryCursor.moveToNext());
			}
			closeManagedQueryCursor(managedQueryCursor);
		}
		return albumsInfos;
	}

	/**
	 * 关闭ManagedQuery查询得到的Cursor的统一方法
	 * 
	 * @param cursor
	 */
	@SuppressWarnings("deprecation")
	private void closeManagedQueryCursor(Cursor cursor) {
		closeCursor(cursor, true);
	}

	/**
	 * 关闭Cursor的统一方法
	 * 
	 * @param cursor
	 * @param isManagedQueryCursor
	 */
	private void closeCursor(Cursor cursor, boolean isManagedQueryCursor) {
		// Managed cursors are left open on API 14 and above. Any other cursor is closed only when
		// it is non-null and still open, so repeated calls do nothing.
		if (Build.VERSION.SDK_INT >= 14 && isManagedQueryCursor) {
			// ICS及以上版本，ManagedQuery得到的Cursor不在此关闭
			return;
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
}
