/*
 * Binds a list of SplendidMomentsBean entries to list rows. Each row shows the content text, the
 * shoot time and up to six place tags, plus a video thumbnail, a photo or a text-only placeholder,
 * and a voice-clip control for voice entries. getView casts the bean at the position, inflates or
 * reuses a row through a ViewHolder, resets visibilities, then branches on videoPath, imagePath
 * and contentType. Thumbnails load asynchronously into a map of soft references keyed by bean _id,
 * and image views are tagged with that id so late callbacks can find their view. Taps open the CC
 * player, VideoViewActivity or SplendidMomentsDetailActivity, or cancel a download tracked in the
 * threadMap shared with the detail activity.
 */
package com.talrotec.tikids.bbt.myBaby.splendidMoments.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.CacheManager;
import com.framework.utils.IImageCallBack;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.activity.VideoViewActivity;
import com.talrotec.tikids.bbt.cc.play.MediaPlayActivity;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.activity.SplendidMomentsDetailActivity;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.bean.SplendidMomentsBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.dialog.CustomDialog;
import com.talrotec.tikids.bbt.utils.download.Download;
import com.talrotec.tikids.unicom.R;
import com.melvitix.voice.sdk.IPlayBackCallback;
import com.melvitix.voice.sdk.VoicePlaySdk;
import com.melvitix.voice.sdk.download.IDownloadCallBack;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 精彩瞬间
 */
public class SplendidMomentsAdapter extends BaseAdapter {
	/**
	 * Thumbnail cache keyed by bean _id. Soft references let the garbage collector reclaim bitmaps
	 * under memory pressure, so a present key can still yield null, which getView treats as a miss
	 * and reloads.
	 */
	private Map<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Raw list: getView casts each element to SplendidMomentsBean, so an element of any other type
	 * throws ClassCastException when its row is bound.
	 */
	private List splendidMomentsList = new ArrayList();

	private Activity activity;
	private Handler handler = null;

	/**
	 * These three are overwritten on every getView call, so they hold the values of the most
	 * recently bound row; click handlers read the captured bean instead.
	 */
	String commonPath;
	String imagePath;
	String videoPath;

	Utils utils;
	VoicePlaySdk voicePlaySdk;

	/** dialog **/
	AlertDialog.Builder builder;
	/**
	 * Lets the image callbacks look up, by tag, whichever row view currently shows a given bean
	 * id.
	 */
	private ListView listView;
	/**
	 * Set to the last in-progress download flag text seen while binding.
	 */
	String down_video_percent = "";
	/** 当前可下载数据 **/
	public Hashtable threadMap = SplendidMomentsDetailActivity.threadMap;

	/**
	 * Holds the _id of the entry whose voice clip is playing, set on playback begin and reset to
	 * empty on playback end.
	 */
	private String cacheVoiceKey = "";// 正在播放语音的条目ID

	/**
	 * Stores the caller's list reference directly, so later changes to that list appear after
	 * notifyDataSetChanged.
	 */
	public SplendidMomentsAdapter(List splendidMomentsList, Activity activity,
			ListView listView, VoicePlaySdk voicePlaySdk, Handler handler) {
		super();
		this.splendidMomentsList = splendidMomentsList;
		this.activity = activity;
		this.listView = listView;
		this.handler = handler;
		this.voicePlaySdk = voicePlaySdk;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is not asked for any position.
		return splendidMomentsList == null ? 0 : splendidMomentsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean; callers wanting the bean must index the list
		// they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list is reordered.
		return position;
	}

	/**
	 * 使用ＣＣＰｌａｙｅｒ播放视频
	 * 
	 * @param name
	 *            视频名称
	 * @param videoid
	 *            视频的id
	 */
	public void playByCcPlayer(String name, String videoid, boolean islocal) {
		// Starts MediaPlayActivity with the video id, title and a flag telling it whether to play
		// a local copy.
		Intent t = new Intent(activity, MediaPlayActivity.class);
		t.putExtra("videoId", videoid);
		t.putExtra("title", name);
		t.putExtra("isLocalPlay", islocal);
		activity.startActivity(t);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The bean is fetched before the emptiness check below; with a null list getCount is zero,
		// so this is not reached for that case.
		final SplendidMomentsBean splendidMomentsBean = (SplendidMomentsBean) (splendidMomentsList
				.get(position));

		commonPath = splendidMomentsBean.commonPath;
		imagePath = splendidMomentsBean.imagePath;
		videoPath = splendidMomentsBean.videoPath;
		// Full remote video address: FTP_FILE_URL, then commonPath, then videoPath. It is also the
		// key the cancel handler uses to find the running Download in threadMap.
		final String url = CacheManagerApp.FTP_FILE_URL
				+ splendidMomentsBean.commonPath
				+ splendidMomentsBean.videoPath;

		if (splendidMomentsList != null && splendidMomentsList.size() > 0) {
			ViewHolder holder;
			// Only a fresh row is inflated and has its fixed views cached in the holder. A
			// recycled row reuses its holder instead.
			if (convertView == null) {

				convertView = activity.getLayoutInflater().inflate(
						R.layout.splendid_moments_list_item, null);

				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.splendid_moment_name);
				holder.date = (TextView) convertView
						.findViewById(R.id.splendid_moment_date);
				holder.voice_play_layout = (LinearLayout) convertView
						.findViewById(R.id.voice_play_layout);
				holder.voice_time = (TextView) convertView
						.findViewById(R.id.voice_time);
				holder.lable1 = (TextView) convertView
						.findViewById(R.id.lable1);
				holder.lable2 = (TextView) convertView
						.findViewById(R.id.lable2);
				holder.lable3 = (TextView) convertView
						.findViewById(R.id.lable3);
				holder.lable4 = (TextView) convertView
						.findViewById(R.id.lable4);
				holder.lable5 = (TextView) convertView
						.findViewById(R.id.lable5);
				holder.lable6 = (TextView) convertView
						.findViewById(R.id.lable6);
				holder.splendid_moment_down_layout = (LinearLayout) convertView
						.findViewById(R.id.splendid_moment_down_layout);

				convertView.setTag(holder);
			} else {
				// A recycled row keeps the previous entry's state, so the voice control and all
				// six tags are hidden here; later code re-shows only what this entry uses.
				holder = (ViewHolder) convertView.getTag();
				holder.voice_play_layout.setVisibility(View.GONE);
				holder.lable1.setVisibility(View.GONE);
				holder.lable2.setVisibility(View.GONE);
				holder.lable3.setVisibility(View.GONE);
				holder.lable4.setVisibility(View.GONE);
				holder.lable5.setVisibility(View.GONE);
				holder.lable6.setVisibility(View.GONE);
			}

			// These views are looked up again on every bind and stored in the holder, so the
			// callbacks created below reference this row's views.
			holder.voice_paly_icon = (ImageView) convertView
					.findViewById(R.id.voice_paly_icon);
			holder.voice_paly_icon.setBackgroundResource(R.drawable.voice_play_3);

			holder.splendid_moment_percent = (TextView) convertView
					.findViewById(R.id.splendid_moment_percent);
			holder.splendid_moment_cancel_down = (TextView) convertView
					.findViewById(R.id.splendid_moment_cancel_down);
			holder.splendid_moment_bg_img = (ImageView) convertView
					.findViewById(R.id.splendid_moment_bg_img);
			holder.splendid_moment_pic_img = (ImageView) convertView
					.findViewById(R.id.splendid_moment_pic_img);
			holder.splendid_moment_pic_bg_img = (ImageView) convertView
					.findViewById(R.id.splendid_moment_pic_bg_img);
			// Defaults for every row: photo views and download bar hidden, name shown, video-over
			// image set. The branches below turn on what each entry type needs.
			holder.splendid_moment_pic_img.setVisibility(View.GONE);
			holder.splendid_moment_pic_bg_img.setVisibility(View.GONE);
			holder.name.setVisibility(View.VISIBLE);
			holder.splendid_moment_down_layout.setVisibility(View.GONE);

			holder.splendid_moment_bg_img
					.setImageResource(R.drawable.splendid_moments_video_over_jc);
			/** 下载百分比状态 **/
			if (splendidMomentsBean.getDownLoadFlag().equals(
					CacheManagerApp.DOWN_NOT_BEGIN)
					|| splendidMomentsBean.getDownLoadFlag().equals(
							CacheManagerApp.DOWN_ERROR)
					|| splendidMomentsBean.getDownLoadFlag().equals(
							CacheManagerApp.DOWN_COMPLETE)) {

			} else {
				// Any flag other than the three terminal states is shown as progress text, and
				// tapping the bar offers to cancel the download.
				down_video_percent = splendidMomentsBean.getDownLoadFlag();
				holder.splendid_moment_down_layout.setVisibility(View.VISIBLE);
				holder.splendid_moment_percent.setText(splendidMomentsBean
						.getDownLoadFlag());
				// On confirm, the bean is marked DOWN_ERROR and saved, the bar is hidden, the
				// Download stored under url is told to stop via isCancelDownload, and the list is
				// refreshed.
				holder.splendid_moment_down_layout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								CustomDialog
										.showCustomDialog(
												activity,
												"",
												activity.getString(R.string.dialog_iscanceldown),
												"",
												activity.getString(R.string.dialog_ok),
												activity.getString(R.string.dialog_cancle),
												false,
												new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														// Re-enables the thumbnail so the row can be tapped
														// again once the download is cancelled.
														holder.splendid_moment_bg_img
																.setEnabled(true);
														splendidMomentsBean
																.setDownLoadFlag(CacheManagerApp.DOWN_ERROR);
														splendidMomentsBean
																.saveToDB(CacheManager
																		.getInstance()
																		.getWritableDatabase());
														holder.splendid_moment_down_layout
																.setVisibility(View.GONE);
														((Download) threadMap
																.get(url)).isCancelDownload = true;
														notifyDataSetChanged();
													}
												});
							}

						});

			}

			if (videoPath != null && !videoPath.equals("")) {// 视频
				// The local copy is looked for at FILE_CAMERA_PATH plus the file-name part of
				// videoPath.
				boolean isHaveVideo = Utils
						.findFileFromSD(CacheManagerApp.FILE_CAMERA_PATH
								+ Utils.getFileName(videoPath));// isHaveVideo判断本地视频文件是否存在

				// Local playback needs both a completed flag and the file on storage. A completed
				// flag with a missing file falls to the next branch and streams instead. An
				// in-progress flag with the file present matches neither branch, so this bind sets
				// no new click listener.
				if (splendidMomentsBean.getDownLoadFlag().equals(
						CacheManagerApp.DOWN_COMPLETE)
						&& isHaveVideo) {// 下载完成并且有视频文件本地播放

					holder.splendid_moment_bg_img.setEnabled(true);// 所有的默认都可点击
					holder.splendid_moment_bg_img
							.setImageResource(R.drawable.splendid_moments_video_over_jc);
					holder.splendid_moment_percent.setText("");
					// A completed row writes its bean back to the database on every bind.
					splendidMomentsBean.saveToDB(CacheManager.getInstance()
							.getWritableDatabase());
					holder.splendid_moment_bg_img
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									// A non-empty ccVideoId plays through the CC player in local
									// mode. Otherwise the local file is passed as videoPath with a
									// null url, so VideoViewActivity receives only the "videoPath"
									// extra.
									if (splendidMomentsBean.ccVideoId != null
											&& !splendidMomentsBean.ccVideoId
													.equals("")) {// 默认为CC视频
										if (!splendidMomentsBean.ccVideoId
												.equals("")) {
											playByCcPlayer(
													splendidMomentsBean.content,
													splendidMomentsBean.ccVideoId,
													true);
										} else {
											Toast.makeText(activity, "没有可用的播放器",
													Toast.LENGTH_SHORT).show();
										}
									} else {// 本地文件以及非CC视频
										playVdedioOnline(
												null,
												CacheManagerApp.FILE_CAMERA_PATH
														+ Utils.getFileName(splendidMomentsBean.videoPath));
									}

								}

							});

				} else if (splendidMomentsBean.getDownLoadFlag().equals(
						CacheManagerApp.DOWN_NOT_BEGIN)
						|| !isHaveVideo
						|| splendidMomentsBean.getDownLoadFlag().equals(
								CacheManagerApp.DOWN_ERROR)) {// 没有点击下载也测试没有这个文件，下载状态是否是未开始

					holder.splendid_moment_bg_img.setEnabled(true);// 所有时候线上播放都打开响应功能
					holder.splendid_moment_bg_img
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									// Checks run in order: storage present, any network, then
									// Wi-Fi. Only the last case plays at once without a dialog.
									if (CacheManagerApp.getSdCard() == false) {
										Toast.makeText(
												activity,
												activity.getString(R.string.sd_erro_cant_download),
												Toast.LENGTH_LONG).show();

									} else if (!Utils
											.isHasNetworkInfo(activity)) {
										// With no network the dialog has no confirm listener, so
										// it only informs and starts nothing.
										CustomDialog
												.showCustomDialog(
														activity,
														"",
														activity.getString(R.string.no_net_down_alert),
														"",
														activity.getString(R.string.dialog_ok),
														activity.getString(R.string.dialog_cancle),
														true, null);
									} else if (!Utils.checkWifi(activity)) {// 非WIFI环境下下载
										// On a non-Wi-Fi connection, playback starts only from the
										// dialog's confirm listener.
										CustomDialog
												.showCustomDialog(
														activity,
														"",
														activity.getString(R.string.software_down_unwifi_alert),
														"",
														activity.getString(R.string.dialog_ok),
														activity.getString(R.string.dialog_cancle),
														false,
														new View.OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																if (splendidMomentsBean.ccVideoId != null
																		&& !splendidMomentsBean.ccVideoId
																				.equals("")) {// 默认为CC视频
																	if (!splendidMomentsBean.ccVideoId
																			.equals("")) {
																		playByCcPlayer(
																				splendidMomentsBean.content,
																				splendidMomentsBean.ccVideoId,
																				false);
																	} else {
																		Toast.makeText(
																				activity,
																				"没有可用的播放器",
																				Toast.LENGTH_SHORT)
																				.show();
																	}
																} else {// 本地视频以及非CC视频

																	playVdedioOnline(
																			CacheManagerApp.FTP_FILE_URL
																					+ splendidMomentsBean.commonPath
																					+ splendidMomentsBean.videoPath,
																			null);
																}
															}
														});

									} else {

										if (splendidMomentsBean.ccVideoId != null
												&& !splendidMomentsBean.ccVideoId
														.equals("")) {// 默认为CC视频
											if (!splendidMomentsBean.ccVideoId
													.equals("")) {
												playByCcPlayer(
														splendidMomentsBean.content,
														splendidMomentsBean.ccVideoId,
														false);
											} else {
												Toast.makeText(activity,
														"没有可用的播放器",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {// 本地视频以及非CC视频

											playVdedioOnline(
													CacheManagerApp.FTP_FILE_URL
															+ splendidMomentsBean.commonPath
															+ splendidMomentsBean.videoPath,
													null);
										}
										// Prints the stream address to standard output each time a
										// row is played on Wi-Fi.
										System.out
												.println("************************"
														+ CacheManagerApp.FTP_FILE_URL
														+ splendidMomentsBean.commonPath
														+ splendidMomentsBean.videoPath);
									}

								}

							});

				}

				// Tagging the thumbnail with the bean _id lets the async callback find this view
				// with findViewWithTag and compare tags after the row is recycled.
				holder.splendid_moment_bg_img
						.setTag(splendidMomentsBean._id);
				SoftReference<Bitmap> sf = cacheImages
						.get(splendidMomentsBean._id);
				Bitmap bitmap = null;
				if (sf == null) {
					bitmap = null;
				} else {
					bitmap = sf.get();
				}
				if (bitmap == null) {
					// Cache miss: the screenshot at ccVideoScreen is fetched with _id as the cache
					// key, and the result reaches imageLoaded below.
					AsyncGetSimpleCacheImageTask asynGetImg = new AsyncGetSimpleCacheImageTask(
							splendidMomentsBean._id,// 加载缩略图
							new IImageCallBack() {
								@Override
								public void imageLoaded(String cacheKey,
										Bitmap bitmap) {
									// First route: update any view in the list currently tagged
									// with this key, which may be a different row object than the
									// one that started the load.
									ImageView imgViewByTag = (ImageView) listView
											.findViewWithTag(cacheKey);
									if (imgViewByTag != null) {
										imgViewByTag.setImageBitmap(bitmap);
									}

									// Second route: update the captured holder only if its tag
									// still equals the key. For example, a row started for id "7"
									// and rebound to "9" before the load ends has tag "9", so the
									// bitmap for "7" is not applied to it.
									if (cacheKey.equals(holder.splendid_moment_bg_img.getTag())) {
										holder.splendid_moment_bg_img
												.setImageBitmap(bitmap);
									}
									// The bitmap is cached even when no view showed it, so the
									// next bind of that entry skips the network.
									SoftReference<Bitmap> sf = new SoftReference<Bitmap>(
											bitmap);
									cacheImages.put(cacheKey, sf);
								}
							});
					asynGetImg.setSelfPath("splendid");
					asynGetImg.setHide(false);
					asynGetImg.execute(splendidMomentsBean.ccVideoScreen);// 缩略图
				} else {
					holder.splendid_moment_bg_img.setImageBitmap(bitmap);
				}
			} else {// 不是视频
				if (imagePath != null && !imagePath.equals("")) {// 照片加文字
					// Clears any listener left from a previous binding before a new one is set
					// below.
					holder.splendid_moment_bg_img.setOnClickListener(null);
					holder.splendid_moment_pic_img.setVisibility(View.VISIBLE);
					holder.splendid_moment_bg_img
							.setImageResource(R.drawable.splendid_moments_pic_jc);// 照片加文字
					holder.splendid_moment_pic_bg_img
							.setVisibility(View.VISIBLE);
					// Photo entries tag the small photo view, not the background image, so the
					// callback targets the photo.
					holder.splendid_moment_pic_img
							.setTag(splendidMomentsBean._id);// 图片的ID
					SoftReference<Bitmap> sf = cacheImages
							.get(splendidMomentsBean._id);
					Bitmap bitmap = null;
					if (sf == null) {
						bitmap = null;
					} else {
						bitmap = sf.get();
					}
					if (bitmap == null) {// 如果缓存中没有，就进行网络异步操作
						// A default picture stays visible until the async load finishes.
						holder.splendid_moment_pic_img
								.setImageResource(R.drawable.splendid_moment_pic_default);
						AsyncGetSimpleCacheImageTask asynGetImg = new AsyncGetSimpleCacheImageTask(
								splendidMomentsBean._id,
								new IImageCallBack() {
									@Override
									public void imageLoaded(String cacheKey,
											Bitmap bitmap) {
										ImageView imgViewByTag = (ImageView) listView
												.findViewWithTag(cacheKey);
										if (imgViewByTag != null) {
											imgViewByTag.setImageBitmap(bitmap);
										}

										if (cacheKey.equals(holder.splendid_moment_pic_img.getTag())) {
											holder.splendid_moment_pic_img
													.setImageBitmap(bitmap);
										}
										SoftReference<Bitmap> sf = new SoftReference<Bitmap>(
												bitmap);
										cacheImages.put(cacheKey, sf);
									}
								});
						asynGetImg.setSelfPath("splendid");
						asynGetImg.setHide(true);
						// Only the first comma-separated path is used. For example, imagePath
						// "a.jpg,b.jpg" loads FTP_FILE_URL + commonPath + "a.jpg".
						asynGetImg
								.execute(CacheManagerApp.FTP_FILE_URL
										+ splendidMomentsBean.commonPath
										+ splendidMomentsBean.imagePath
												.split(",")[0]);// 获取第一张图片
					} else {
						holder.splendid_moment_pic_img.setImageBitmap(bitmap);
					}

					holder.splendid_moment_bg_img
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Sends the display fields as separate extras and the whole
									// bean in a Bundle under "bean", which requires the bean to be
									// Serializable.
									Intent intent = new Intent(activity,
											SplendidMomentsDetailActivity.class);

									intent.putExtra("commonPath",
											splendidMomentsBean.commonPath);
									intent.putExtra("name",
											splendidMomentsBean.name);
									intent.putExtra("content",
											splendidMomentsBean.content);
									intent.putExtra("shootTime",
											splendidMomentsBean.shootTime);
									intent.putExtra("shootPlace",
											splendidMomentsBean.shootPlace);
									intent.putExtra("videoFlag",
											splendidMomentsBean.videoFlag);
									intent.putExtra("imagePath",
											splendidMomentsBean.imagePath);

									Bundle bundle = new Bundle();
									bundle.putSerializable("bean",
											splendidMomentsBean);
									intent.putExtras(bundle);
									activity.startActivity(intent);
								}

							});
				} else {// 文字
					// Text-only entries get a fixed placeholder and open the same detail screen
					// without the imagePath extra.
					holder.splendid_moment_bg_img
							.setImageResource(R.drawable.splendid_moments_no_pic_no_video);
					holder.splendid_moment_bg_img
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(activity,
											SplendidMomentsDetailActivity.class);
									intent.putExtra("commonPath",
											splendidMomentsBean.commonPath);
									intent.putExtra("name",
											splendidMomentsBean.name);
									intent.putExtra("content",
											splendidMomentsBean.content);
									intent.putExtra("shootTime",
											splendidMomentsBean.shootTime);
									intent.putExtra("shootPlace",
											splendidMomentsBean.shootPlace);
									intent.putExtra("videoFlag",
											splendidMomentsBean.videoFlag);

									// Here the bean goes straight into the intent under the same
									// "bean" key rather than through a separate Bundle.
									intent.putExtra("bean", splendidMomentsBean);
									activity.startActivity(intent);
								}

							});

				}
			}
			// A blank contentType is written back to the bean as "0", so every later bind and
			// reader sees "0".
			if (StringUtils.isBlank(splendidMomentsBean.contentType)) {
				splendidMomentsBean.contentType = "0";
			}
			// Type "1" is a voice entry: the voice control replaces the name text.
			if (splendidMomentsBean.contentType.equals("1")) {

				holder.name.setVisibility(View.GONE);
				holder.voice_play_layout.setVisibility(View.VISIBLE);
				holder.voice_play_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Each tap downloads the clip through the SDK, then registers a fresh
						// playback callback and plays the file if it exists. Because the callback
						// is replaced on each tap, only the most recently tapped row's icon
						// follows playback.
						voicePlaySdk.download(splendidMomentsBean.voiceUrl,
								new IDownloadCallBack() {
									@Override
									public void downloadEnd(String key, File ret) {

										voicePlaySdk
												.setPlayBackCallBack(new IPlayBackCallback() {
													@Override
													public void playBacking() {

													}

													@Override
													public void playBackEnd() {
														// Re-sets the frame animation as background so it
														// can be cast and stopped, then restores the static
														// icon.
														holder.voice_paly_icon
																.setBackgroundResource(R.anim.voice_play_anim);
														AnimationDrawable frameAnim = (AnimationDrawable) holder.voice_paly_icon
																.getBackground();
														frameAnim.stop();
														holder.voice_paly_icon
																.setBackgroundResource(R.drawable.voice_play_3);
														cacheVoiceKey = "";
													}

													@Override
													public void playBackBegin() {
														holder.voice_paly_icon
																.setBackgroundResource(R.anim.voice_play_anim);
														AnimationDrawable frameAnim = (AnimationDrawable) holder.voice_paly_icon
																.getBackground();
														frameAnim.start();
														// Records which entry is playing once playback
														// begins.
														cacheVoiceKey = splendidMomentsBean._id;
													}
												});
										if (ret.exists()) {
											voicePlaySdk.play(ret
													.getAbsolutePath());
										}
									}
								});

					}
				});
				// Appends two apostrophes to the duration, so a voiceTime of 5 shows as 5''.
				holder.voice_time.setText(splendidMomentsBean.voiceTime + "''");
			}

			holder.name.setText(splendidMomentsBean.content);
			holder.date.setText(splendidMomentsBean.shootTime);

			// 标签按字节长度依次排布在两行中
			String[] splits = splendidMomentsBean.shootPlace.split("&");
			// Tags fill two rows by running byte count. The first row (lable1 to lable3) fits up
			// to 20 bytes, and the second row (lable4 to lable6) fits up to 40. getBytes uses the
			// default charset, which is UTF-8 on Android, so each CJK character counts as three
			// bytes.
			int area = 0;
			boolean lable5Used = false;
			// Worked example: parts of 12, 10, 5 and 3 bytes give totals 12 (lable1), 22 (over 20,
			// so lable4), 27 (lable5) and 30 (lable6). Blank parts are skipped but still use up
			// their index, and parts past index 4 are ignored.
			for (int i = 0; i < splits.length; i++) {
				if (!splits[i].trim().equals("")) {

					// area starts from the first part only when that part is non-blank; otherwise
					// it stays 0.
					if (i == 0) {
						area = splits[i].getBytes().length;
						holder.lable1.setText(splits[i]);
						holder.lable1.setVisibility(View.VISIBLE);
					}
					if (i == 1) {
						area = area + splits[i].getBytes().length;
						if (area <= 20) {
							holder.lable2.setText(splits[i]);
							holder.lable2.setVisibility(View.VISIBLE);
						} else {
							holder.lable4.setText(splits[i]);
							holder.lable4.setVisibility(View.VISIBLE);
						}
					}
					if (i == 2) {
						area = area + splits[i].getBytes().length;
						if (area <= 20) {
							holder.lable3.setText(splits[i]);
							holder.lable3.setVisibility(View.VISIBLE);
						} else if (area <= 40) {
							holder.lable5.setText(splits[i]);
							holder.lable5.setVisibility(View.VISIBLE);
							lable5Used = true;
						}
					}
					if (i == 3) {
						area = area + splits[i].getBytes().length;
						if (area <= 40) {
							TextView lable = lable5Used ? holder.lable6 : holder.lable5;
							lable.setText(splits[i]);
							lable.setVisibility(View.VISIBLE);
						}
					}
					if (i == 4) {
						area = area + splits[i].getBytes().length;

						if (area <= 40) {
							holder.lable6.setText(splits[i]);
							holder.lable6.setVisibility(View.VISIBLE);
						}
					}
				}

			}

			// Returns the bound row; the return after this block is reached only when the list is
			// null or empty.
			return convertView;

		}
		return convertView;

	}

	/**
	 * 使用视频播放器进行播放视频
	 * 
	 * @param url
	 * @param videoPath
	 */
	protected void playVdedioOnline(String url, String videoPath) {
		// Exactly one extra is set: "url" for a stream when url is non-null, otherwise "videoPath"
		// for a local file.
		Intent intent = new Intent(activity, VideoViewActivity.class);
		if (url != null) {
			intent.putExtra("url", url);
		} else {
			intent.putExtra("videoPath", videoPath);
		}
		activity.startActivity(intent);
	}

	/**
	 * 缓存控件类
	 */
	class ViewHolder {
		TextView name;
		TextView date;
		/**
		 * lable1 to lable3 form the first tag row, and lable4 to lable6 the second; getView hides
		 * all six on reuse.
		 */
		TextView lable1;
		TextView lable2;
		TextView lable3;
		TextView lable4;
		TextView lable5;
		TextView lable6;
		TextView splendid_moment_percent;// 下载百分比
		TextView splendid_moment_cancel_down;// 取消下载
		LinearLayout splendid_moment_down_layout;
		ImageView splendid_moment_bg_img;// 背景
		ImageView splendid_moment_pic_img;// 照片

		ImageView splendid_moment_pic_bg_img;// 照片背景

		TextView voice_time;
		/**
		 * Its background switches between the static voice_play_3 icon and the voice_play_anim
		 * frame animation during playback.
		 */
		ImageView voice_paly_icon;

		LinearLayout voice_play_layout;
	}

}
