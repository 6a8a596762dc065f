/*
 * Backs a ListView of moment cards from a list of SplendidMomentsBean objects, inflating each row
 * once and reusing it through a ViewHolder stored as the view's tag. getView works out how many
 * tiles the card shows: the comma-separated image paths, or a single tile for a video. It sizes
 * the image frame from that count, hands the grid to MomentsListItemGridviewAdapter, and routes
 * taps to openDetail. openDetail sends video moments to a player activity, asking for confirmation
 * when not on Wi-Fi, and passes image moments to MomentPicActivity. A separate thumbnail path
 * writes a video frame to a cache file on a background thread, then loads it through a
 * soft-reference bitmap cache on the handler's thread.
 */
package com.talrotec.tikids.bbt.myBaby.splendidMoments.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.utils.CacheManager;
import com.framework.utils.IImageCallBack;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.activity.VideoViewActivity;
import com.talrotec.tikids.bbt.cc.play.MediaPlayActivity;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.activity.MomentPicActivity;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.bean.SplendidMomentsBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.ImageDownLoadAsyncTask;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.dialog.CustomDialog;
import com.talrotec.tikids.bbt.utils.pagecontrol.PageControlView;
import com.talrotec.tikids.unicom.R;
import com.melvitix.voice.sdk.IPlayBackCallback;
import com.melvitix.voice.sdk.VoicePlaySdk;
import com.melvitix.voice.sdk.download.IDownloadCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MomentsCardAdapter extends BaseAdapter {

	/**
	 * Height for single-image cards, set by the constructor to 9/16 of the screen width; for
	 * example, 1080 * 9 / 16 = 607 after integer division.
	 */
	public static int img_height = 0;
	private Activity activity;
	String commonPath;
	String imagePath;
	String videoPath;
	int topPadding = 0, leftPadding = 0, rightPadding = 0, bottomPadding = 0;
	Utils utils;
	/**
	 * Keyed by thumbnail file path; soft references let the runtime reclaim bitmaps under memory
	 * pressure, and setImage reloads on a miss.
	 */
	private Map<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Raw list that getView casts element by element to SplendidMomentsBean.
	 */
	private List splendidMomentsList = new ArrayList();
	private ListView listView;

	/**
	 * Supplied by the caller; the thumbnail thread posts view updates through it, so it must run
	 * on the UI thread. It is also passed to each grid adapter.
	 */
	private Handler handler = null;
	int width = 0;
	int height = 0;
	String down_video_percent = "";
	public Hashtable threadMap = new Hashtable();

	AlertDialog.Builder builder;

	/**
	 * Records the screen size into TIKidsApp, derives the image sizes, and converts 5dp to pixels
	 * for the day label's top and bottom padding.
	 */
	public MomentsCardAdapter(List list, Activity ac, ListView lv, VoicePlaySdk voicePlaySdk, Handler handler) {
		TIKidsApp.screenWidth = ac.getWindowManager().getDefaultDisplay().getWidth();
		TIKidsApp.screenHeight = ac.getWindowManager().getDefaultDisplay().getHeight();
		img_weight = TIKidsApp.screenWidth;
		img_height = TIKidsApp.screenWidth *9/16;
		splendidMomentsList = list;
		activity = ac;
		listView = lv;
		this.handler = handler;
		this.voicePlaySdk = voicePlaySdk;
		topPadding = Utils.dip2px(activity, 5);
		leftPadding = 0;
		rightPadding = 0;
		bottomPadding = Utils.dip2px(activity, 5);

	}

	public int getCount() {
		return splendidMomentsList == null ? 0 : splendidMomentsList.size();
	}

	/**
	 * Returns the position index rather than the bean, so callers that need the bean must index
	 * the list themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	VoicePlaySdk voicePlaySdk;
	/**
	 * Holds the _id of the moment whose voice clip is playing; playback callbacks set it on begin
	 * and reset it to empty on end.
	 */
	private String cacheVoiceKey = "";

	int img_weight = 0;
	int count = 0;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The bean's path fields are copied into instance fields, so those fields always reflect
		// the most recently bound row.
		final SplendidMomentsBean splendidMomentsBean = (SplendidMomentsBean) splendidMomentsList.get(position);
		commonPath = splendidMomentsBean.commonPath;
		imagePath = splendidMomentsBean.imagePath;
		videoPath = splendidMomentsBean.videoPath;
		String video_playURL = CacheManagerApp.FTP_FILE_URL + splendidMomentsBean.commonPath + splendidMomentsBean.videoPath;

		final String[] images;
		
		// A video moment is treated as one tile, so the layout uses single-image sizing; the
		// contents of the one-element array are never read here.
		if(StringUtils.isBlank(videoPath)){
			images = splendidMomentsBean.imagePath.split(",");
		}else{
			images = new String[1];
		}
		count = images == null ? 0 : images.length;
		int width = CacheManagerApp.WIDTH_PIXELS;
		int screen_space = 50;
		int gridviewItmeHeight = 0;
		// With more than three tiles, the grid has three columns and two gaps; at width 1080 that
		// gives (1080 - 20 - 50) / 3 = 336. With fewer tiles they share one row: two tiles give
		// (1080 - 10 - 50) / 2 = 510.
		if(count>3){
			gridviewItmeHeight = (width-2*GRIDVIEW_SPACE_WIDTH-screen_space)/3;
		}else{
			gridviewItmeHeight = (width-(count-1)*GRIDVIEW_SPACE_WIDTH-screen_space)/count;
		}
		if (splendidMomentsList == null || splendidMomentsList.size() <= 0)
			return convertView;

		ViewHolder holder = null;
		// Inflation and the findViewById lookups happen only for new rows; recycled rows reuse the
		// holder kept in the tag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.moments_card_list_item, null);
			holder = new ViewHolder();
			
			holder.fl_img = (FrameLayout) convertView.findViewById(R.id.fl_img);
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.txt_day = (TextView) convertView.findViewById(R.id.day_text);
			holder.txt_date = (TextView) convertView.findViewById(R.id.date_text);
			holder.voice_play_layout = (RelativeLayout) convertView.findViewById(R.id.voice_play_layout);
			holder.bottom = (RelativeLayout) convertView.findViewById(R.id.bottom);
			holder.voice_time = (TextView) convertView.findViewById(R.id.voice_time);
			holder.mPageControlView = (PageControlView) convertView.findViewById(R.id.pageControl);
			holder.vp_image_list = (GridView) convertView.findViewById(R.id.vp_image_list);
			holder.voice_paly_icon = (ImageView) convertView.findViewById(R.id.voice_paly_icon);
			holder.iv_play_icon = (ImageView) convertView.findViewById(R.id.iv_play_icon);
			holder.moment_scope_text = (TextView) convertView.findViewById(R.id.moment_scope_text);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.fl_img.getLayoutParams();
		// Rows of tiles decide the frame height. One tile uses img_height plus a gap, 2–3 tiles
		// use one row, 4–6 use two rows plus a gap, and 7–9 use three rows plus two gaps. For
		// example, five tiles at width 1080 give 336 * 2 + 10 = 682. Counts above nine fall back
		// to img_height.
		switch (count) {
			case 1:
				lp.height = img_height+GRIDVIEW_SPACE_WIDTH;
				break;
			case 2:
			case 3:
				lp.height = gridviewItmeHeight;
				break;
			case 4:
			case 5:
			case 6:
				lp.height = gridviewItmeHeight * 2+GRIDVIEW_SPACE_WIDTH;
				break;
			case 7:
			case 8:
			case 9:
				lp.height = gridviewItmeHeight * 3+2*GRIDVIEW_SPACE_WIDTH;
				break;
			default:
				lp.height = img_height;
				break;
		}
		holder.fl_img.setLayoutParams(lp);
		
		// Both the whole row and the title open the same detail view for this row's bean.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openDetail(splendidMomentsBean);
			}
		});
		holder.txt_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openDetail(splendidMomentsBean);
			}
		});

		// 加载列表控件
		MomentsListItemGridviewAdapter gridviewAdapter = new MomentsListItemGridviewAdapter(splendidMomentsBean, activity, holder.vp_image_list, handler);
		// A fresh grid adapter is built on every bind, so a recycled grid never shows the previous
		// row's images.
		holder.vp_image_list.setAdapter(gridviewAdapter);
		// Reset first because a recycled row may still show the icon from an earlier video row.
		holder.iv_play_icon.setVisibility(View.INVISIBLE);
		if (videoPath != null && !videoPath.equals("")) {
			holder.iv_play_icon.setVisibility(View.VISIBLE);
			holder.iv_play_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openDetail(splendidMomentsBean);
				}
			});
		}
		// The blank value is normalised on the bean itself, so openDetail and the detail activity
		// see "0" as well.
		if (StringUtils.isBlank(splendidMomentsBean.contentType)) {
			splendidMomentsBean.contentType = "0";
		}
		// Content type "1" marks a voice moment: the bottom bar and voice control are shown, and
		// every other type hides them.
		if (splendidMomentsBean.contentType.equals("1")) {
			holder.bottom.setVisibility(View.VISIBLE);
			holder.voice_play_layout.setVisibility(View.VISIBLE);
			// Final copy so the nested callbacks can reach this row's voice icon.
			final ViewHolder viewHolder = holder;
			holder.voice_play_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap downloads the clip, then registers the playback callback before
					// calling play, so the begin and end events animate this row's icon.
					voicePlaySdk.download(splendidMomentsBean.voiceUrl, new IDownloadCallBack() {

						@Override
						public void downloadEnd(String cacheKey, File file) {
							voicePlaySdk.setPlayBackCallBack(new IPlayBackCallback() {

								@Override
								public void playBacking() {
								}

								@Override
								public void playBackEnd() {
									// The animation drawable is re-applied only to get a handle to
									// stop it; the static last frame is then shown.
									viewHolder.voice_paly_icon.setBackgroundResource(R.anim.voice_play_anim);
									AnimationDrawable anim = (AnimationDrawable) viewHolder.voice_paly_icon.getBackground();
									anim.stop();
									viewHolder.voice_paly_icon.setBackgroundResource(R.drawable.voice_play_3);
									cacheVoiceKey = "";
								}

								@Override
								public void playBackBegin() {
									viewHolder.voice_paly_icon.setBackgroundResource(R.anim.voice_play_anim);
									AnimationDrawable anim = (AnimationDrawable) viewHolder.voice_paly_icon.getBackground();
									anim.start();

									cacheVoiceKey = splendidMomentsBean._id;
								}
							});
							// Playback starts only if the downloaded file exists; otherwise the
							// tap has no visible effect.
							if (file.exists()) {
								voicePlaySdk.play(file.getAbsolutePath());
							}

						}
					});
				}
			});
			// Voice length is shown with two apostrophes as a seconds mark.
			holder.voice_time.setText(splendidMomentsBean.voiceTime + "''");
		} else {
			holder.bottom.setVisibility(View.GONE);
			holder.voice_play_layout.setVisibility(View.GONE);
		}

		if (splendidMomentsBean.content != null && !splendidMomentsBean.content.equals("")) {
			holder.txt_title.setVisibility(View.VISIBLE);
			holder.txt_title.setText(splendidMomentsBean.content);
		} else {
			holder.txt_title.setVisibility(View.GONE);
		}
		// Both dates are reduced to the same day format, so equal strings mean the moment was shot
		// today.
		String dayTime = Utils.getMomentDay(splendidMomentsBean.shootTime);
		String momentDay = Utils.getMomentDay(Utils.getCurrentDayTime());
		// 今天的时间显示为「今天」
		if (momentDay.equals(dayTime)) {
			dayTime = activity.getString(R.string.myBaby_comeIn_goOut_today);
		}
		// A value of 1 shows the own-publish badge; any other value shows the teacher badge.
		if(splendidMomentsBean.isParentMoment==1){
			holder.moment_scope_text.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.moment_own_publish_bg));
			holder.moment_scope_text.setText(activity.getString(R.string.moment_own_publish));
		}else{
			holder.moment_scope_text.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.moment_teacher_publish_bg));
			holder.moment_scope_text.setText(activity.getString(R.string.moment_teacher_publish));
		}

		// Padding is reapplied on every bind so recycled rows keep the same spacing.
		holder.txt_day.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
		holder.txt_day.setText(dayTime);
		holder.txt_date.setText(Utils.getMomentDate(splendidMomentsBean.shootTime));
		return convertView;
	}

	// 在线播放
	protected void playVdedioOnline(String URL, String localURL) {
		Intent itent = new Intent(activity, VideoViewActivity.class);
		// If a file named after the URL already exists in the camera folder, that local copy is
		// played and the URL is dropped. The player gets "videoPath" for local files and "url"
		// otherwise.
		if (URL != null) {
			String filename = Utils.getFileName(URL);
			filename = CacheManagerApp.FILE_CAMERA_PATH + filename;
			File file1 = new File(filename);
			if (file1.exists()) {
				URL = null;
				localURL = filename;
			}
		}
		if (localURL != null) {
			itent.putExtra("videoPath", localURL);
		} else {
			itent.putExtra("url", URL);
		}
		activity.startActivity(itent);
	}

	public void play(SplendidMomentsBean splendidMomentsBean) {
		// Always plays from the camera folder, using the file name taken from the bean's video
		// path.
		playVdedioOnline(null, CacheManagerApp.FILE_CAMERA_PATH + Utils.getFileName(splendidMomentsBean.videoPath));
	}

	private void openDetail(SplendidMomentsBean splendidMomentsBean) {
		try {
			String imagePath = splendidMomentsBean.imagePath;
			String videoPath = splendidMomentsBean.videoPath;
			String commonPath = splendidMomentsBean.commonPath;
			String name = splendidMomentsBean.name;
			String content = splendidMomentsBean.content;
			String shootTime = splendidMomentsBean.shootTime;
			String shootPlace = splendidMomentsBean.shootPlace;
			String video_flag = splendidMomentsBean.videoFlag;
			String voiceUrl = splendidMomentsBean.voiceUrl;
			String voiceTime = splendidMomentsBean.voiceTime;
			if (StringUtils.isBlank(splendidMomentsBean.contentType)) {
				splendidMomentsBean.contentType = "0";
			}
			String contentType = splendidMomentsBean.contentType;

			// The whole bean is serialized into the extras so MomentPicActivity receives every
			// field.
			Intent itent = new Intent(activity, MomentPicActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bean", splendidMomentsBean);
			itent.putExtras(bundle);
			// 如果视频路径存在，则播放视频，否则播放图片
			if (videoPath != null && !videoPath.equals("")) {
				final String video_playURL = CacheManagerApp.FTP_FILE_URL + splendidMomentsBean.commonPath + splendidMomentsBean.videoPath;
				itent.putExtra("videoPath", videoPath);
				if (Utils.checkWifi(activity)) {
					// A null or empty ccVideoId plays the FTP URL in VideoViewActivity; otherwise
					// the id goes to MediaPlayActivity.
					if (splendidMomentsBean.ccVideoId == null || (splendidMomentsBean.ccVideoId != null && splendidMomentsBean.ccVideoId.equals(""))) {
						playVdedioOnline(video_playURL, null);
					} else {
						if(!splendidMomentsBean.ccVideoId.equals("")){
							playByCcPlayer(splendidMomentsBean.content, splendidMomentsBean.ccVideoId,false);
						}else{
							Toast.makeText(activity, "没有可用的播放器", Toast.LENGTH_SHORT).show();
						}
					}
					return;
				} else {
					// The dialog's confirm listener repeats the same player choice as the Wi-Fi
					// branch.
					CustomDialog.showCustomDialog(activity, "", activity.getString(R.string.software_down_unwifi_alert), "", activity.getString(R.string.dialog_ok), activity.getString(R.string.dialog_cancle), false, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (splendidMomentsBean.ccVideoId == null || (splendidMomentsBean.ccVideoId != null && splendidMomentsBean.ccVideoId.equals(""))) {
								playVdedioOnline(video_playURL, null);
							} else {
								if(!splendidMomentsBean.ccVideoId.equals("")){
									playByCcPlayer(splendidMomentsBean.content, splendidMomentsBean.ccVideoId,false);
								}else{
									Toast.makeText(activity, "没有可用的播放器", Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}

			} else if (imagePath != null && !imagePath.equals("")) {
				itent.putExtra("imagePath", imagePath);
			}
			activity.startActivity(itent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void playByCcPlayer(String title, String videoId, boolean isLocalPlay){
		// Hands the id, title and local-play flag to MediaPlayActivity as intent extras.
		Intent itent = new Intent(activity, MediaPlayActivity.class);
		itent.putExtra("videoId", videoId);
		itent.putExtra("title", title);
		itent.putExtra("isLocalPlay", isLocalPlay);
		activity.startActivity(itent);
	}
	

	/**
	 * One instance per inflated row, stored as the row's tag so rebinding skips the view lookups.
	 */
	class ViewHolder {
		RelativeLayout voice_play_layout, bottom;
		TextView txt_title, txt_day, txt_date, voice_time, moment_scope_text;
		FrameLayout fl_img;
		PageControlView mPageControlView;
		GridView vp_image_list;
		ImageView voice_paly_icon;
		ImageView iv_play_icon;
	}

	/**
	 * Pixel gap between grid tiles, used in both the tile-size and frame-height calculations.
	 */
	public static final int GRIDVIEW_SPACE_WIDTH = 10;
	public static final int SPACE_WIDTH = 50;

	/**
	 * Cuts at the last dot: "clip.mp4" becomes "clip" and "a.b.mp4" becomes "a.b". A name with no
	 * dot, an empty string or null is returned unchanged.
	 */
	public static String trimExtension(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int i = filename.lastIndexOf('.');

			if ((i > -1) && (i < (filename.length()))) {
				return filename.substring(0, i);
			}
		}
		return filename;
	}

	/**
	 * The thumbnail path is the cache root plus the photo folder plus the video's base name with
	 * ".jpg". It is set as the ImageView's tag so setImage's callback can find the view by that
	 * key.
	 */
	public void getBitmapsFromVideo(final String videoPath, final ImageView imageView, final View pareatView) {
		File file = new File(videoPath);
		String filename = file.getName();
		final String path = CacheManager.getRootPath() + File.separator + CacheManager.getInstance().getSdPhotoPath() + File.separator
				+ trimExtension(filename) + ".jpg";
		imageView.setTag(path);
		new Thread(new Runnable() {
			public void run() {
				try {
					File tpFile = new File(path);
					// A frame is extracted only when no thumbnail file exists yet. The duration is
					// in milliseconds, so clips shorter than one second leave no file.
					if (!tpFile.exists()) {
						MediaMetadataRetriever retriever = new MediaMetadataRetriever();
						try {
						retriever.setDataSource(videoPath);
						String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						int times = Integer.valueOf(time) / 1000;
						if (times > 0) {
							// The frame is taken at 1,000,000 microseconds, one second in,
							// snapping to the closest sync frame, and is saved as JPEG at quality
							// 80.
							final Bitmap bitmap = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
							FileOutputStream out = new FileOutputStream(path);
							try {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
								// Shows the freshly extracted frame at once instead of waiting for
								// setImage to load it again.
								handler.post(new Runnable() {
									@Override
									public void run() {
										imageView.setImageBitmap(bitmap);
									}
								});
							} finally {
								out.close();
							}
						}
						} finally {
							// Released in finally so native retriever resources are freed even
							// when extraction throws.
							retriever.release();
						}
					}
					// Unless an exception occurred, the cached file is then loaded through
					// setImage on the handler's thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							setImage(path, imageView, pareatView);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void setImage(String imagePath, final ImageView imageView, final View pareatView) {
		final String key = imagePath;
		// A cache hit sets the bitmap directly; a miss starts an ImageDownLoadAsyncTask that uses
		// the file path as both source and key.
		SoftReference<Bitmap> sf = cacheImages.get(key);
		Bitmap b = sf == null ? null : sf.get();
		if (b == null) {
			ImageDownLoadAsyncTask task = new ImageDownLoadAsyncTask(activity, imagePath, imagePath, 6, imageView, 640,
					new IImageCallBack() {

						@Override
						public void imageLoaded(String key, Bitmap bitmap) {
							// The loaded bitmap is cached, then applied only to a view under
							// pareatView whose tag still equals the key, so a recycled ImageView
							// now showing another path is left alone.
							if (bitmap != null) {
								SoftReference<Bitmap> sf = new SoftReference<Bitmap>(bitmap);
								cacheImages.put(key, sf);
								ImageView imgView = (ImageView) pareatView.findViewWithTag(key);
								if (imgView != null) {
									imgView.setImageBitmap(bitmap);
								}
							}

						}
					});
			task.execute();
		} else {
			imageView.setImageBitmap(b);
		}
	}

	/**
	 * Forwards each selected page index and the page total to the PageControlView indicator.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		int size = 0;
		PageControlView pageControlView;

		public MyPageChangeListener(PageControlView pageControlView, int size) {
			this.size = size;
			this.pageControlView = pageControlView;
		}

		public void onPageScrollStateChanged(int paramInt) {

		}

		public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {

		}

		public void onPageSelected(int paramInt) {
			pageControlView.onScreenChange(paramInt, size);
		}
	}
}
