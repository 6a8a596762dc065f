/*
 * Records MPEG-4 video from the camera and microphone into a file from
 * VideoUtils.getOutputMediaFile(2), showing the preview on the given SurfaceView. start() sets up
 * and starts the recorder; stop() stops and releases it. While recording, a Handler runnable ticks
 * once a second and updates an mm:ss label. At 180 seconds, or when AppUtils.hasFreeSize() reports
 * no space, it broadcasts "stopVideo".
 */
package com.talrotec.tikids.bbt.myBaby.camera.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.text.MessageFormat;

public class MediaRecorderUtils {
	private SurfaceView previewSV;
	private SurfaceHolder surfaceHolder;
	CameraUtils cameraUtils;
	RotateTextView txtSecond;
	private MediaRecorder recorder;
	private static final int MAXDURATIONSECOND = 180;
	private Activity activity;
	public MediaRecorderUtils(Activity activity,SurfaceView previewSV,CameraUtils cameraUtils,RotateTextView txtSecond){
		this.previewSV = previewSV;
		this.surfaceHolder = previewSV.getHolder();
		// Push buffers were required for camera preview surfaces on old Android releases; newer
		// ones ignore this setting.
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.cameraUtils = cameraUtils;
		this.txtSecond = txtSecond;
		this.activity = activity;
	}
	int recLen = 0;
	private String videoPath = null;
	Handler handler = new Handler();
	Runnable runnable = new Runnable(){
		@Override
		public void run() {
			recLen++;
			txtSecond.setText(getTimeFormatValue(recLen));
			// The runnable keeps rescheduling itself until stop() removes it, so after the limit
			// the broadcast is sent again every second until then.
			if(recLen == MAXDURATIONSECOND || !AppUtils.hasFreeSize()){
				Intent intent = new Intent("stopVideo");
				activity.sendBroadcast(intent);
			}
			handler.postDelayed(this, 1000);
		}
		
	};
    
    public String getVideoPath(){
    	return videoPath;
    }
    
	@SuppressLint("NewApi")
	public void start(View view){
		try {
			// Drops the photo helper's camera reference before MediaRecorder takes the camera as
			// its video source.
			cameraUtils.stopPreview();
			File file = VideoUtils.getOutputMediaFile(2);
			videoPath = file.getPath();
			recorder = new MediaRecorder();
			recorder.setOrientationHint(CameraUtils.getCameraRotation(CameraUtils.rotation));
			// MediaRecorder requires this order: sources before the output format, and encoders,
			// size, bit rate and output after it, then prepare() before start().
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// Records 640x480 at 2,600,000 bits per second and stops itself after 180 * 1000 =
			// 180000 ms.
			recorder.setVideoSize(640, 480);
			recorder.setVideoEncodingBitRate(2600000);
			recorder.setMaxDuration(MAXDURATIONSECOND * 1000);//设置压缩时长最大3分钟
			recorder.setPreviewDisplay(surfaceHolder.getSurface());
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		    recLen = 0;
		    handler.postDelayed(runnable, 1000); // 开始计时
		} catch (Exception e) {
			e.printStackTrace();
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			videoPath = null;
			
		}
	}

	public void stop(View view) {
		txtSecond.setText("");
		handler.removeCallbacks(runnable);
		try {
			if(recorder != null){
				// When less than a second has been counted, waits 500 ms on the calling thread,
				// because MediaRecorder.stop throws when no valid data has been recorded yet.
				if(recLen < 1){
					try {
	                    Thread.currentThread().sleep(500);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
				}
				try {
					recorder.stop();
					recorder.reset();
				} finally {
					recorder.release();
					recorder = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static String getTimeFormatValue(long time) {
		// Minutes come from (time / 60) % 60, so 75 gives "01:15" and 3725 gives "02:05"; whole
		// hours are dropped.
		return MessageFormat.format("{0,number,00}:{1,number,00}", (time / 60) % 60,time % 60);
  }

	
	 /**
	  * Maps 90 to 0 and keeps 180 and 270; any other input gives 0.
	  */
	 public static int getVidoRotation(int activityRotation){
	    	int degrees = 0;
	        switch (activityRotation) {
	            case 90: degrees = 0; break;
	            case 180: degrees = 180; break;
	            case 270: degrees = 270; break;
	        }
	        return degrees;
	    }
}
