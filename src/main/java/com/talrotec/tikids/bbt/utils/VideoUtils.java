/*
 * Launches camera, video recorder, gallery picker and crop screens for an Activity, and helps read
 * back their results. start chooses the intent by type and uses the request codes below, so the
 * caller's onActivityResult can tell the results apart. For photos it first stores the target file
 * in the static fileUri and strImgPath. startPhotoZoom and getPicToView work as a pair: the crop
 * intent asks for the bitmap in the result extras, and getPicToView reads it.
 */
package com.talrotec.tikids.bbt.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoUtils {
	// 拍照
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	// 视频
	public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
	//录音
	public static final int CAPTURE_SOUND_ACTIVITY_REQUEST_CODE = 300;
	//选择照片
	public static final int CAPTURE_PICK_ACTIVITY_REQUEST_CODE = 400;
	//照片裁切
	public static final int START_PHOTO_ZOOM_ACTIVITY_REQUEST_CODE = 500;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	public static final int MEDIA_TYPE_PICK = 3;

	/**
	 * Static, so only the most recent photo capture is remembered, and a new capture replaces it.
	 */
	public static Uri fileUri;
	
	public static String strImgPath = "";

	/**
	 * The types match MEDIA_TYPE_*: 1 is a photo into the prepared file, 2 is a video whose
	 * location the recorder chooses, and 3 is a gallery image pick. Any other type starts nothing.
	 */
	public static void start(Activity activity, int type) {
		Intent intent = null;
		if (type == 1) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			fileUri = getOutputMediaFileUri(type);
			strImgPath = fileUri.getPath();
			System.out.println(strImgPath);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			activity.startActivityForResult(intent,
					CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		} else if (type == 2) {
			intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			activity.startActivityForResult(intent,
					CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
		}else if (type == 3) {
			intent = new Intent(Intent.ACTION_PICK, null);
			Uri localUri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			intent.setDataAndType(localUri2,
					"image/*");
			activity.startActivityForResult(intent, CAPTURE_PICK_ACTIVITY_REQUEST_CODE);
		}
		
	}

	private static Uri getOutputMediaFileUri(int type) {

		return Uri.fromFile(getOutputMediaFile(type));
	}

	private static File getOutputMediaFile(int type) {
		File mediaStorageDir = new File(CacheManagerApp.FILE_PATH);

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());

		File mediaFile = null;
		if (type == 1) {
			// HEAD_IMAGE_NAME is appended to the directory path as it is, with no separator added,
			// so every photo capture targets the same file name.
			mediaFile = new File(mediaStorageDir + CacheManagerApp.HEAD_IMAGE_NAME);
		} else if (type == 2) {
			mediaFile = new File(mediaStorageDir + File.separator + "VID_"
					+ timeStamp + ".3gp");
		} else {
			mediaFile = null;
			System.out.println("OGUZZZ");
		}

		return mediaFile;
	}
	
	public static void startPhotoZoom(Activity activity, Uri uri) {  	
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", "true");   
       // Requests a square crop at 150x150 output. With return-data set to true, the bitmap comes
       // back in the result extras under "data".
       intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", 150);// 输出X方向的像素   
        intent.putExtra("outputY", 150);   
       
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent,START_PHOTO_ZOOM_ACTIVITY_REQUEST_CODE);  
    }
	
	public static Bitmap getPicToView(Intent picdata) {
        Bitmap photo = null;
		Bundle extras = picdata.getExtras();  
        // Returns null when the result has no extras or no "data" entry.
        if (extras != null) {  
            photo = extras.getParcelable("data");  
        }
        
        return photo;
	}
}
