/*
 * Runs a full-screen camera screen that takes photos and records videos and gathers each result
 * into a media list shared through ConstantUtils under "media_file_list". A side popup of controls
 * is rebuilt 500 ms after every resume and torn down in onPause, and its buttons drive CameraUtils
 * for photos and MediaRecorderUtils for video. The static isStart flag tracks the mode:
 * startOrStop switches from preview to recording, and resetCameraView switches back. Once the list
 * reaches MEDIA_NUM, or the last-item thumbnail is tapped, SelectMediaFileActivity is opened. An
 * orientation listener rotates the control icons and publishes the device angle to CameraUtils.
 */
package com.talrotec.tikids.bbt.myBaby.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.myBaby.camera.bean.MediaFileBean;
import com.talrotec.tikids.bbt.myBaby.camera.view.AppUtils;
import com.talrotec.tikids.bbt.myBaby.camera.view.CameraUtils;
import com.talrotec.tikids.bbt.myBaby.camera.view.ISaveCallBack;
import com.talrotec.tikids.bbt.myBaby.camera.view.MediaPreview;
import com.talrotec.tikids.bbt.myBaby.camera.view.MediaRecorderUtils;
import com.talrotec.tikids.bbt.myBaby.camera.view.RotateImageView;
import com.talrotec.tikids.bbt.myBaby.camera.view.RotateTextView;
import com.talrotec.tikids.bbt.utils.ImageDownLoadAsyncTask;
import com.talrotec.tikids.unicom.R;

import ftp.ConstantUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class MediaRecorderActivity extends Activity {
    /**
     * 录像 和拍照 ＝ start ｜ stop 两者的状态切换
     */
    private static boolean isStart = true;
    /**
     * List size at which a new photo or video opens SelectMediaFileActivity; with 9, the ninth
     * capture triggers it.
     */
    public static int MEDIA_NUM = 9;
    private LinearLayout llpreviewSV, ll_preview_bg;
    MediaPreview mPreview;
    MediaRecorderUtils mediaRecorderUtils;
    CameraUtils cameraUtils;
    private LinearLayout second_layout;
    private ImageView recoding_video_img, cancel_img;
    RotateTextView txtSecond;

    private AnimationDrawable animDance;
    private RotateImageView preview_view;
    private RotateImageView photo_album_btn;
    private RotateImageView take_photo;
    private RotateImageView take_video;
    private TextView preview_num;
    private FrameLayout preview_layout;
    Animation mAnimationRight, mAnimation180, mAnimation270;
    private View popubView;
    private PopupWindow popupWindow;
    /**
     * When true, every popup control shows the demo dialog instead of acting.
     */
    boolean isDemo = false;
    private SurfaceView surfaceView_video;
    // 广播接受器
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Handed to CameraUtils, which can post message 2 to hide ll_preview_bg; it is also used here
     * to toggle the capture buttons.
     */
    private final Handler mHandler = new MainHandler();
    MediaFileBean mediaFileBean;
    private List<MediaFileBean> media_file_list;//保存所有添加的媒体，路径和类型

    /**
     * Enabled in onCreate and disabled only in onDestroy.
     */
    MyOrientationEventListener orientationEventListener;
    /**
     * Read from the launching intent; when true the popup hides the preview and video controls,
     * and photos are shown but never added to the list.
     */
    private boolean isFromInfomation = false;
    /**
     * Thumbnail decode size, cached in preferences; 0 means setPreviewImage has not yet measured
     * preview_layout.
     */
    int preview_view_width = 0, preview_view_height = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and requestWindowFeature must run before setContentView, or the title
        // feature request is rejected.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mPreview = new MediaPreview(this);
        setContentView(R.layout.video);

        preview_view_width = CacheManager.getInstance().getApplicationHelper().popIntFromPrefs("preview_view_width");
        preview_view_height = CacheManager.getInstance().getApplicationHelper().popIntFromPrefs("preview_view_height");

        // setFillAfter keeps preview_num in its rotated end pose after each animation finishes,
        // rather than snapping back.
        mAnimationRight = AnimationUtils.loadAnimation(this, R.anim.rotate_right);
        mAnimationRight.setFillAfter(true);
        mAnimation180 = AnimationUtils.loadAnimation(this, R.anim.rotate_180);
        mAnimation180.setFillAfter(true);
        mAnimation270 = AnimationUtils.loadAnimation(this, R.anim.rotate_270);
        mAnimation270.setFillAfter(true);

        orientationEventListener = new MyOrientationEventListener(this);
        orientationEventListener.enable();
        second_layout = (LinearLayout) findViewById(R.id.second_layout);
        recoding_video_img = (ImageView) findViewById(R.id.recoding_video_img);
        txtSecond = (RotateTextView) findViewById(R.id.txtSecond);
        cancel_img = (ImageView) findViewById(R.id.cancel_img);

        isFromInfomation = getIntent().getBooleanExtra("isFromInfomation", false);

        ll_preview_bg = (LinearLayout) findViewById(R.id.ll_preview_bg);
        llpreviewSV = (LinearLayout) findViewById(R.id.ll_previewSV);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mPreview.setLayoutParams(lp);
        llpreviewSV.setGravity(Gravity.CENTER);
        llpreviewSV.addView(mPreview);
        surfaceView_video = (SurfaceView) findViewById(R.id.surfaceView_video);
        // Called when a photo is saved. It re-enables the two buttons that take_photo's click
        // disabled, shows the thumbnail, and, unless isFromInfomation, appends the file as type 6
        // and updates the counter. With MEDIA_NUM 9, the ninth entry opens the selector.
        cameraUtils = new CameraUtils(this, mHandler, mPreview, ll_preview_bg, new ISaveCallBack() {
            @Override
            public void imageLoaded(String filePath) {
                take_photo.setEnabled(true);
                take_video.setEnabled(true);
                if (filePath != null) {
                    setPreviewImage(filePath);
                    if (!isFromInfomation) {
                        mediaFileBean = new MediaFileBean();
                        mediaFileBean.filePath = filePath;
                        mediaFileBean.fileType = 6;
                        mediaFileBean.fileSelected = false;
                        media_file_list.add(mediaFileBean);
                        if (media_file_list != null)
                            preview_num.setText(String.valueOf(media_file_list.size()));
                        if (media_file_list.size() >= MEDIA_NUM) {
                            Intent intent = new Intent(MediaRecorderActivity.this,
                                    SelectMediaFileActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // The recorder receives the same cameraUtils and the txtSecond label, which sits in
        // second_layout and is shown only while recording.
        mediaRecorderUtils = new MediaRecorderUtils(this, surfaceView_video, cameraUtils, txtSecond);//摄像机摄像的
        // The list is taken from the ConstantUtils store so other activities see the same
        // instance; when absent, a new empty list is pushed back under the same key.
        media_file_list = (List<MediaFileBean>) ConstantUtils.getInstance().popObject("media_file_list");
        if (media_file_list == null) {
            media_file_list = new ArrayList<MediaFileBean>();
            ConstantUtils.getInstance().pushObject("media_file_list", media_file_list);
        }
        // Cancel stops any recording or the preview, closes the popup, empties the shared list
        // (dropping every captured item) and finishes.
        cancel_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isStart false means a recording is running, so the recorder is stopped with the
                // view and the preview restarted before leaving.
                if (!isStart) {
                    mediaRecorderUtils.stop(v);
                    cameraUtils.startPreview();

                    isStart = true;
                } else {
                    mediaRecorderUtils.stop(null);
                    cameraUtils.stopPreview();

                }

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                media_file_list.clear();
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending popup post so a popup is not shown after the activity has paused.
        handler_timer.removeCallbacks(popupRunnable);
        mPreview.releaseCamera();
        // Stops any running recording, unregisters the stop receiver and restores the preview
        // layout before cameraUtils pauses.
        resetCameraView();
        cameraUtils.onPause();
        // The popup is discarded because showPopup inflates a fresh one on every resume.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // showAtLocation needs the decor view to be attached to a window, so the popup is built
        // 500 ms after resume instead of immediately.
        handler_timer.postDelayed(popupRunnable, 500);
    }

    Handler handler_timer = new Handler();
    Runnable popupRunnable = new Runnable() {
        @Override
        public void run() {
            showPopup();
        }
    };

    /**
     * Each call inflates a new view and reassigns every control field, so older references move to
     * the new popup.
     */
    private void showPopup() {
        popubView = View.inflate(this, R.layout.media_control, null);
        take_video = (RotateImageView) popubView.findViewById(R.id.take_video);//拍摄视频
        take_photo = (RotateImageView) popubView.findViewById(R.id.take_photo);//拍摄照片
        RelativeLayout photo_preview_layout = (RelativeLayout) popubView.findViewById(R.id.photo_preview_layout);
        preview_layout = (FrameLayout) popubView.findViewById(R.id.preview_layout);
        photo_album_btn = (RotateImageView) popubView.findViewById(R.id.photo_album_btn);//相册按钮

        preview_view = (RotateImageView) popubView.findViewById(R.id.preview_view);//最后一张照片预览缩略图
        preview_num = (TextView) popubView.findViewById(R.id.preview_num);
        preview_num.setAnimation(mAnimationRight);
        // In information mode only photo capture is offered.
        if (isFromInfomation) {
            photo_preview_layout.setVisibility(View.GONE);
            take_video.setVisibility(View.GONE);
        }
        if (media_file_list != null)
            preview_num.setText(String.valueOf(media_file_list.size()));
        photo_album_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDemo == true) {
                    show_dlg();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MediaRecorderActivity.this, AlbumActivity.class);
                    intent.putExtra("isFinish", false);
                    startActivity(intent);
                }
            }
        });
        preview_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDemo == true) {
                    show_dlg();
                } else {
                    if (isStart) {
                        if (media_file_list.size() > 0) {
                            cameraUtils.stopPreview();
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                                popupWindow = null;
                            }

                            Intent intent = new Intent(MediaRecorderActivity.this,
                                    SelectMediaFileActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // Alpha 100 of 255 leaves the popup background about 39 percent opaque.
        popubView.getBackground().setAlpha(100);
        // The popup is content-wide and full-height, pinned to the right edge below.
        popupWindow = new PopupWindow(popubView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // 动画效果 从右边进，从右边出
        popupWindow.setAnimationStyle(R.style.PopupAnimationRight);
        popupWindow.setOutsideTouchable(true);

        // Only in preview mode is the popup shown and are the capture buttons given listeners.
        if (isStart) {
            popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.RIGHT, 0, 0);
            // Shows the newest entry: type 4 entries get a video frame thumbnail, and others go
            // through the cached or async image path.
            if (media_file_list.size() > 0) {
                photo_album_btn.setVisibility(View.INVISIBLE);
                preview_layout.setVisibility(View.VISIBLE);
                MediaFileBean mediaFileBean = (MediaFileBean) media_file_list.get(media_file_list.size() - 1);

                String filePath = mediaFileBean.filePath;
                if (mediaFileBean.fileType == 4) {
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mediaFileBean.filePath,
                            MediaStore.Images.Thumbnails.MINI_KIND);
                    preview_view.setImageBitmap(bitmap);
                } else {
                    setPreviewImage(filePath);
                }
            }

            take_video.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (isDemo == true) {
                        show_dlg();
                    } else {
                        // Free space is checked only before starting; stopping a recording works
                        // even with a full disk.
                        if (isStart && !AppUtils.hasFreeSize()) {
                            Toast.makeText(MediaRecorderActivity.this, getResources().getString(R.string.donotspace), 0).show();
                        } else {
                            // take_photo's enabled state acts as the gate, since both buttons are
                            // disabled while a photo is pending and for 500 ms after each toggle.
                            if (take_photo.isEnabled()) {
                                startOrStop(isStart, view);
                            }
                        }
                    }
                }
            });
            take_photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isDemo == true) {
                        show_dlg();
                    } else {
                        //拍照时进行判断是否有空闲空间
                        if (!AppUtils.hasFreeSize()) {
                            Toast.makeText(MediaRecorderActivity.this, getResources().getString(R.string.donotspace), 0).show();
                        } else {
                            // Both buttons stay disabled until imageLoaded re-enables them, so a
                            // second shot cannot start mid-capture.
                            take_photo.setEnabled(false);
                            take_video.setEnabled(false);
                            photo_album_btn.setVisibility(View.INVISIBLE);
                            preview_layout.setVisibility(View.VISIBLE);

                            cameraUtils.takePicture();

                            // With no camera in the preview, the buttons are re-enabled at once
                            // instead of waiting for imageLoaded.
                            if (mPreview.getCamera()==null){
                                take_photo.setEnabled(true);
                                take_video.setEnabled(true);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Looks the path up in a shared map of soft references. If the bitmap is missing or has been
     * cleared by the garbage collector, it is loaded asynchronously into preview_view at the
     * cached preview size.
     */
    private void setPreviewImage(String filePath) {
        Bitmap displayBitmap = null;
        HashMap<String, SoftReference<Bitmap>> _bitmapSoftReference = (HashMap<String, SoftReference<Bitmap>>) ConstantUtils.getInstance().popObject("BitmapSoftReference");
        SoftReference<Bitmap> bitmapSoftReference = _bitmapSoftReference.get(filePath);
        if (bitmapSoftReference != null)
            displayBitmap = bitmapSoftReference.get();

        if (displayBitmap != null) {
            preview_view.setImageBitmap(displayBitmap);
        } else {
            // The first measured size of preview_layout is saved to preferences, so later launches
            // decode at that size without measuring.
            if (preview_view_width == 0) {
                preview_view_width = preview_layout.getWidth();
                preview_view_height = preview_layout.getHeight();
                CacheManager.getInstance().getApplicationHelper().pushIntToPrefs("preview_view_width", preview_view_width);
                CacheManager.getInstance().getApplicationHelper().pushIntToPrefs("preview_view_height", preview_view_height);
            }
            ImageDownLoadAsyncTask asyncTask = new ImageDownLoadAsyncTask(this, filePath, null, 6, preview_view, preview_view_width, preview_view_height);
            asyncTask.execute();
        }
    }

    /**
     * The isStart parameter shadows the static field and selects the direction. Buttons are
     * disabled through a post that runs after the current click, then re-enabled 500 ms later.
     * Starting swaps the preview for the recording surface, shows the timer and a blinking icon,
     * and registers a "stopVideo" receiver. Stopping resets the view and stores the video as type
     * 4.
     */
    private void startOrStop(boolean isStart, View view) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                take_photo.setEnabled(false);
                take_video.setEnabled(false);
            }
        });
        if (isStart) {
            cameraUtils.stopPreview();
            mPreview.setVisibility(View.GONE);
            llpreviewSV.setVisibility(View.GONE);
            surfaceView_video.setVisibility(View.VISIBLE);
            take_photo.setVisibility(View.GONE);
            photo_album_btn.setVisibility(View.INVISIBLE);
            preview_layout.setVisibility(View.VISIBLE);
            second_layout.setVisibility(View.VISIBLE);
            mediaRecorderUtils.start(view);//保存视频，并开启计时功能
            // The layout must give recoding_video_img an AnimationDrawable background, or this
            // cast throws ClassCastException.
            animDance = (AnimationDrawable) recoding_video_img.getBackground();
            animDance.start();
            // A new receiver is made for each recording; a "stopVideo" broadcast ends it through
            // the same stop branch as the button, with take_video as the view.
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("stopVideo")) {
                        startOrStop(false, take_video);
                    }
                }
            };
            registerBoradcastReceiver();
            // The class name is needed to reach the static flag past the parameter of the same
            // name.
            MediaRecorderActivity.isStart = false;

        } else {
            resetCameraView();
            // Nothing is added when the recorder reports a blank path.
            String filePath = mediaRecorderUtils.getVideoPath();
            if (StringUtils.isNotBlank(filePath)) {
                mediaFileBean = new MediaFileBean();
                mediaFileBean.filePath = filePath;
                mediaFileBean.fileType = 4;
                mediaFileBean.fileSelected = false;
                media_file_list.add(mediaFileBean);

                preview_layout.setVisibility(View.VISIBLE);
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
                        MediaStore.Images.Thumbnails.MINI_KIND);

                preview_view.setImageBitmap(bitmap);

                if (media_file_list != null)
                    preview_num.setText(String.valueOf(media_file_list.size()));
                if (media_file_list.size() >= MEDIA_NUM) {
                    Intent intent = new Intent(MediaRecorderActivity.this,
                            SelectMediaFileActivity.class);
                    startActivity(intent);
                }
            }
        }
        // The 500 ms lockout keeps a quick double tap from starting and stopping a recording back
        // to back.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                take_photo.setEnabled(true);
                take_video.setEnabled(true);
            }
        }, 500);
    }

    /**
     * Listens only for the "stopVideo" action; it is paired with the no-argument
     * unregisterReceiver called from resetCameraView.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("stopVideo");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    // 取消注册广播
    private void unregisterReceiver() {
        // Nulling the field makes a second call a no-op, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * Returns to preview mode. It is called from onPause and from the stop branch, so every step
     * must tolerate no recording: the receiver is null-checked, the animation is stopped only if
     * running, and take_photo may not exist before the first popup.
     */
    private void resetCameraView() {
        unregisterReceiver();
        mediaRecorderUtils.stop(null);
        mPreview.setVisibility(View.VISIBLE);
        llpreviewSV.setVisibility(View.VISIBLE);
        surfaceView_video.setVisibility(View.GONE);
        second_layout.setVisibility(View.GONE);
        if (animDance != null && animDance.isRunning()) {
            animDance.stop();
        }
        mPreview.setVisibility(View.VISIBLE);
        if (take_photo != null)
            take_photo.setVisibility(View.VISIBLE);
        isStart = true;
    }

    @Override
    protected void onDestroy() {
        // Stops sensor callbacks, which would otherwise keep calling into this activity after it
        // is destroyed.
        orientationEventListener.disable();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the popup and empties the shared list before the default handling finishes
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            media_file_list.clear();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For result code 8000, every path in the "filePath" extra is added with one shared type
        // from "fileType" (default 6). The list and type are published to SelectMediaFileActivity
        // and TIKidsApp, and the activity closes.
        if (resultCode == 8000) {
            ArrayList<String> fileInfoList = data
                    .getStringArrayListExtra("filePath");
            int type = data.getIntExtra("fileType", 6);
            for (int i = 0; i < fileInfoList.size(); i++) {
                mediaFileBean = new MediaFileBean();
                mediaFileBean.filePath = fileInfoList.get(i);
                mediaFileBean.fileType = type;
                mediaFileBean.fileSelected = false;
                media_file_list.add(mediaFileBean);
            }
            TIKidsApp.momentSelectedFileType = type;
            // The selector receives this same list instance, not a copy.
            SelectMediaFileActivity.media_selected_list = media_file_list;
            cameraUtils.stopPreview();
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }

            System.out.println("测试中。。。。。。。");
            finish();
            return;
        }
    }

    /**
     * Starts at 90 to match the mAnimationRight that showPopup gives preview_num.
     */
    int lastDegree = 90;

    /**
     * Rotates each RotateImageView directly; the null checks cover the time before showPopup has
     * created them. preview_num, a plain TextView, is turned with the fill-after animations
     * instead, and only when the angle changes.
     */
    private void setOrientationIndicator(int degree) {
        if (take_video != null)
            take_video.setDegree(degree);
        if (take_photo != null)
            take_photo.setDegree(degree);
        if (photo_album_btn != null)
            photo_album_btn.setDegree(degree);
        if (preview_view != null)
            preview_view.setDegree(degree);
        if (preview_num != null && lastDegree != degree) {
            int ss = lastDegree - degree;
            preview_num.clearAnimation();
            // Only 90, 180 and 270 have animations; any other angle, such as 0, clears the
            // animation and sets none.
            switch (degree) {
                case 90:
                    preview_num.setAnimation(mAnimationRight);
                    break;
                case 180:
                    preview_num.setAnimation(mAnimation180);
                    break;
                case 270:
                    preview_num.setAnimation(mAnimation270);
                    break;
            }

        }
        // Recorded on every call so the next change is compared against the current angle.
        lastDegree = degree;

    }

    /**
     * 自定义方向监听
     */
    private class MyOrientationEventListener extends OrientationEventListener {
        /**
         * Readings of ORIENTATION_UNKNOWN are skipped, so the last known angle stays in force. The
         * rounded angle plus the display rotation gives the compensation, which is published to
         * CameraUtils on every reading. The icons are redrawn only when the compensation changes,
         * for example from 90 to 180.
         */
        @Override
        public void onOrientationChanged(int orientation) {
            // We keep the last known orientation. So if the user first orient
            // the camera then point the camera to floor or sky, we still have
            // the correct orientation.
            if (orientation == ORIENTATION_UNKNOWN)
                return;
            mOrientation = CameraUtils.roundOrientation(orientation, mOrientation);
            // When the screen is unlocked, display rotation may change. Always
            // calculate the up-to-date orientationCompensation.
            int orientationCompensation = mOrientation
                    + CameraUtils.getDisplayRotation(MediaRecorderActivity.this);

            CameraUtils.mOrientation = mOrientation;
            CameraUtils.rotation = orientationCompensation;
            if (mOrientationCompensation != orientationCompensation) {
                mOrientationCompensation = orientationCompensation;
                setOrientationIndicator(mOrientationCompensation);
            }
        }

        public MyOrientationEventListener(Context context) {
            super(context);
        }

        /**
         * Starts as unknown so the first roundOrientation call has no earlier angle to stay near.
         */
        private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
        // The degrees of the device rotated clockwise from its natural
        // orientation.
        private int mOrientationCompensation = 0;
    }

    /**
     * AlertDialog builds its own content when shown, so the custom layout is set after show() to
     * replace it. The cancel button is hidden, leaving one OK button that dismisses the dialog;
     * touching outside does not close it.
     */
    private void show_dlg() {
        final AlertDialog dlg1 = new AlertDialog.Builder(this).create();
        dlg1.setCanceledOnTouchOutside(false);
        dlg1.show();
        final Window window1 = dlg1.getWindow();
        View inflate1 = View.inflate(this, R.layout.custom_dialog, null);

        window1.setContentView(inflate1);
        TextView zhuxiao = (TextView) inflate1.findViewById(R.id.tv_alertdialog_text);
        zhuxiao.setText(getString(R.string.txt_demo));
        Button queding1 = (Button) inflate1.findViewById(R.id.btn_ok);
        Button button1 = (Button) inflate1.findViewById(R.id.btn_cancel);
        button1.setVisibility(View.GONE);
        queding1.setText(getString(R.string.txt_demo_ok));
        queding1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg1.dismiss();
            }
        });

    }

    /**
     * Only message 2 is handled, hiding ll_preview_bg; all other message codes are ignored.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    ll_preview_bg.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
