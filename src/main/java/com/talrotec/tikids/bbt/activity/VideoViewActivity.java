/*
 * Plays one video in a VideoView, taken from the "url" extra (streamed) or else the "videoPath"
 * extra (local file), with custom play/pause, progress and volume controls. After the player is
 * prepared, a one-thread scheduler fires every second and posts to the main handler, which
 * refreshes the time labels and progress bar and closes the activity when the shown position
 * reaches the shown duration. The right title button opens a bottom popup whose download action
 * shows a progress dialog and calls downLoadfile. Download progress comes back through mHandler as
 * percentage messages. The shared downloader field is exited and cleared on completion, on dialog
 * dismissal, on the back key, or by a repeat download request while one is running.
 */
package com.talrotec.tikids.bbt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.framework.utils.CustomToast;
import com.framework.utils.KBMCLog;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.FileDownLoadAsyncTask;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.dialog.CustomDialog;
import com.talrotec.tikids.bbt.utils.multiplethreaddownloader.downloader.DownloadProgressListener;
import com.talrotec.tikids.unicom.R;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VideoViewActivity extends Activity {
	private ProgressBar progress_bar;
	String url;
	String videoPath;
	private VideoView videoView;
	private RelativeLayout rl_video_controller;
	private SeekBar seekbar_sound;
	private SeekBar seekbar_video_progress;
	/**
	 * Created in onCreate and shut down in onDestroy; it runs only the repeating progress tick.
	 */
	private ScheduledExecutorService scheduledExecutorService;// 定时
	/**
	 * Handle of the current tick, kept so a later onPrepared can cancel it before scheduling a new
	 * one instead of stacking ticks.
	 */
	private ScheduledFuture<?> progressTask;
	/**
	 * Main-thread handler; tick runnables post through it because the views may only be changed on
	 * the UI thread.
	 */
	private Handler handler;
	private SimpleDateFormat dateFormat;
	private Button btn_play;
	private TextView txt_time;
	private TextView txt_total_time;
	/**
	 * Progress dialog built anew for each download click; mHandler writes into its textView and
	 * dismisses it on completion or failure.
	 */
	private AlertDialog dlg2;
	TextView textView;
	RelativeLayout rl_bottom;
	RelativeLayout rl_top;
	public AudioManager audiomanage;// 音量管理器
	private int maxVolume, currentVolume;
	private int volume = 0;
	/**
	 * Mirrors the controller bar's visibility; taps on ll_click flip it and the delayed hide
	 * clears it.
	 */
	private boolean isShow = true;// 判断控制栏是否显示
	Handler handler_timer = new Handler();// 6秒后隐藏控制栏

	private MediaController mediaController;

	/**
	 * 被调用,当有错误发生，VideoView不可以再使用
	 */
	public MediaPlayer.OnErrorListener videoErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer player, int arg1, int arg2) {
			Toast.makeText(VideoViewActivity.this, arg1 + " = MEDIA_ERROR = " + arg2 , Toast.LENGTH_LONG).show();
			videoView.stopPlayback();
			return true;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view_palyer);
		scheduledExecutorService = Executors.newScheduledThreadPool(1);
		handler = new Handler();
		dateFormat = new SimpleDateFormat("HH:mm:ss");
		progress_bar=(ProgressBar)findViewById(R.id.progress_bar);
		// getExtras() must be non-null, so the starting intent has to carry extras; if both
		// strings are set, url wins below.
		url = getIntent().getExtras().getString("url");
		videoPath = getIntent().getExtras().getString("videoPath");
		videoView = (VideoView) findViewById(R.id.video_view);
		LinearLayout ll_click = (LinearLayout) findViewById(R.id.ll_click);
		RelativeLayout rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		RelativeLayout rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		// setOnClickListener marks a view clickable even with a null listener, so these bars take
		// taps themselves.
		rl_top.setOnClickListener(null);
		rl_bottom.setOnClickListener(null);
		ll_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// rl_video_controller is assigned further down; that works because this only runs
				// on a later tap.
				if(isShow) {
					rl_video_controller.setVisibility(View.GONE);
					isShow=false;
				} else {
					rl_video_controller.setVisibility(View.VISIBLE);
					isShow=true;
				}			
			}
		});
		seekbar_sound = (SeekBar)findViewById(R.id.seekbar_sound);
		seekbar_video_progress = (SeekBar)findViewById(R.id.seekbar_video_progress);
		rl_video_controller = (RelativeLayout)findViewById(R.id.rl_video_controller);
		btn_play = (Button)findViewById(R.id.btn_play);
		txt_time = (TextView)findViewById(R.id.txt_time);
		txt_total_time = (TextView)findViewById(R.id.txt_total_time);	
		rl_bottom=(RelativeLayout)findViewById(R.id.rl_bottom);
		rl_top=(RelativeLayout)findViewById(R.id.rl_top);
		seekbar_video_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek, so the tick's own setProgress calls never feed back into
				// seekTo.
				if(fromUser) {
					// Maps bar position to milliseconds, e.g. progress 25 of max 100 on a 200000
					// ms video seeks to 50000.
					videoView.seekTo((int) (progress*1.0/seekBar.getMax()*videoView.getDuration()));
					seekBar.setProgress(progress);
				}
			}
		});

		btn_play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button both toggles playback and swaps its icon to match the new state.
				if(videoView.isPlaying()) {
					btn_play.setBackgroundResource(R.drawable.video_bofang);
					videoView.pause();
				} else {
					btn_play.setBackgroundResource(R.drawable.video_pause);
					videoView.start();
				}
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {  
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();  
				progress_bar.setVisibility(View.GONE);
				if (progressTask != null) {
					progressTask.cancel(false);
				}
				// First tick after one second, then once a second; the runnable runs on the
				// executor thread and only forwards work to handler.
				progressTask = scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
					@Override
					public void run() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Labels and bar are frozen while paused, since nothing changes.
								if(videoView.isPlaying()) {
									float progress = videoView.getCurrentPosition();
									int duration = videoView.getDuration();
									String current_time = getTimeFormatValue((int) progress);
									String total_time = getTimeFormatValue(duration);
									// End is detected at one-second resolution by comparing
									// formatted strings, e.g. duration 65400 ms and position 65000
									// ms both give "00:01:05", so the activity finishes.
									if(current_time.equals(total_time)) {
										finish();
									} else {
										txt_time.setText(current_time);
										txt_total_time.setText(total_time);
										// progress is a float, so the division keeps its fraction:
										// 30000/120000*100 gives 25 rather than 0.
										seekbar_video_progress.setProgress((int) (progress/duration*seekbar_video_progress.getMax()));
									}
								}
							}
						});
					}
				}, 1000, 1000, TimeUnit.MILLISECONDS);
			}
		});  
		mediaController = new MediaController(this);
		if(url != null) { // 播放网络视频
			Uri uri = Uri.parse(url);
			videoView.setVideoURI(uri);   
		} else if(videoPath != null) { // 播放本地视频
			File file = new File(videoPath);
			videoView.setVideoPath(file.getAbsolutePath());
		}
		videoView.start();
		videoView.requestFocus();
		videoView.getBufferPercentage();
		videoView.setOnErrorListener(videoErrorListener);
		
		audiomanage = (AudioManager) getSystemService(AUDIO_SERVICE);
		maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The bar's range equals the stream's maximum index, so each bar step is one volume step.
		seekbar_sound.setMax(maxVolume);
		currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC); // 当前系统音量
		seekbar_sound.setProgress(currentVolume);

		seekbar_sound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromuser) {
				// Flag 0 changes the volume without system UI; the value is read back so the bar
				// shows what the system actually applied.
				audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, progress,0);
				currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
				seekbar_sound.setProgress(currentVolume);
			}
		});

		// Hides the controller six seconds after creation; taps don't restart this timer.
		hintTopAndBottom();

		Button title_btn_left = (Button)findViewById(R.id.title_btn_left);
		Button title_btn_right = (Button)findViewById(R.id.title_btn_right);
		title_btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Select_imageandvadio_popupwindow select_media_popupwindow = new Select_imageandvadio_popupwindow(VideoViewActivity.this, 6, getWindowManager().getDefaultDisplay().getWidth());
				select_media_popupwindow.setVideoGone();
				select_media_popupwindow.showAtLocation(videoView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	/**
	 * Converts milliseconds to zero-padded hours:minutes:seconds, e.g. 3725000 gives 1, 2, 5 and
	 * "01:02:05"; hours are not wrapped at 24.
	 */
	private static String getTimeFormatValue(long time) {
		return MessageFormat.format("{0,number,00}:{1,number,00}:{2,number,00}", time/1000/60/60, time/1000/60%60, time/1000%60);
	}
	/**
	 * Bottom popup offering download and cancel, with the share button hidden; inner class so it
	 * can reach the activity's dialog, downloader and getString.
	 */
	public class Select_imageandvadio_popupwindow extends PopupWindow{
		private View mMenuView;
		private Button btn_share;
		private Button btn_download;

		private Button btn_cancel; 
		Activity _parentActivity;
		int currentMediaType = 0;
		int window_width;
		public Select_imageandvadio_popupwindow(Activity parentActivity, int currentMediaType, int window_width) {
			super(parentActivity);
			_parentActivity = parentActivity;
			this.currentMediaType = currentMediaType;
			this.window_width = window_width;
			LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.moment_detail_more, null);
			btn_share = (Button) mMenuView.findViewById(R.id.btn_share);
			btn_share.setVisibility(View.GONE);
			btn_download = (Button) mMenuView.findViewById(R.id.btn_download);
			btn_download.setText(getString(R.string.moment_download_video));
			btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
			btn_cancel=(Button) mMenuView.findViewById(R.id.btn_cancel);
			btn_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is shown before its content view is replaced, and its dismiss
					// listener cancels any running download.
					dlg2=new AlertDialog.Builder(VideoViewActivity.this).create();
					dlg2.show();

					MyDialogInterface mi=new MyDialogInterface();
					dlg2.setOnDismissListener(mi.OnDismissListener);
					Window window = dlg2.getWindow();
					View inflate = View.inflate(VideoViewActivity.this, R.layout.dia2, null);
					textView=(TextView) inflate.findViewById(R.id.tv_alertdialog_text);
					textView.setText("下载中");
					// textView must be set before downLoadfile starts, because progress messages
					// write into it.
					window.setContentView(inflate);
					downLoadfile();
					dismiss();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			setContentView(mMenuView);
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setFocusable(true);
			setAnimationStyle(R.style.PopupAnimationBottom);
			
			ColorDrawable dw = new ColorDrawable(0x00000000);
			setBackgroundDrawable(dw);
			mMenuView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A release above the top edge of pop_layout, in mMenuView coordinates,
					// dismisses the popup; every touch is consumed.
					int height = mMenuView.findViewById(R.id.pop_layout).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
						dismiss();
					}
					return true;
				}
			});
		}
		public void setVideoGone() {
		}
	}
	/**
	 * Posts one delayed hide of the controller bar after 6000 ms on handler_timer.
	 */
	public void hintTopAndBottom() {
		Runnable checkInputFinish = new Runnable() {
			public void run() {
				rl_video_controller.setVisibility(View.GONE);
				isShow=false;
			}
		};
		handler_timer.postDelayed(checkInputFinish , 3000 * 2);
	}
	/**
	 * Pauses playback and resets the play icon first. A download that is running and not exited is
	 * cancelled and cleared; a local video is only reported as saved if its file exists; a network
	 * video is downloaded unless the target file already exists.
	 */
	private void downLoadfile() {
		btn_play.setBackgroundResource(R.drawable.video_bofang);
		videoView.pause();
		if(downloader!=null && !downloader.getExited()) {
			downloader.exit();
			downloader = null;
		} else if(url == null) {
			String currentFileUrl = videoPath;
			if(new File(currentFileUrl).exists()) {
				dlg2.dismiss();
				Toast.makeText(this, getString(R.string.save_vedio_result)+CacheManagerApp.FILE_CAMERA_PATH, Toast.LENGTH_SHORT).show();
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+CacheManagerApp.FILE_CAMERA_PATH)));
			}
		} else {
			// The target path is FILE_CAMERA_PATH joined directly with the name taken from the
			// URL.
			final String fileName = Utils.getFileName(url);
			final String downloadUrl = url;
			final File fileSaveDir = new File(CacheManagerApp.FILE_CAMERA_PATH);
			final fileInfo fi = new fileInfo();
			fi.filePath=CacheManagerApp.FILE_CAMERA_PATH + fileName;
			String currentFileUrl = fi.filePath;
			// An existing file counts as already saved: the dialog closes, the toast shows and the
			// media scanner is notified without downloading.
			if(new File(currentFileUrl).exists()) {
				dlg2.dismiss();
				Toast.makeText(this, getString(R.string.save_vedio_result)+CacheManagerApp.FILE_CAMERA_PATH, Toast.LENGTH_SHORT).show();
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+CacheManagerApp.FILE_CAMERA_PATH)));
			} else {
				// On Wifi the download starts at once; otherwise the progress dialog closes and a
				// confirmation about data use decides whether to start.
				if(Utils.checkWifi(this)){// Wifi 直接下载, 否则先提示流量
					try{
						downloader = new FileDownLoadAsyncTask(VideoViewActivity.this, downloadUrl, fileName, fileSaveDir, 1, new DownloadProgressListener() {
							@Override
							public void onDownloadSize(int size) {
								KBMCLog.d("DownloadProgressListener="+size);
								// Progress is sent through mHandler so the dialog text changes on
								// the main thread. Each message carries its own size.
								Message msg = Message.obtain();
								msg.what = 1;
								fileInfo info = new fileInfo();
								info.filePath = fi.filePath;
								info.size = size;
								msg.obj = info;
								mHandler.sendMessage(msg);
							}
						});
						downloader.execute();
					}
					catch (Exception e) {
						e.printStackTrace();
						KBMCLog.d("DownloadProgressListener= -1"+getString(R.string.affix_file_download_fail));
						CustomToast customToast = new CustomToast(this);
						customToast.show(getString(R.string.affix_file_download_fail));
					}
				} else{
					dlg2.dismiss();
					// An empty string fills the placeholder of the data-use alert text.
					String affixLength = "";
					CustomDialog.showCustomDialog(VideoViewActivity.this,
							"",
							String.format(getString(R.string.network_flow_alert),
									affixLength),"", getString(R.string.dialog_ok),getString(R.string.dialog_cancle),
							false,
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									try{
										downloader = new FileDownLoadAsyncTask(VideoViewActivity.this, downloadUrl, fileName, fileSaveDir, 1, new DownloadProgressListener() {
											@Override
											public void onDownloadSize(int size) {
												KBMCLog.d("DownloadProgressListener="+size);
												Message msg = Message.obtain();
												msg.what = 1;
												fileInfo info = new fileInfo();
												info.filePath = fi.filePath;
												info.size = size;
												msg.obj = info;
												mHandler.sendMessage(msg);
											}
										});
										downloader.execute();
										// The dialog, dismissed before the confirmation, is shown
										// again so its text can receive progress.
										dlg2.show();
									}
									catch (Exception e) {
										e.printStackTrace();
										KBMCLog.d("DownloadProgressListener= -1"+getString(R.string.affix_file_download_fail));
										CustomToast customToast = new CustomToast(VideoViewActivity.this);
										customToast.show(getString(R.string.affix_file_download_fail));
									}
								}
							});
				}
			}
		}

	}

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread. What 1 carries a percentage: 100 means finished, -1 means failed, anything else is
	 * shown, e.g. 42 becomes "42%".
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				fileInfo messageInfo = (fileInfo) msg.obj;
				int childTotalSize = messageInfo.size;
				if (childTotalSize != 100 && childTotalSize != -1) {
					textView.setText(childTotalSize + "%");
				} else {
					// Both finished and failed close the dialog and release the downloader; only
					// 100 shows the toast and requests a media scan of the save folder.
					dlg2.dismiss();
					if (childTotalSize != -1) {
						Toast.makeText(VideoViewActivity.this, getString(R.string.save_vedio_result)+CacheManagerApp.FILE_CAMERA_PATH, Toast.LENGTH_SHORT).show();
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+CacheManagerApp.FILE_CAMERA_PATH)));
					}
					if (downloader != null) {
						downloader.exit();
						downloader = null;
					}
				}
				break;
			default:
				break;
			}
		};
	};

	FileDownLoadAsyncTask downloader;
	/**
	 * Message payload pairing the target path with one progress value.
	 */
	class fileInfo{
		String filePath;
		int size;
	}
	/**
	 * Its cancel and dismiss do nothing; only its OnDismissListener is used, attached to the
	 * progress dialog.
	 */
	class MyDialogInterface implements DialogInterface{
		@Override
		public void cancel() {
		}
		@Override
		public void dismiss() {
		}
		public DialogInterface.OnDismissListener OnDismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(downloader!=null){
					downloader.exit();
					downloader = null;
				}
			}
		};
	}
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// During a download the first back press cancels it and is consumed, so the activity
		// stays; with no downloader the key is handled normally.
		if(downloader!=null && (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() ==0  ) ) {
			downloader.exit();
			downloader = null;
			return true;
		}
		return super.onKeyDown(keyCode, event); 
	}

	@Override
	protected void onDestroy() {
		// Stops the tick and drops its queued posts so none reach the views after destruction.
		scheduledExecutorService.shutdownNow();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
