/*
 * Full-screen image viewer with zoom buttons, touch panning and an optional save action. onCreate
 * reads image and path settings from the Intent extras, loads the image into ImageZoomView through
 * AsyncGetSimpleCacheImageTask, and wires ZoomControls to the ImageZoomState shared by the view
 * and the touch listener. When the save button is visible, it derives a new file name from the
 * image name through Util.encryptPassword, and saving copies a local file into the camera folder
 * or the app's "3iKids" folder, loading the high-definition image first when that file is not on
 * disk. A second load of that high-definition image starts at the end of onCreate.
 */
package com.talrotec.tikids.bbt.utils.imageZoom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.CacheManager;
import com.framework.utils.IImageCallBack;
import com.framework.utils.KBMCLog;
import com.framework.utils.Util;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.io.File;

/**
 * 图片查看类
 */
public class ImageViewZoomActivity extends Activity {

	/*****************************************************************************************
	 * 图片放大及移动图片控制类
	 */
	private ImageZoomState zoomState;

	/*****************************************************************************************
	 * 图片放大监听事件
	 */
	private SimpleImageZoomListener zoomListener;

	/*****************************************************************************************
	 * 图片属性
	 */
	private Bitmap bitmap;

	/*****************************************************************************************
	 * 放大视图
	 */
	private ImageZoomView zoomView;

	/*****************************************************************************************
	 * 放大缩小控制台
	 */
	private ZoomControls zoomCtrl;

	private String imageUrl;

	private boolean isSaveCamera;
	private String md5_fileName;

	private String folderName;

	private String page_type;

	private String pathName;

	private String newImageUrl;

	private String savePathName = "";

	private String newPathName;

	private String no_expand_newPathName;

	private Button save_pic_btn;

	private AlertDialog dlg2;

	private RelativeLayout control_bg_layout;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		// getExtras must be non-null; a missing string extra comes back null, and imageUrl, and
		// pathName when saving is offered, are dereferenced below.
		imageUrl = intent.getExtras().getString("imageUrl");
		folderName = intent.getExtras().getString("folder");
		page_type = intent.getExtras().getString("page_type");
		pathName = intent.getExtras().getString("pathName");

		savePathName = intent.getExtras().getString("savePathName");
		isSaveCamera = intent.getExtras().getBoolean("isSaveCamera");

		setContentView(R.layout.image_zoom_layout);
		control_bg_layout = (RelativeLayout) findViewById(R.id.control_bg_layout);
		save_pic_btn = (Button) findViewById(R.id.save_pic_btn);

		// The save button is made visible only for page_type "splendid" with user version type
		// "1"; otherwise the visibility set in the layout stays.
		if (page_type != null
				&& CacheManagerApp.USER_VERSION_TYPE.equals("1")) {
			if (page_type.equals("splendid")) {
				save_pic_btn.setVisibility(View.VISIBLE);
			}
		}

		// If Utils.getFileName returns "pic.jpg" for ".../dir/pic.jpg", the base "pic" goes
		// through Util.encryptPassword and is uppercased to S; md5_fileName is S + ".jpg",
		// newImageUrl is ".../dir/" + S + ".jpg", no_expand_newPathName is pathName's directory +
		// S, and newPathName is the app base path + "3iKids/" + S + ".jpg". The name must contain
		// a dot, or substring(0, -1) throws.
		if (save_pic_btn.getVisibility() == View.VISIBLE) {
			
			String fileName = Utils.getFileName(imageUrl);
			int l = fileName.lastIndexOf(".");
			String s = Util.encryptPassword(fileName.substring(0, l));
			s = s.toUpperCase();
			int i = fileName.lastIndexOf(".");
			String imageHxStr = fileName.substring(i);
			md5_fileName = s + imageHxStr;
			
			int imgUrl = imageUrl.lastIndexOf(File.separator);
			newImageUrl = imageUrl.substring(0, imgUrl + 1) + md5_fileName;
			
			KBMCLog.i("----newImageUrl:----", newImageUrl);
			int nPath = pathName.lastIndexOf(File.separator);
			String newfileName = md5_fileName.substring(0, md5_fileName.lastIndexOf("."));
			no_expand_newPathName = pathName.substring(0, nPath + 1) + newfileName;
			String baseFile = CacheManager.getInstance().getAbsoluteKbmcPath(true);
			newPathName = baseFile+ "3iKids" + File.separator + md5_fileName;
		}

		zoomState = new ImageZoomState();
		zoomListener = new SimpleImageZoomListener();
		zoomListener.setZoomState(zoomState);

		zoomCtrl = (ZoomControls) findViewById(R.id.zoomCtrl);
		setImageController();
		zoomView = (ImageZoomView) findViewById(R.id.zoomView);
		zoomView.setImageZoomState(zoomState);
		zoomView.setOnTouchListener(zoomListener);

		zoomView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFullScreen();
			}
		});
		// The first load uses the original imageUrl from folderName, decoding at most 1024*1024
		// pixels; hide mode is set only for "splendid" pages.
		AsyncGetSimpleCacheImageTask act = new AsyncGetSimpleCacheImageTask("",
				new IImageCallBack() {
					public void imageLoaded(String key, Bitmap returnBitmap) {
						if (returnBitmap != null) {
							bitmap = returnBitmap;
							zoomView.setImage(bitmap);
						}
					}
				});
		act.setSelfPath(folderName);
		act.setMaxNumOfPixels(1024 * 1024);
		if(page_type !=null){
			if(page_type.equals("splendid")){
				act.setHide(true);
			}
		}
		act.execute(imageUrl);

		save_pic_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg2 = new AlertDialog.Builder(ImageViewZoomActivity.this)
						.create();
				dlg2.show();
				Window window1 = dlg2.getWindow();
				View inflate = View.inflate(ImageViewZoomActivity.this,
						R.layout.dia2, null);
				TextView t = (TextView) inflate
						.findViewById(R.id.tv_alertdialog_text);

				t.setText(ImageViewZoomActivity.this
						.getString(R.string.high_definition_save));
				window1.setContentView(inflate);
				// When the extension-less file already exists locally it is copied at once;
				// otherwise getBitmapByUrl(true) loads it and copies in its callback, and dlg2
				// stays open until then.
				boolean isAlready = Utils.findFileFromSD(no_expand_newPathName);
				if (isAlready) {
					int retCode = -1;
					if (isSaveCamera) {
						retCode = Utils.CopySdcardFile(no_expand_newPathName,
								CacheManagerApp.FILE_CAMERA_PATH + md5_fileName,
								CacheManagerApp.FILE_CAMERA_PATH);
					} else {
						String baseFile = CacheManager.getInstance().getAbsoluteKbmcPath(true);
						retCode = Utils.CopySdcardFile(no_expand_newPathName, newPathName,
										 baseFile+ "3iKids");
					}
					// A nonzero return code leaves the dialog open and shows no message.
					if (retCode == 0) {
						dlg2.dismiss();
						if (isSaveCamera) {
							Toast.makeText(
									ImageViewZoomActivity.this,
									getString(R.string.save_pic_result)
											+ CacheManagerApp.FILE_CAMERA_PATH,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									ImageViewZoomActivity.this,
									getString(R.string.save_pic_result)
											+ CacheManager.getInstance().getAbsoluteKbmcPath(true)+ "3iKids",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					getBitmapByUrl(true);
				}
			}
		});

		// Loads the high-definition image from newImageUrl in hide mode; when it arrives it
		// replaces the first image in zoomView.
		getBitmapByUrl(false);
	}

	protected void onDestroy() {
		super.onDestroy();

		// Recycles the bitmap kept from the first load once the screen is gone.
		if (bitmap != null)
			bitmap.recycle();
	}

	/**
	 * Loads newImageUrl; in save mode the task writes into the camera path with hide off, and the
	 * callback then does the same copy as the save button. A null result closes dlg2 with a
	 * failure toast only in save mode, so dlg2 must already exist, which the save button ensures
	 * before calling with true.
	 */
	private void getBitmapByUrl(final boolean isSavePic) {
		AsyncGetSimpleCacheImageTask act = new AsyncGetSimpleCacheImageTask("",
				new IImageCallBack() {
					public void imageLoaded(String key, Bitmap returnBitmap) {
						if (returnBitmap != null) {
							KBMCLog.i("------------------------------",
									returnBitmap.toString());
							zoomView.setImage(returnBitmap);
							if (isSavePic) {
								int retCode = -1;
								if (isSaveCamera) {
									retCode = Utils.CopySdcardFile(
											no_expand_newPathName,
											CacheManagerApp.FILE_CAMERA_PATH
													+ md5_fileName,
											CacheManagerApp.FILE_CAMERA_PATH);
								} else {
									String baseFile = CacheManager.getInstance().getAbsoluteKbmcPath(true);
									retCode = Utils.CopySdcardFile(
											no_expand_newPathName, newPathName,
											 baseFile+ "3iKids");
								}
								if (retCode == 0) {
									dlg2.dismiss();
									if (isSaveCamera) {
										Toast.makeText(
												ImageViewZoomActivity.this,
												getString(R.string.save_pic_result)
														+ CacheManagerApp.FILE_CAMERA_PATH,
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												ImageViewZoomActivity.this,
												getString(R.string.save_pic_result)
														+ CacheManager.getInstance().getAbsoluteKbmcPath(true)+ "3iKids",
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					}

				}) {
			@Override
			public void onResultIsNull() {
				if (isSavePic) {
					dlg2.dismiss();
					Toast.makeText(ImageViewZoomActivity.this,
							getString(R.string.save_pic_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		if (isSavePic) {
			act.setCustomFilePath(CacheManagerApp.FILE_CAMERA_PATH);
			act.setHide(false);
		}else{
			act.setHide(true);
		}
		// page_type, not folderName, becomes the sub-path for this load.
		if (page_type != null) {
			act.setSelfPath(page_type);
		}
		act.setMaxNumOfPixels(1024 * 1024);
		act.execute(newImageUrl);
	}

	/**
	 * Net count of zoom-in steps; zoom in is refused once it reaches 5, so five steps add at most
	 * 1.25 to the zoom, and zoom out keeps the count from going below 0.
	 */
	int zoomTimes = 0;

	private void setImageController() {
		zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (zoomTimes < 5) {
					float z = zoomState.getmZoom() + 0.25f;
					zoomState.setmZoom(z);
					zoomState.notifyObservers();
					zoomTimes++;
				}
			}
		});
		zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				float z = zoomState.getmZoom() - 0.25f;
				zoomState.setmZoom(z);
				zoomState.notifyObservers();
				zoomTimes--;
				if (zoomTimes < 0) {
					zoomTimes = 0;
				}
			}
		});
	}

	/**
	 * Each tap on the image toggles the zoom controls and their background together; controls in
	 * the INVISIBLE state are left unchanged.
	 */
	private void setFullScreen() {
		if (zoomCtrl != null) {
			if (zoomCtrl.getVisibility() == View.VISIBLE) {
				zoomCtrl.hide();
				control_bg_layout.setVisibility(View.GONE);
			} else if (zoomCtrl.getVisibility() == View.GONE) {
				zoomCtrl.show();
				control_bg_layout.setVisibility(View.VISIBLE);
			}
		}
	}

}
