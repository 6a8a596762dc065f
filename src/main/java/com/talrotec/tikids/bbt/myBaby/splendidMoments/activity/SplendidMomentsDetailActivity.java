/*
 * Shows one splendid-moments record, received as a serialized bean under "bean" in the launching
 * intent: its text, date and place labels, and then a voice clip, a video or an image gallery.
 * ensureUI binds the views and sets up sharing and voice playback, and loadData needs those views;
 * it reads the bean and wires click handlers that play voice, start a video player, download the
 * video in a background thread, save a picture or open the share panel. Download progress comes
 * back as a broadcast that the inner receiver turns into label text and, at 100%, a database save.
 * share1 loads the selected picture off the main thread before attaching it to the share
 * controller.
 */
package com.talrotec.tikids.bbt.myBaby.splendidMoments.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.CacheManager;
import com.framework.utils.IImageCallBack;
import com.framework.utils.ImageUtil;
import com.framework.utils.StringUtils;
import com.framework.utils.Util;
import com.talrotec.tikids.bbt.SocialDemoConfig;
import com.talrotec.tikids.bbt.activity.VideoViewActivity;
import com.talrotec.tikids.bbt.cc.play.MediaPlayActivity;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.bean.SplendidMomentsBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.MyViewGroup;
import com.talrotec.tikids.bbt.utils.SpecialBaseActivity;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.dialog.CustomDialog;
import com.talrotec.tikids.bbt.utils.download.Download;
import com.talrotec.tikids.bbt.utils.download.ThreadForRunnable;
import com.talrotec.tikids.bbt.utils.galleryAdapter.GalleryAdapter;
import com.talrotec.tikids.bbt.utils.imageZoom.ImageViewZoomActivity;
import com.talrotec.tikids.bbt.utils.pagecontrol.PageControlView;
import com.talrotec.tikids.unicom.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.melvitix.voice.sdk.IPlayBackCallback;
import com.melvitix.voice.sdk.VoicePlaySdk;
import com.melvitix.voice.sdk.download.IDownloadCallBack;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMRichMedia;
import com.umeng.socialize.media.UMediaObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SplendidMomentsDetailActivity extends SpecialBaseActivity {
	/**
	 * Taken from SplendidMomentsActivity's static handler in ensureUI and passed on to each
	 * ThreadForRunnable download; it is null until ensureUI runs.
	 */
	private Handler handler = null;
	TextView viedo_text;
	TextView play_text;
	TextView file_path_alert;
	// 分享
	private static final int THUMB_SIZE = 150;

	private MyViewGroup viewGroup;
	/*--------------------文字---------------------*/
	private TextView splendid_date, splendid_content;
	private FrameLayout splendid_moments_pic_layout;
	Gallery gallery;
	GalleryAdapter galleryAdapter;
	LinearLayout voice_play_layout;
	ImageView voice_paly_icon;
	private TextView voice_time;
	/**
	 * Full image URLs built in loadData from commonPath plus each comma-separated imagePath entry;
	 * the gallery adapter shares this list, so indexes from gallery positions map straight into
	 * it.
	 */
	List imageList = new ArrayList();

	private TextView lable1, lable2, lable3, lable4, lable5;

	PageControlView pageControlView;

	// 消息数据
	String commonPath, imagePath, videoPath, name, content, shootTime,
			shootPlace;
	/**
	 * Compared with CacheManagerApp.DOWN_COMPLETE to decide whether the video has already been
	 * saved locally; it must be non-null when a video path is present.
	 */
	String videoFlag;
	String voiceUrl, voiceTime;
	// 日志/语音 日志类型
	String contentType;

	/** 视频 */
	FrameLayout video_layout;

	/**
	 * Last progress text from the download broadcast, such as "40%"; the value "100%" triggers the
	 * completion branch in the receiver.
	 */
	String video_percent;

	private Button title_btn_right;
	private TextView title_name;
	private Button save_pic_btn;

	// 广播接收器
	private SplendidMomentsReceiver splendidMomentsReceiver;

	/**
	 * Width in pixels that share1 compares the cached picture against to choose how the share
	 * image is obtained.
	 */
	final int defaluatWidth = 640;

	private IntentFilter filter;

	private SplendidMomentsBean splendidMomentsBean;
	/** 多线程下载工具对象的集合 */
	public static Hashtable threadMap = new Hashtable();

	/**
	 * Progress dialog shown by the save-picture button and dismissed in getBitmapByUrl's callbacks
	 * once the image is saved or fails.
	 */
	private AlertDialog dlg2;

	/**
	 * Share controller that share1 configures and opens, and that getBitmapByUrl and share1 give
	 * the share image to.
	 */
	final UMSocialService controller = UMServiceFactory.getUMSocialService(
			"友盟测试", RequestType.SOCIAL);

	/**
	 * Social config that addCustomWX extends with the two custom platforms; share1 hands it to the
	 * controller before opening the share panel.
	 */
	SocializeConfig mConfig = SocialDemoConfig.getSocialConfig(this);
	private IWXAPI api;
	/**
	 * Created in ensureUI with the voice download base URL and local root path; onPause stops its
	 * playback.
	 */
	VoicePlaySdk voicePlaySdk;

	/**
	 * Binds every view that loadData later fills, so it must run first. It builds the gallery
	 * adapter over the shared imageList, which is still empty at this point, and prepares the WX
	 * API and custom share platforms before any share can be opened.
	 */
	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.splendid_moments_detail);
		video_layout = (FrameLayout) findViewById(R.id.video_layout);
		viedo_text = (TextView) findViewById(R.id.viedo_text);
		play_text = (TextView) findViewById(R.id.play_text);
		file_path_alert = (TextView) findViewById(R.id.file_path_alert);
		viewGroup = (MyViewGroup) findViewById(R.id.my_view_group);
		lable1 = (TextView) findViewById(R.id.lable1);
		lable2 = (TextView) findViewById(R.id.lable2);
		lable3 = (TextView) findViewById(R.id.lable3);
		lable4 = (TextView) findViewById(R.id.lable4);
		lable5 = (TextView) findViewById(R.id.lable5);
		splendid_date = (TextView) findViewById(R.id.splendid_date);
		splendid_content = (TextView) findViewById(R.id.splendid_content);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(
				R.string.myBaby_splendid_moments_detail_title));
		title_btn_right = (Button) findViewById(R.id.title_btn_right);
		title_btn_right.setVisibility(View.GONE);
		save_pic_btn = (Button) findViewById(R.id.save_pic_btn);
		voice_play_layout = (LinearLayout) findViewById(R.id.voice_play_layout);
		voice_paly_icon = (ImageView) findViewById(R.id.voice_paly_icon);
		voice_time = (TextView) findViewById(R.id.voice_time);
		splendid_moments_pic_layout = (FrameLayout) findViewById(R.id.splendid_moments_pic_layout);
		gallery = (Gallery) findViewById(R.id.gallery);
		pageControlView = (PageControlView) findViewById(R.id.pageControl);
		// The adapter holds imageList itself, which is why loadData only needs
		// notifyDataSetChanged after appending URLs.
		galleryAdapter = new GalleryAdapter(imageList, this, false, "splendid",
				R.layout.gallery_item, true);
		gallery.setAdapter(galleryAdapter);
		handler = SplendidMomentsActivity.handler;
		// 给应用分享注册一个微信信息接收类
		regToWx();
		// Needs api from regToWx on the line above, because the platform click listeners call it.
		addCustomWX();
		// The download base URL is VOICE_URL followed by VOICE_DOWN_PATH, and downloaded clips are
		// stored under VOICE_PATH.
		voicePlaySdk = new VoicePlaySdk(this);
		voicePlaySdk.setDownloadBaseUrl(CacheManagerApp.VOICE_URL
				+ CacheManagerApp.VOICE_DOWN_PATH);
		voicePlaySdk.setLocalVoiceFileRootPath(CacheManagerApp.VOICE_PATH);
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

	/**
	 * Reads the record from getIntent() rather than the intentData argument. It picks one layout:
	 * voice when contentType is "1"; then video when videoPath is non-empty; otherwise the image
	 * gallery when imagePath is non-empty. The voice branch is separate from the video and image
	 * branches, so a voice record can also show a video or gallery.
	 */
	@Override
	public void loadData(Intent intentData) {

		// Throws if the intent has no extras or "bean" is missing; the bean must carry non-null
		// shootPlace and content.
		splendidMomentsBean = (SplendidMomentsBean) getIntent().getExtras()
				.getSerializable("bean");
		commonPath = splendidMomentsBean.commonPath;
		imagePath = splendidMomentsBean.imagePath;
		videoPath = splendidMomentsBean.videoPath;
		name = splendidMomentsBean.name;
		content = splendidMomentsBean.content;
		shootTime = splendidMomentsBean.shootTime;
		shootPlace = splendidMomentsBean.shootPlace;
		videoFlag = splendidMomentsBean.videoFlag;
		voiceUrl = splendidMomentsBean.voiceUrl;
		voiceTime = splendidMomentsBean.voiceTime;
		contentType = splendidMomentsBean.contentType;
		// A blank type is written back to the bean as "0", so later checks on contentType never
		// see null.
		if (StringUtils.isBlank(contentType)) {
			splendidMomentsBean.contentType = "0";
			contentType = splendidMomentsBean.contentType;
		}
		// Online video address, for example FTP_FILE_URL + "m/" + "v.mp4"; it is also the key used
		// in threadMap for this video's download.
		final String url = CacheManagerApp.FTP_FILE_URL
				+ splendidMomentsBean.commonPath + splendidMomentsBean.videoPath;
		if (contentType.equals("1")) {
			splendid_content.setVisibility(View.GONE);
			voice_play_layout.setVisibility(View.VISIBLE);
			// Shows the duration with two apostrophes appended, so "12" displays as 12''.
			voice_time.setText(voiceTime + "''");
			this.voice_play_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap downloads the clip through the SDK (the callback gets a local File)
					// and only then registers the playback callback and plays it.
					voicePlaySdk.download(voiceUrl, new IDownloadCallBack() {
						@Override
						public void downloadEnd(String key, File localVoice) {
							// The callback swaps the icon between the animated drawable while
							// playing and the static voice_play_3 frame when playback ends.
							voicePlaySdk
									.setPlayBackCallBack(new IPlayBackCallback() {
										@Override
										public void playBackEnd() {
											// 播放完成，恢复初始声音播放图片
											voice_paly_icon
													.setBackgroundResource(R.anim.voice_play_anim);
											// getBackground returns the drawable just set from
											// R.anim.voice_play_anim, so the cast to
											// AnimationDrawable depends on that resource being an
											// animation list.
											AnimationDrawable animationDrawable = (AnimationDrawable) voice_paly_icon
													.getBackground();
											animationDrawable.stop();
											voice_paly_icon
													.setBackgroundResource(R.drawable.voice_play_3);
										}

										@Override
										public void playBacking() {

										}

										@Override
										public void playBackBegin() {
											voice_paly_icon
													.setBackgroundResource(R.anim.voice_play_anim);
											AnimationDrawable animationDrawable = (AnimationDrawable) voice_paly_icon
													.getBackground();
											animationDrawable.start();
										}
									});
							// Playback starts only when the downloaded file exists; otherwise the
							// tap does nothing visible.
							if (localVoice.exists()) {
								voicePlaySdk.play(localVoice.getAbsolutePath());
							}
						}
					});
				}
			});
		}
		splendid_content.setText(content);
		// Places are joined by "&"; "park&&beach" splits into "park", "" and "beach", and the
		// blank entry is skipped, giving two labels.
		String[] strings = shootPlace.split("&");
		for (int i = 0; i < strings.length; i++) {
			if (!strings[i].trim().equals("")) {
				TextView button = new TextView(this);
				button.setText(strings[i]);
				button.setTextSize(12);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 5);
				button.setLayoutParams(params);
				button.setBackgroundResource(R.drawable.splendid_moment_label);
				viewGroup.addView(button);
			}
		}

		splendid_date.setText(shootTime);

		// Video takes precedence over images: with a video path, the picture area is hidden and
		// the image branch is never reached.
		if (videoPath != null && !videoPath.equals("")) {

			splendid_moments_pic_layout.setVisibility(View.GONE);
			video_layout.setVisibility(View.VISIBLE);
			// This first handler plays from the network; it is replaced below, and again by the
			// receiver, once a local copy exists.
			play_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Off Wi-Fi, playback waits for confirmation in a dialog.
					// Either way, a non-empty ccVideoId is played with the CC player
					// instead of the URL.
					if (!Utils.checkWifi(SplendidMomentsDetailActivity.this)) {
						CustomDialog
								.showCustomDialog(
										SplendidMomentsDetailActivity.this,
										"",
										getString(R.string.software_down_unwifi_alert),
										"", getString(R.string.dialog_ok),
										getString(R.string.dialog_cancle),
										false, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if (splendidMomentsBean.ccVideoId != null
														&& !splendidMomentsBean.ccVideoId
																.equals("")) {
													if (!splendidMomentsBean.ccVideoId
															.equals("")) {
														playByCcPlayer(
																splendidMomentsBean.content,
																splendidMomentsBean.ccVideoId,
																false);
													} else {
														Toast.makeText(
																getApplicationContext(),
																"没有可用的播放器",
																0).show();
													}
												} else {
													playVdedioOnline(url, null);
												}
											}
										});
					} else if (splendidMomentsBean.ccVideoId != null
							&& !splendidMomentsBean.ccVideoId.equals("")) {
						playByCcPlayer(splendidMomentsBean.content,
								splendidMomentsBean.ccVideoId, false);
					} else {
						playVdedioOnline(url, null);
					}
				}
			});
			// Saving the video is offered only when USER_VERSION_TYPE is "1".
			if (CacheManagerApp.USER_VERSION_TYPE.equals("1")) {
				title_btn_right.setVisibility(View.VISIBLE);
				title_btn_right.setText(getString(R.string.save_video_btn));
				title_btn_right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// When the saved file is already on the SD card, the tap only hides the
						// button and progress text and starts no new download.
						if (videoFlag.equals(CacheManagerApp.DOWN_COMPLETE)
								&& Utils.findFileFromSD(CacheManagerApp.FILE_CAMERA_PATH
										+ Utils.getFileName(videoPath))) {
							title_btn_right.setVisibility(View.GONE);
							viedo_text.setVisibility(View.GONE);
							return;
						}
						// Off Wi-Fi the download waits for confirmation in the dialog; on Wi-Fi it
						// starts at once with the same steps.
						if (!Utils.checkWifi(SplendidMomentsDetailActivity.this)) {
							CustomDialog
									.showCustomDialog(
											SplendidMomentsDetailActivity.this,
											"",
											getString(R.string.software_down_unwifi_alert),
											"", getString(R.string.dialog_ok),
											getString(R.string.dialog_cancle),
											false, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													viedo_text
															.setVisibility(View.VISIBLE);
													title_btn_right
															.setText(getString(R.string.zhengzaixiazai));
													title_btn_right
															.setEnabled(false);
													// The download reports progress through the
													// "com.talrotec.tikids.bbt.moment.video" broadcast that
													// SplendidMomentsReceiver handles.
													ThreadForRunnable thread = new ThreadForRunnable(
															splendidMomentsBean,
															SplendidMomentsDetailActivity.this,
															handler,
															url,
															true);
													// After the thread starts, the bean's progress is
													// set to "0%" and the Download object is stored in
													// the static threadMap under the video URL with its
													// cancel flag cleared.
													new Thread(thread).start();
													splendidMomentsBean
															.setDownLoadFlag("0%");
													thread.getDownload()
															.setHide(false);
													threadMap.put(url,
															thread.getDownload());
													((Download) threadMap
															.get(url)).isCancelDownload = false;
												}
											});
						} else {
							// The button is disabled and shows the downloading text so a second
							// tap cannot start another thread for the same URL from this screen.
							viedo_text.setVisibility(View.VISIBLE);
							title_btn_right.setText(getString(R.string.zhengzaixiazai));
							title_btn_right.setEnabled(false);
							ThreadForRunnable thread = new ThreadForRunnable(
									splendidMomentsBean,
									SplendidMomentsDetailActivity.this, handler,
									CacheManagerApp.FTP_FILE_URL
											+ splendidMomentsBean.commonPath
											+ splendidMomentsBean.videoPath,
									true);
							new Thread(thread).start();
							splendidMomentsBean.setDownLoadFlag("0%");
							thread.getDownload().setHide(false);
							threadMap.put(url, thread.getDownload());
							((Download) threadMap.get(url)).isCancelDownload = false;
						}
					}
				});
			}
			// A video saved earlier shows where it was saved and rebinds play to the local file
			// under FILE_CAMERA_PATH, keyed by the file name taken from videoPath.
			if (videoFlag.equals(CacheManagerApp.DOWN_COMPLETE)
					&& Utils.findFileFromSD(CacheManagerApp.FILE_CAMERA_PATH
							+ Utils.getFileName(videoPath))) {

				// 视频下载完成/已发保存成功
				title_btn_right.setVisibility(View.GONE);
				file_path_alert.setVisibility(View.VISIBLE);
				file_path_alert.setText(getString(R.string.save_vedio_result)
						+ CacheManagerApp.FILE_CAMERA_PATH);
				// Overrides the network handler set above, so a completed download plays locally
				// (or through the CC player with isLocalPlay true).
				play_text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (splendidMomentsBean.ccVideoId != null
								&& !splendidMomentsBean.ccVideoId.equals("")) {
							if (!splendidMomentsBean.ccVideoId.equals("")) {
								playByCcPlayer(splendidMomentsBean.content,
										splendidMomentsBean.ccVideoId, true);
							} else {
								Toast.makeText(getApplicationContext(),
										"没有可用的播放器", 0).show();
							}
						} else {
							playVdedioOnline(null,
									CacheManagerApp.FILE_CAMERA_PATH
											+ Utils.getFileName(videoPath));
						}
					}
				});
			}
		} else if (imagePath != null && !imagePath.equals("")) {
			// Saving pictures is offered only when USER_VERSION_TYPE is "1".
			if (CacheManagerApp.USER_VERSION_TYPE.equals("1")) {
				save_pic_btn.setVisibility(View.VISIBLE);
				save_pic_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The selected gallery position indexes imageList, so the saved picture is
						// the one currently shown.
						int position = gallery.getSelectedItemPosition();
						dlg2 = new AlertDialog.Builder(
								SplendidMomentsDetailActivity.this).create();
						dlg2.show();
						Window window = dlg2.getWindow();
						View view = View.inflate(
								SplendidMomentsDetailActivity.this,
								R.layout.dia2, null);
						TextView tvAlertDialogText = (TextView) view
								.findViewById(R.id.tv_alertdialog_text);
						tvAlertDialogText
								.setText(getString(R.string.high_definition_save));
						window.setContentView(view);
						// isSharePic false sends the image down the save path, which dismisses
						// dlg2 and shows a toast when done.
						getBitmapByUrl(String.valueOf(imageList.get(position)),
								false);
					}
				});
			}
			// For image records the title button becomes the share button, which calls share1.
			title_btn_right.setVisibility(View.VISIBLE);
			title_btn_right.setText(getString(R.string.share_pic_btn));
			title_btn_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share1();
				}
			});
			// Example: commonPath "x/" and imagePath "a.jpg,b.jpg" add FTP_FILE_URL + "x/a.jpg"
			// and FTP_FILE_URL + "x/b.jpg" in that order.
			String[] strings2 = imagePath.split(",");
			for (int i = 0; i < strings2.length; i++) {
				String imageUrl = CacheManagerApp.FTP_FILE_URL + commonPath
						+ strings2[i];
				imageList.add(imageUrl);
			}
			// The count is captured once, after all URLs are added, and the page indicator uses it
			// on every selection change.
			final int size = imageList.size();
			galleryAdapter.notifyDataSetChanged();
			/* 选项被选中时更新页码指示 */
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// Moves the page indicator to the selected position out of the fixed total, e.g.
				// position 1 of 2.
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					pageControlView.onScreenChange(position, size);
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// A tap opens ImageViewZoomActivity for that picture, passing its URL, its cached path
			// in the "splendid" folder and a save path under "3iKids".
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					intent.putExtra("imageUrl",
							String.valueOf(imageList.get(position)));
					// Cached file path for the URL; share1 reads the same path when it loads the
					// picture to share.
					intent.putExtra("pathName",
							CacheManagerApp.getFilePathByUrl(
									String.valueOf(imageList.get(position)),
									false, "splendid", true));
					intent.putExtra("savePathName", CacheManagerApp
							.getFilePathByUrl(String.valueOf(imageList
									.get(position)), true, "3iKids", false));
					intent.putExtra("page_type", "splendid");
					intent.putExtra("folder", "splendid");
					intent.putExtra("isSaveCamera", true);
					intent.setClass(parent.getContext(),
							ImageViewZoomActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 视频播放（在线地址或本地文件）
	 * 
	 * @param url
	 * @param videoPath
	 */
	protected void playVdedioOnline(String url, String videoPath) {
		// Exactly one extra is set: "url" when a network address is given, otherwise "videoPath"
		// for a local file.
		Intent intent = new Intent(SplendidMomentsDetailActivity.this,
				VideoViewActivity.class);
		if (url != null) {
			intent.putExtra("url", url);
		} else {
			intent.putExtra("videoPath", videoPath);
		}
		startActivity(intent);
	}

	@Override
	protected void applicationDidEnterForeground() {
	}

	/**
	 * Clears the parent screen's static foreground flag when the app goes to the background.
	 */
	@Override
	protected void applicationDidEnterBackground() {
		SplendidMomentsActivity.isForeground = false;
	}

	/**
	 * Returns the same key as SplendidMomentsActivity, tying this screen to that group.
	 */
	@Override
	protected String getActivityGroupKey() {
		return "SplendidMomentsActivity";
	}

	/**
	 * The receiver is registered again on each resume, so progress broadcasts reach the screen
	 * only while it is in the foreground.
	 */
	@Override
	protected void onResume() {
		registerReceiver();
		super.onResume();
	}

	/**
	 * Voice playback is stopped first, and the receiver is removed after super.onPause.
	 */
	@Override
	protected void onPause() {
		voicePlaySdk.stopPlay();
		super.onPause();
		unregisterReceiver();
	}

	/**
	 * Creates a new receiver each time and listens only for the video progress action.
	 */
	private void registerReceiver() {
		// 视频下载的广播
		splendidMomentsReceiver = new SplendidMomentsReceiver();
		filter = new IntentFilter();
		filter.addAction("com.talrotec.tikids.bbt.moment.video");
		registerReceiver(splendidMomentsReceiver, filter);
	}

	/**
	 * The null check lets this run twice, once from the receiver at 100% and again from onPause,
	 * without unregistering an unknown receiver.
	 */
	private void unregisterReceiver() {
		if (splendidMomentsReceiver != null) {
			unregisterReceiver(splendidMomentsReceiver);
			splendidMomentsReceiver = null;
		}
	}

	/**
	 * Inner class, so it updates this activity's views and bean directly.
	 */
	class SplendidMomentsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 下载进度
			if ("com.talrotec.tikids.bbt.moment.video".equals(action)) {
				// Every progress broadcast overwrites the label text; the "video_percent" extra
				// must be present because it is compared below.
				video_percent = intent.getStringExtra("video_percent");
				viedo_text.setText(video_percent);
				// Only the exact string "100%" counts as finished; any other value just updates
				// the label.
				if (video_percent.equals("100%")) {
					// Stops listening first, so later broadcasts for this video no longer change
					// the views.
					unregisterReceiver();
					title_btn_right.setText(getString(R.string.save_video_btn));
					title_btn_right.setVisibility(View.GONE);
					file_path_alert.setVisibility(View.VISIBLE);
					file_path_alert
							.setText(getString(R.string.save_vedio_result)
									+ CacheManagerApp.FILE_CAMERA_PATH);
					viedo_text.setVisibility(View.GONE);

					// Persists the bean through CacheManager's writable database, so the saved
					// state is there when the record is opened again.
					splendidMomentsBean
							.saveToDB(CacheManager.getInstance()
									.getWritableDatabase());
					// From now on a tap plays the saved local file, as on a later visit.
					play_text.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (splendidMomentsBean.ccVideoId != null
									&& !splendidMomentsBean.ccVideoId
											.equals("")) {
								if (!splendidMomentsBean.ccVideoId.equals("")) {
									playByCcPlayer(
											splendidMomentsBean.content,
											splendidMomentsBean.ccVideoId, true);
								} else {
									Toast.makeText(getApplicationContext(),
											"没有可用的播放器", 0).show();
								}
							} else {
								playVdedioOnline(
										null,
										CacheManagerApp.FILE_CAMERA_PATH
												+ Utils.getFileName(videoPath));
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Starts MediaPlayActivity with the video id, title and a flag saying whether to play the
	 * local copy.
	 */
	public void playByCcPlayer(String title, String videoId,
			boolean isLocalPlay) {
		Intent intent = new Intent(getApplicationContext(),
				MediaPlayActivity.class);
		intent.putExtra("videoId", videoId);
		intent.putExtra("title", title);
		intent.putExtra("isLocalPlay", isLocalPlay);
		startActivity(intent);
	}

	/**
	 * Loads the image at url through the cache task, with a file name rebuilt as shown below. When
	 * isSharePic is true the bitmap is limited to 307200 pixels and only given to the share
	 * controller; when false it is saved under FILE_CAMERA_PATH, and dlg2, which must already be
	 * showing, is dismissed with a success or failure toast.
	 */
	private void getBitmapByUrl(String url, final boolean isSharePic) {
		// The callback only acts on a non-null bitmap; a null result is handled by onResultIsNull
		// below instead.
		AsyncGetSimpleCacheImageTask act = new AsyncGetSimpleCacheImageTask("",
				new IImageCallBack() {
					@Override
					public void imageLoaded(String url, Bitmap bitmapImage) {
						if (bitmapImage != null) {
							if (isSharePic) {
								controller.setShareImage(new UMImage(
										SplendidMomentsDetailActivity.this,
										bitmapImage));
							} else {
								dlg2.dismiss();
								Toast.makeText(
										SplendidMomentsDetailActivity.this,
										getString(R.string.save_pic_result)
												+ CacheManagerApp.FILE_CAMERA_PATH,
										0).show();
							}
						}
					}
				}) {
			// On a failed share load nothing is shown, so the share panel simply has no image from
			// this path.
			@Override
			public void onResultIsNull() {
				if (!isSharePic) {
					dlg2.dismiss();
					Toast.makeText(SplendidMomentsDetailActivity.this,
							getString(R.string.save_pic_fail), 0).show();
				}
			}
		};
		// The save location, the global image path flag, the "3iKids" folder and the visible
		// progress are set before execute.
		act.setCustomFilePath(CacheManagerApp.FILE_CAMERA_PATH);
		act.setImagePathToGlobal();
		act.setSelfPath("3iKids");
		act.setHide(false);
		if (isSharePic) {
			act.setMaxNumOfPixels(307200);
		}
		// Only the base name is hashed and uppercased, and the extension is kept: for
		// ".../b/photo.jpg", "photo" goes through Util.encryptPassword, then ".jpg" is appended.
		// The name must contain a dot.
		String fileName = Utils.getFileName(url);
		String md5_fileName = Util.encryptPassword(
				fileName.substring(0, fileName.lastIndexOf("."))).toUpperCase()
				+ fileName.substring(fileName.lastIndexOf("."));
		// Keeps everything up to and including the last File.separator and swaps in the hashed
		// name, so the folder part of the URL is unchanged.
		url = url.substring(0, url.lastIndexOf(File.separator) + 1)
				+ md5_fileName;
		act.execute(url);
	}

	/**
	 * Creates the api field that the custom platform listeners and sendByWX use; it must run
	 * before addCustomWX.
	 */
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory
				.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);

		// 将应用的appId注册到微信
		api.registerApp("YOUR_WEIXIN_APP_ID");
	}

	/**
	 * Sends the app icon as an image message to a chat session, with a 150 by 150 thumbnail.
	 */
	private void share() {
		// 初始化一个WXImageObject对象
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);
		WXImageObject imgObj = new WXImageObject(bmp);

		// 初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// 设置缩略图
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
				THUMB_SIZE, true);
		// The source bitmap is recycled only after the thumbnail has been scaled from it.
		bmp.recycle();
		msg.thumbData = com.tencent.mm.sdk.platformtools.Util
				.bmpToByteArray(thumbBmp, true);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;

		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	/**
	 * Adds two custom share targets, a chat session and the timeline, to mConfig and turns off
	 * mail, SMS and location sharing. Each target checks that the app is installed and supports
	 * the API, sends the entity's media through sendByWX, and posts an analytics record only if
	 * the send request returns true.
	 */
	private void addCustomWX() {
		// 微信朋友
		CustomPlatform mWXPlatform = new CustomPlatform("微信",
				R.drawable.weixin_icon);
		mWXPlatform.mClickListener = new SocializeListeners.OnCustomPlatformClickListener() {
			@Override
			public void onClick(CustomPlatform platform, SocializeEntity entity,
					SocializeListeners.SnsPostListener eListener) {
				if (!api.isWXAppInstalled()) {
					Toast.makeText(SplendidMomentsDetailActivity.this,
							"你还没有安装微信", 0).show();
				} else {
					if (!api.isWXAppSupportAPI()) {
						Toast.makeText(SplendidMomentsDetailActivity.this,
								"安装版本不支持当前API", 0).show();
					} else {

						// Sends "1" as the description with the entity's WEIXIN media to a chat
						// session.
						boolean sendReq = sendByWX(api, "1",
								entity.getMedia(SHARE_MEDIA.WEIXIN), false);
						if (sendReq) {
							// 微信分享成功统计信息提交
							UMSocialService anaService = UMServiceFactory
									.getUMSocialService("winxin",
											RequestType.ANALYTICS);
							UMShareMsg shareMsg = new UMShareMsg();
							shareMsg.mText = entity.getShareContent();
							shareMsg.setMediaData(UMRichMedia
									.toUMRichMedia(entity
											.getMedia(SHARE_MEDIA.WEIXIN)));
							anaService.postShareByCustomPlatform(
									SplendidMomentsDetailActivity.this, null,
									"wxsession", shareMsg, null);
						}
					}
				}
			}
		};
		// 微信朋友圈
		CustomPlatform mWXCircle = new CustomPlatform("朋友圈",
				R.drawable.wxcircel);
		mWXCircle.mClickListener = new SocializeListeners.OnCustomPlatformClickListener() {

			@Override
			public void onClick(CustomPlatform platform, SocializeEntity entity,
					SocializeListeners.SnsPostListener eListener) {
				if (!api.isWXAppInstalled()) {
					Toast.makeText(SplendidMomentsDetailActivity.this,
							"你还没有安装微信", 0).show();
				} else {
					if (!api.isWXAppSupportAPI()) {
						Toast.makeText(SplendidMomentsDetailActivity.this,
								"你安装的微信版本不支持当前API", 0).show();
					} else {
						// Sends "2" as the description with the WEIXIN_CIRCLE media, with toCircle
						// true so the request targets the timeline.
						boolean sendReq = sendByWX(api, "2",
								entity.getMedia(SHARE_MEDIA.WEIXIN_CIRCLE),
								true);
						if (sendReq) {
							// 微信分享成功统计信息提交
							UMSocialService anaService = UMServiceFactory
									.getUMSocialService("weixin",
											RequestType.ANALYTICS);
							UMShareMsg shareMsg = new UMShareMsg();
							shareMsg.setMediaData(UMRichMedia
									.toUMRichMedia(entity
											.getMedia(SHARE_MEDIA.WEIXIN_CIRCLE)));
							shareMsg.mText = entity.getShareContent();
							anaService.postShareByCustomPlatform(
									SplendidMomentsDetailActivity.this, null,
									"wxtimeline", shareMsg, null);
						}
					}
				}
			}
		};
		// Both platforms are added to the same config that share1 later passes to the controller.
		mConfig.addCustomPlatform(mWXPlatform);
		mConfig.addCustomPlatform(mWXCircle);
		mConfig.setShareMail(false);
		mConfig.setShareSms(false);
		mConfig.setDefaultShareLocation(false);
	}

	/**
	 * Builds a message with a fixed title and the given description. An image is attached only
	 * when the media is an image whose bytes are non-null, so other media send text only. Returns
	 * the result of api.sendReq.
	 */
	private boolean sendByWX(IWXAPI api, String shareContent,
			UMediaObject shareImage, boolean toCircle) {
		// 初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = "精彩瞬间图片分享";
		msg.description = shareContent;

		// 分享图片
		if (shareImage != null
				&& shareImage.getMediaType() == UMediaObject.MediaType.IMAGE) {
			// The media's bytes are decoded into a bitmap, used whole as the image object, and
			// scaled to THUMB_SIZE square for the thumbnail.
			byte[] b = shareImage.toByte();
			if (b != null) {
				Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
				WXImageObject imgObj = new WXImageObject(bmp);
				msg.mediaObject = imgObj;

				// 设置缩略图
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
						THUMB_SIZE, true);
				bmp.recycle();
				msg.thumbData = com.tencent.mm.sdk.platformtools.Util
						.bmpToByteArray(thumbBmp, true);
			}
		}

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		// toCircle picks the timeline scene; otherwise the message goes to a chat session.
		req.scene = toCircle ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信
		return api.sendReq(req);
	}

	/**
	 * Prefixes the current millisecond time with the type, so "img" at 12345 ms gives "img12345";
	 * a null type gives the time alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Initializes the share entity if needed, then reads the selected picture from the local cache
	 * on a background task. execute returns at once, so the share panel opens with mConfig while
	 * the image is still loading, and the image is attached to the controller only when onComplate
	 * runs.
	 */
	private void share1() {
		// The init listener does nothing; the entity is initialized only when its mInitialized
		// flag is false.
		if (!controller.getEntity().mInitialized) {
			controller.initEntity(SplendidMomentsDetailActivity.this,
					new SocializeListeners.SocializeClientListener() {
						@Override
						public void onStart() {

						}

						@Override
						public void onComplete(int status, SocializeEntity entity) {
						}
					});
		}
		// The position is captured once and used both for the cache path here and for the
		// re-download in the callback.
		final int position = gallery.getSelectedItemPosition();
		final String picPath = CacheManagerApp.getFilePathByUrl(
				String.valueOf(imageList.get(position)), false, "splendid",
				true);
		// A null drawable, e.g. when the picture is not in the cache yet, leaves the share image
		// unset.
		BindIMGTAsk task = new BindIMGTAsk(this, picPath) {
			@Override
			public void onComplate(Drawable drawable) {
				if (drawable != null) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					float width = bitmap.getWidth();
					// On Wi-Fi the width decides the source: 480 < 640 re-fetches from the network
					// through getBitmapByUrl, 1024 > 640 re-decodes the cached file limited to
					// 307200 pixels, and exactly 640 uses it as is. Off Wi-Fi the cached bitmap is
					// always used.
					if (Utils.checkWifi(SplendidMomentsDetailActivity.this)) {
						if (width < defaluatWidth) {
							getBitmapByUrl(
									String.valueOf(imageList.get(position)),
									true);
						} else if (width > defaluatWidth) {
							bitmap = ImageUtil.getBitmapByPath(picPath, -1,
									307200);
							controller.setShareImage(new UMImage(
									SplendidMomentsDetailActivity.this, bitmap));
						} else {
							controller
									.setShareImage(new UMImage(
											SplendidMomentsDetailActivity.this,
											bitmap));
						}
					} else {
						controller.setShareImage(new UMImage(
								SplendidMomentsDetailActivity.this, bitmap));
					}
				}
			}
		};
		// Runs doInBackground off the main thread; onComplate is then called on the main thread
		// through onPostExecute.
		task.execute();
		controller.setConfig(mConfig);
		controller.openShare(this, false);
	}

	/**
	 * Reads an image file from the SD card into a Drawable off the main thread and hands the
	 * result, or null on any exception, to onComplate.
	 */
	public static abstract class BindIMGTAsk extends
			AsyncTask<Void, Void, Drawable> {
		private String imgPath;
		private Context mContext;

		public BindIMGTAsk(Context context, String imgPath) {
			this.imgPath = imgPath;
			this.mContext = context;
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			InputStream inputStream = null;
			ByteArrayOutputStream baos = null;
			try {
				// The stream is decoded into a drawable named after the current time; the finally
				// block closes it whether decoding succeeds or throws.
				inputStream = Utils.getBitmapInputStreamFromSDCard(imgPath);
				return BitmapDrawable.createFromStream(inputStream,
						System.currentTimeMillis() + "");

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null)
						inputStream.close();
					if (baos != null)
						baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Forwards the result to the subclass after the base onPostExecute runs.
		 */
		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			onComplate(result);
		}

		public abstract void onComplate(Drawable drawable);
	}

	/**
	 * Returns false, so the base class does not set the content view itself; ensureUI sets the
	 * splendid_moments_detail layout.
	 */
	@Override
	public boolean useDefaultSetContentView() {
		return false;
	};
}
