/*
 * Launches camera, recorder, gallery and chooser activities for a result, and turns what comes
 * back into FileInfo entries. start builds one Intent per media type. For image capture it creates
 * a timestamped output file and keeps that path both in the static strImgPath and in prefs, so the
 * result handler can still find it if the static has been reset. The onActivityResult dispatchers
 * switch on request code: one adds the FileInfo to a caller's list and refreshes its adapter, the
 * other returns it. Content URIs are resolved to a file path by querying the resolver for the DATA
 * column. startPhotoZoom and getPicToView cover a crop round trip.
 */
package com.talrotec.tikids.bbt.myBaby.camera.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.BaseAdapter;

import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.framework.utils.filemanager.FileInfo;
import com.framework.utils.filemanager.FileManager;
import com.talrotec.tikids.bbt.myBaby.camera.MediaRecorderActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VideoUtils {

    /**
     * These type values choose which Intent start builds; getOutputMediaFile gives a file only for
     * IMAGE and VIDEO.
     */
    public final static int MEDIA_TYPE_IMAGE = 1;

    public final static int MEDIA_TYPE_VIDEO = 2;

    public final static int MEDIA_TYPE_PICK = 3;

    public final static int MEDIA_TYPE_NATIVE_VIDEO = 4;

    private static final String VIDEO_MINITYPE = "video/*";

    private static final String PHOTO_MINITYPE = "image/*";

    /**
     * Request codes passed to startActivityForResult and matched again in the onActivityResult
     * switches; the single-argument start picks one from the media type.
     */
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

    public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;

    public static final int CAPTURE_SOUND_ACTIVITY_REQUEST_CODE = 300;

    public static final int CAPTURE_PICK_ACTIVITY_REQUEST_CODE = 400;

    public static final int CAPTURE_NATIVE_VIDEO_ACTIVITY_REQUEST_CODE = 500;

    public static final int START_PHOTO_ZOOM_ACTIVITY_REQUEST_CODE = 600;

    /**
     * Shared static state: set by start for image capture and reset to null by the result handlers
     * once a result is read.
     */
    public static Uri fileUri;

    /**
     * Target path of the current image capture, held between launch and result and mirrored in
     * prefs under "VideoUtils.strImgPath".
     */
    public static String strImgPath = "";

    public final static String KEY_VIDEO_PATH = "KEY_VIDEO_PATH";

    public static void start(Activity activity, final int requestMediaType, final int requestCode) {
        Intent intent = null;
        if (requestMediaType == MEDIA_TYPE_IMAGE) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            fileUri = getOutputMediaFileUri(requestMediaType);
            if (fileUri == null) {
                return;
            }
            strImgPath = fileUri.getPath();
            // Saved before launching so the image result handlers can fall back to prefs when
            // strImgPath is blank.
            CacheManager.getInstance().getApplicationHelper().pushStringToPrefs("VideoUtils.strImgPath", strImgPath);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        } else if (requestMediaType == MEDIA_TYPE_NATIVE_VIDEO) {
            new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // 选择视频
            Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            innerIntent.setType(VIDEO_MINITYPE);
            intent = Intent.createChooser(innerIntent, null);
        } else if (requestMediaType == MEDIA_TYPE_VIDEO) {
            intent = new Intent(activity, MediaRecorderActivity.class);
        } else if (requestMediaType == MEDIA_TYPE_PICK) {
            intent = new Intent(Intent.ACTION_PICK, null);
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            intent.setDataAndType(uri, PHOTO_MINITYPE);//开始选择
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Maps a media type to its default request code, e.g. MEDIA_TYPE_PICK (3) gives 400; an
     * unknown type leaves 0.
     */
    public static void start(Activity activity, final int requestMediaType) {
        int requestCode = 0;
        if (requestMediaType == MEDIA_TYPE_IMAGE) {
            requestCode = CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE;
        } else if (requestMediaType == MEDIA_TYPE_NATIVE_VIDEO) {
            requestCode = CAPTURE_NATIVE_VIDEO_ACTIVITY_REQUEST_CODE;
        } else if (requestMediaType == MEDIA_TYPE_VIDEO) {
            requestCode = CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE;
        } else if (requestMediaType == MEDIA_TYPE_PICK) {
            requestCode = CAPTURE_PICK_ACTIVITY_REQUEST_CODE;
        }

        start(activity, requestMediaType, requestCode);
    }

    /** Create a file Uri for saving an image or video */
    private static Uri getOutputMediaFileUri(int type) {
        // Null when the media directory is unavailable or the type is neither image nor video.
        File file = getOutputMediaFile(type);
        if (file != null) {
            return Uri.fromFile(getOutputMediaFile(type));
        }
        return null;
    }

    /** Create a File for saving an image or video */
    public static File getOutputMediaFile(int type) {
        File mediaFile = null;
        File mediaStorageDir = AppUtils.getUserMediaFilePath();
        if (mediaStorageDir != null) {
            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            } else if (type == MEDIA_TYPE_VIDEO) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
            } else {
                System.out.println("OGUZZZ");
            }
        }
        return mediaFile;
    }

    /**
     * Builds the same name as the video branch of getOutputMediaFile, but without a directory.
     */
    private static String getOutputVideoName() {
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String retValue;
        retValue = "VID_" + timeStamp + ".mp4";
        return retValue;
    }

    /**
     * List-updating dispatcher: each handled case appends a non-null FileInfo to mediaList and
     * calls notifyDataSetChanged so the adapter redraws.
     */
    public static void onActivityResult(Activity activity, List mediaList, BaseAdapter mAdapter, final int requestCode,
            int resultCode, Intent data) {
        switch (requestCode) {
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Image captured and saved to fileUri specified in the Intent
                    if (StringUtils.isBlank(strImgPath)) {
                        strImgPath = CacheManager.getInstance().getApplicationHelper().popStringFromPrefs(
                                "VideoUtils.strImgPath");
                    }
                    FileInfo info = FileManager.getFileInfo(strImgPath);
                    fileUri = null;
                    if (info != null) {
                        mediaList.add(info);
                        mAdapter.notifyDataSetChanged();
                    }
                    // Both copies are cleared after handling so a later capture cannot pick up
                    // this path.
                    CacheManager.getInstance().getApplicationHelper().pushStringToPrefs("VideoUtils.strImgPath", "");
                    strImgPath = null;
                }
                break;

            case CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // MediaRecorderActivity reports the recorded file through the KEY_VIDEO_PATH
                    // extra instead of a data URI.
                    String strVideoPath = data.getStringExtra(KEY_VIDEO_PATH);
                    if (StringUtils.isNotBlank(strVideoPath)) {
                        FileInfo info = FileManager.getFileInfo(strVideoPath);
                        fileUri = null;
                        if (info != null) {
                            mediaList.add(info);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case CAPTURE_SOUND_ACTIVITY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uriRecorder = data.getData();
                    ContentResolver contentResolver = activity.getContentResolver();
                    Cursor cursor = contentResolver.query(uriRecorder, null, null, null, null);
                    if (cursor.moveToNext()) {
                        // 得到文件路径
                        String strRecorderPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                        //TODO: 需处理录音文件不存在时的异常
                    }
                    cursor.close();
                }
                break;
            case CAPTURE_PICK_ACTIVITY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // 得到原始图片的Uri
                    Uri uriRecorder = data.getData();
                    ContentResolver contentResolver = activity.getContentResolver();
                    // 让cursor指向原始图片Uri
                    Cursor cursor = contentResolver.query(uriRecorder, null, null, null, null);
                    // Only the first row of the query is read.
                    if (cursor.moveToNext()) {
                        // 得到原始图片所在的路径
                        String strImagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        FileInfo info = FileManager.getFileInfo(strImagePath);
                        fileUri = null;
                        if (info != null) {
                            mediaList.add(info);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    cursor.close();
                }
                break;
            // Shares the resolver lookup with the returning variant rather than duplicating it.
            case CAPTURE_NATIVE_VIDEO_ACTIVITY_REQUEST_CODE: {
                FileInfo tinfo = VideoUtils.onActivityResultNativeVideo(activity, requestCode, resultCode, data);
                if (tinfo != null) {
                    mediaList.add(tinfo);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    public static FileInfo onActivityResultPick(Activity activity, final int requestCode, int resultCode, Intent data) {
        FileInfo retInfo = null;
        if (resultCode == Activity.RESULT_OK) {
            // 得到原始图片的Uri
            Uri uriRecorder = data.getData();
            ContentResolver contentResolver = activity.getContentResolver();
            // 让cursor指向原始图片Uri
            Cursor cursor = contentResolver.query(uriRecorder, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                // 得到原始图片所在的路径
                String strImagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                retInfo = FileManager.getFileInfo(strImagePath);
                fileUri = null;
            } else {
                retInfo = FileManager.getFileInfo(uriRecorder.getPath());
                fileUri = null;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return retInfo;
    }

    /**
     * Resolves a recorder's content URI to a file through the audio DATA column of the first row.
     */
    public static FileInfo onActivityResultSound(Activity activity, final int requestCode, int resultCode, Intent data) {
        FileInfo retInfo = null;
        if (resultCode == Activity.RESULT_OK) {
            Uri uriRecorder = data.getData();
            ContentResolver contentResolver = activity.getContentResolver();
            Cursor cursor = contentResolver.query(uriRecorder, null, null, null, null);
            if (cursor.moveToNext()) {
                // 得到文件路径
                String strRecorderPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                retInfo = FileManager.getFileInfo(strRecorderPath);
            }
            cursor.close();
        }
        return retInfo;
    }

    /**
     * Uses strImgPath or, when blank, the prefs copy; it clears the static and prefs even when
     * getFileInfo finds nothing, so each capture path is read at most once.
     */
    public static FileInfo onActivityResultImage(Activity activity, final int requestCode, int resultCode, Intent data) {
        FileInfo retInfo = null;
        if (resultCode == Activity.RESULT_OK) {
            // Image captured and saved to fileUri specified in the Intent
            if (StringUtils.isBlank(strImgPath)) {
                strImgPath = CacheManager.getInstance().getApplicationHelper().popStringFromPrefs("VideoUtils.strImgPath");
            }
            retInfo = FileManager.getFileInfo(strImgPath);
            fileUri = null;
            strImgPath = null;
            CacheManager.getInstance().getApplicationHelper().pushStringToPrefs("VideoUtils.strImgPath", "");
        }
        return retInfo;
    }

    /**
     * The extra column check matters because getColumnIndex returns -1 when the provider has no
     * DATA column, and the result then stays null.
     */
    public static FileInfo onActivityResultNativeVideo(Activity activity, final int requestCode, int resultCode, Intent data) {
        FileInfo retInfo = null;
        if (resultCode == Activity.RESULT_OK) {
            Uri uriVideo = data.getData();
            ContentResolver contentResolver = activity.getContentResolver();
            Cursor cursor = contentResolver.query(uriVideo, null, null, null, null);
            if (cursor != null && cursor.moveToNext()
                    && cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA) >= 0) {
                // 得到文件路径
                String strVideoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                FileInfo info = FileManager.getFileInfo(strVideoPath);
                fileUri = null;
                if (info != null) {
                    retInfo = info;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return retInfo;
    }

    /**
     * Reads the path from the KEY_VIDEO_PATH extra; a blank or missing path leaves the result
     * null.
     */
    public static FileInfo onActivityResultVideo(Activity activity, final int requestCode, int resultCode, Intent data) {
        FileInfo retInfo = null;
        if (resultCode == Activity.RESULT_OK) {
            String strVideoPath = data.getStringExtra(KEY_VIDEO_PATH);
            if (StringUtils.isNotBlank(strVideoPath)) {
                retInfo = FileManager.getFileInfo(strVideoPath);
                fileUri = null;
            }
        }
        return retInfo;
    }

    /**
     * Returning dispatcher: unknown request codes, or a resultCode other than RESULT_OK in any
     * handler, yield null.
     */
    public static FileInfo onActivityResult(Activity activity, final int requestCode, int resultCode, Intent data) {
        FileInfo retInfo = null;
        switch (requestCode) {
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                retInfo = onActivityResultImage(activity, requestCode, resultCode, data);
                // The ACTION_MEDIA_SCANNER_SCAN_FILE broadcast for the app root is sent after every
                // image-capture result, whether or not resultCode is OK.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + CacheManager.getRootPath())));
                break;

            case CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE:
                retInfo = onActivityResultVideo(activity, requestCode, resultCode, data);
                break;

            case CAPTURE_NATIVE_VIDEO_ACTIVITY_REQUEST_CODE:
                retInfo = onActivityResultNativeVideo(activity, requestCode, resultCode, data);
                break;

            case CAPTURE_SOUND_ACTIVITY_REQUEST_CODE:
                retInfo = onActivityResultSound(activity, requestCode, resultCode, data);
                break;
            case CAPTURE_PICK_ACTIVITY_REQUEST_CODE:
                retInfo = onActivityResultPick(activity, requestCode, resultCode, data);
                break;
        }
        return retInfo;
    }

    /**
     * 启动截图
     * 
     * @param uri
     */
    public static void startPhotoZoom(Activity activity, Uri uri, final int requestCode) {
        // Builds a crop request; return-data true makes the crop activity put the cropped bitmap
        // in the "data" extra, which getPicToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);

        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 360);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 处理裁剪后的截图
     * 
     * @param picdata
     */
    public static Bitmap getPicToView(Intent picdata) {
        Bitmap photo = null;
        // getExtras is null when the result has no extras, and the method then returns null.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            photo = (Bitmap) extras.getParcelable("data");
        }

        return photo;
    }
}
