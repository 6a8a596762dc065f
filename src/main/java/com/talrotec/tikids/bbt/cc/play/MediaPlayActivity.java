/*
 * Obtains a file for the video and hands it to a MediaPlayer drawn on the SurfaceView. Local play
 * resolves the file at once, while cloud play waits for the Downloader to report status 400 and
 * then plays on the UI thread. play() prepares asynchronously; onPrepared sizes the seek bar to
 * the duration in milliseconds, starts playback and posts tick, which updates the bar and elapsed
 * time each second until onDestroy removes it. Every error path goes through fail(), which shows a
 * toast and finishes; reaching the end of the video also closes the screen.
 */
package com.talrotec.tikids.bbt.cc.play;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.sdk.mobile.download.DownloadListener;
import com.bokecc.sdk.mobile.download.Downloader;
import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.cc.MediaUtil;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.bean.SplendidMomentsBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.io.File;

/**
 * Plays a CC video by its "videoId", under the "title". With "isLocalPlay" the downloaded copy
 * (MediaUtil), or else the moment's video saved with 保存视频, plays; otherwise the video is first
 * fetched from the CC cloud into the cache, and that copy is removed when the screen closes.
 */
public class MediaPlayActivity extends Activity implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private MediaPlayer player = new MediaPlayer();
	private Downloader downloader;
	private File file;
	private boolean isLocalPlay;
	private Handler handler = new Handler();
	private View btnPlay;
	private ProgressBar bufferProgressBar;
	private SeekBar skbProgress;
	private TextView playDuration, videoDuration;

	/**
	 * Reposts itself every 1000 ms. Positions are in milliseconds, so at 83,500 the bar is set to
	 * 83500 and the label shows 83 seconds as 01:23.
	 */
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			int position = player.getCurrentPosition();
			skbProgress.setProgress(position);
			playDuration.setText(DateUtils.formatElapsedTime(position / 1000));
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_play);
		String videoId = getIntent().getStringExtra("videoId");
		isLocalPlay = getIntent().getBooleanExtra("isLocalPlay", false);
		((TextView) findViewById(R.id.videoIdText)).setText(getIntent().getStringExtra("title"));
		bufferProgressBar = (ProgressBar) findViewById(R.id.bufferProgressBar);
		skbProgress = (SeekBar) findViewById(R.id.skbProgress);
		playDuration = (TextView) findViewById(R.id.playDuration);
		videoDuration = (TextView) findViewById(R.id.videoDuration);
		btnPlay = findViewById(R.id.btnPlay);
		((SurfaceView) findViewById(R.id.playerSurfaceView)).getHolder().addCallback(this);
		findViewById(R.id.backPlayList).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
			}
		});
		skbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek. The progress that tick sets also fires this listener, with
				// fromUser false, and would otherwise seek every second.
				if (fromUser) {
					player.seekTo(progress);
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);

		// Local play returns before a downloader is made, so downloader stays null and onDestroy
		// never deletes a local file.
		if (isLocalPlay) {
			file = MediaUtil.createFile(videoId);
			// a moment's video saved with 保存视频 lies in the camera folder under its own name
			SplendidMomentsBean saved = new SplendidMomentsBean();
			// The saved moment's file is tried only when the downloaded copy is missing and the
			// SplendidMomentsBean query by ccVideoId returns true.
			if ((file == null || !file.isFile()) && saved.query(CacheManager.getInstance().getReadableDatabase(),
					"ccVideoId = ?", new String[] { videoId })) {
				file = new File(CacheManagerApp.FILE_CAMERA_PATH + Utils.getFileName(saved.videoPath));
			}
			if (file == null || !file.isFile()) {
				fail();
			} else {
				play();
			}
			return;
		}
		// The cloud copy is written to the app cache directory, named after the id, for example
		// "abc.mp4".
		file = new File(getCacheDir(), videoId + ".mp4");
		downloader = new Downloader(file, videoId, "YOUR_CC_USER_ID", "YOUR_CC_API_KEY");
		downloader.setDownloadListener(new DownloadListener() {
			@Override
			public void handleStatus(String videoId, int status) {
				if (status == 400) {
					// runOnUiThread keeps the player and view calls on the main thread, whichever
					// thread the listener is called from.
					runOnUiThread(new Runnable() {
						public void run() {
							play();
						}
					});
				}
			}

			@Override
			public void handleProcess(long current, long total, String videoId) {
			}

			@Override
			public void handleException(DreamwinException exception, int status) {
				runOnUiThread(new Runnable() {
					public void run() {
						fail();
					}
				});
			}

			@Override
			public void handleCancel(String videoId) {
			}
		});
		downloader.start();
	}

	private void play() {
		// The download can finish after the user has left. Skipping a closing screen avoids
		// setting a data source on a player that onDestroy releases.
		if (isFinishing()) {
			return;
		}
		try {
			// An unreadable or unopenable file makes setDataSource throw; the catch sends that
			// case to fail.
			player.setDataSource(file.getAbsolutePath());
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	private void fail() {
		Toast.makeText(this, "视频无法播放", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		bufferProgressBar.setVisibility(View.GONE);
		skbProgress.setMax(mp.getDuration());
		videoDuration.setText(DateUtils.formatElapsedTime(mp.getDuration() / 1000));
		mp.start();
		handler.post(tick);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The display follows the surface: it is attached on creation and detached on destruction,
		// so the player never draws to a destroyed surface.
		player.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		player.setDisplay(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (player.isPlaying()) {
			player.pause();
		}
	}

	@Override
	protected void onDestroy() {
		// tick is removed before release because it calls getCurrentPosition on the player.
		handler.removeCallbacks(tick);
		player.release();
		// downloader is set only for cloud play, so only the cached copy is cancelled and deleted
		// here.
		if (downloader != null) {
			downloader.cancel();
			file.delete();
		}
		super.onDestroy();
	}
}
