/*
 * Takes still photos with the camera held by MediaPreview and saves them off the UI thread.
 * takePicture sets the JPEG rotation, autofocuses first when the device has that feature, and then
 * captures. The JPEG callback hands the bytes to a SavePictureTask. That task either writes the
 * bytes as they are or decodes, rotates and re-encodes them, depending on a flag kept in
 * preferences. The first capture decides that flag by checking the EXIF orientation. The task then
 * restarts the preview, requests a media scan and passes the saved path to ISaveCallBack. The
 * camera field is set by startPreview and takePicture, cleared by stopPreview, and read by the
 * background task.
 */
package com.talrotec.tikids.bbt.myBaby.camera.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.widget.LinearLayout;

import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraUtils {
	public static final int SHOW_PREVIEW = 2;
	private long mRawPictureCallbackTime;
	private long mPostViewPictureCallbackTime;
	/**
	 * Milliseconds from the postview callback to the JPEG callback, or from the raw callback when
	 * no postview time has been recorded.
	 */
	public long mPictureDisplayedToJpegCallbackTime;
	private long mJpegPictureCallbackTime;
	Camera.Parameters parameters;
	Activity activity;
	Handler mHandler;
	MediaPreview mPreview;
	LinearLayout ll_preview_bg;
	/**
	 * Starts at -1, the value of OrientationEventListener.ORIENTATION_UNKNOWN, which
	 * roundOrientation treats as having no previous value.
	 */
	public static int mOrientation = -1;
	/**
	 * Display rotation in degrees, read by takePicture here and by MediaRecorderUtils.start for
	 * the video orientation hint.
	 */
	public static int rotation = 90;
    private Camera camera;
    private File picture;
    /**
     * Preference keys: the first records that the first-capture EXIF check has run, the second
     * stores the rotation flag that decides how photos are saved.
     */
    private static String KEY_CAMERA_FIRSTUSECAMERA = "KEY_CAMERA_FIRSTUSECAMERA";
    private static String KEY_CAMERA_ISSUPPORTRATATION = "KEY_CAMERA_ISSUPPORTRATATION";
	/**
	 * A blank value means the first-capture EXIF check has not run yet.
	 */
	String firstUseCamera = "";
	/**
	 * Blank or "yes" writes the JPEG bytes unchanged; any other value makes SavePictureTask decode
	 * and rotate the image itself.
	 */
	String isSupportRatation = "yes";
	/**
	 * The callbacks are created once and reused for every capture; MyPictureCallback carries the
	 * rotation set just before each shot.
	 */
	private final PostViewPictureCallback mPostViewPictureCallback = new PostViewPictureCallback();
	private final RawPictureCallback mRawPictureCallback = new RawPictureCallback();
	private final MyPictureCallback mPictureCallback = new MyPictureCallback();
	private final Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			Log.d("ShutterCallback", "...onShutter...");
		}
	};
	private ISaveCallBack saveCallBack;
	/**
	 * Both preference values are read here, once per instance, so a flag saved later by another
	 * instance only takes effect on the next construction.
	 */
	public CameraUtils(Activity activity,Handler mHandler,MediaPreview preview,LinearLayout ll_preview_bg,ISaveCallBack saveCallBack){
		this.activity = activity;
		this.mPreview = preview;
		this.mHandler = mHandler;
		this.ll_preview_bg = ll_preview_bg;
		this.saveCallBack = saveCallBack;
		firstUseCamera = CacheManager.getInstance().getApplicationHelper().popStringFromPrefs(KEY_CAMERA_FIRSTUSECAMERA);
		isSupportRatation = CacheManager.getInstance().getApplicationHelper().popStringFromPrefs(KEY_CAMERA_ISSUPPORTRATATION);
	}
	
    public void onResume() {
        // Resets the JPEG timestamp so timings from an earlier session are not reused.
        mJpegPictureCallbackTime = 0;
        startPreview();
    }
    
    public void onPause() {
        stopPreview();
    }
    
    /**
     * Does nothing if MediaPreview has no camera. The chosen rotation goes both to the camera
     * parameters and to the picture callback, which passes it on to the save task.
     */
    public void takePicture(){
        camera = mPreview.getCamera();
        if (camera != null) {
        	getDisplayRotation(activity);
        	// getCameraRotation passes 90, 180 and 270 through and turns anything else into 0;
        	// with the default static rotation of 90 this gives 90.
        	int sdegree = getCameraRotation(rotation);
            parameters = camera.getParameters();
            parameters.setRotation(sdegree);
            camera.setParameters(parameters);
            mPictureCallback.setRotation(sdegree);
            boolean canAutoFocus = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
            // The capture runs inside the focus callback whether or not focusing succeeded, so a
            // failed focus still takes a picture.
            Camera.AutoFocusCallback cb = new Camera.AutoFocusCallback(){

				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if(camera != null){
						camera.takePicture(mShutterCallback, mRawPictureCallback, mPostViewPictureCallback, mPictureCallback);
					}
				}
            	
            };
            if (canAutoFocus) {
            	camera.autoFocus(cb);
            }else{
            	if(camera != null){
					camera.takePicture(mShutterCallback, mRawPictureCallback, mPostViewPictureCallback, mPictureCallback);
				}
            }
        }
    }
    
    public void startPreview() {
        camera = mPreview.getCamera();
    }
    
    /**
     * Only drops the reference; the Camera object itself is neither stopped nor released here.
     */
    public void stopPreview(){
    	if(camera!=null){
    		camera = null;
    	}
    }

    /**
     * Converts the Surface.ROTATION_* constant into degrees; an unrecognised value gives 0.
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: return 0;
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
        }
        return 0;
    }
    
    /**
     * Rounds a sensor reading to the nearest multiple of 90, but leaves the last value in place
     * until the reading has moved more than 50 degrees away from it, so the icons do not flip back
     * and forth near a boundary. An unknown last value takes the rounded reading at once.
     */
    public static int roundOrientation(int orientation, int history) {
        if (history != OrientationEventListener.ORIENTATION_UNKNOWN) {
            int dist = Math.abs(orientation - history);
            // Uses the shorter way round the circle: with history 350 and a reading of 20, dist is
            // 330 and min(330, 30) = 30 < 50, so 350 is kept.
            if (Math.min(dist, 360 - dist) < 50) {
                return history;
            }
        }
        // Adding 45 before the integer division rounds to the nearest quarter: 130 gives 175/90 =
        // 1, so 90; 350 gives 395/90 = 4, so 360 % 360 = 0.
        return ((orientation + 45) / 90 * 90) % 360;
    }

    /**
     * Combines the sensor's mounting angle with the device orientation. For a front camera the two
     * are subtracted, because its image is mirrored. Example: sensor 270 and orientation 90 give
     * (270 - 90 + 360) % 360 = 180 for a front camera, and (270 + 90) % 360 = 0 for a back camera.
     * An unknown orientation sets rotation 0.
     */
    public static void setRotationParameter(Camera.Parameters parameters, int cameraId, int orientation) {
        int rotation = 0;
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation - orientation + 360) % 360;
            } else {
                rotation = (info.orientation + orientation) % 360;
            }
        }
        parameters.setRotation(rotation);
    }
    
    /**
     * Filters the value down to the four right angles: 90, 180 and 270 are returned as they are,
     * and 0 or any other input gives 0.
     */
    public static int getCameraRotation(int activityRotation){
    	int degrees = 0;
        switch (activityRotation) {
            case 90: degrees = 90; break;
            case 180: degrees = 180; break;
            case 270: degrees = 270; break;
        }
        return degrees;
    }
    
    private final class PostViewPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Records when the postview frame arrived so the JPEG callback can measure the delay
            // from it.
            mPostViewPictureCallbackTime = System.currentTimeMillis();
            Log.d("PostViewPictureCallback","...PostViewPictureCallback...");
        }
    }
    
    private final class RawPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] rawData, Camera camera) {
            mRawPictureCallbackTime = System.currentTimeMillis();
            Log.d("RawPictureCallback","...RawPictureCallback...");
        }
    }
    
    class MyPictureCallback implements Camera.PictureCallback {
    	int rotation = 0;
        /**
         * A new SavePictureTask is made for every picture, because an AsyncTask instance can only
         * be executed once. Any exception while starting it is only logged, so the callback gets
         * no path in that case.
         */
        public void onPictureTaken(final byte[] data, Camera camera) {   
        	try {
        		mJpegPictureCallbackTime = System.currentTimeMillis();
        		// A zero postview time means that callback never fired, so the raw callback time
        		// is used as the start instead.
        		if (mPostViewPictureCallbackTime != 0) {
        			mPictureDisplayedToJpegCallbackTime = mJpegPictureCallbackTime
            			- mPostViewPictureCallbackTime;
        		} else {
        			mPictureDisplayedToJpegCallbackTime = mJpegPictureCallbackTime
        				- mRawPictureCallbackTime;
        		}
        		SavePictureTask saveTask = new SavePictureTask(saveCallBack);
        		saveTask.setRotation(rotation);
        		saveTask.execute(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        public void setRotation(int rotation){
        	this.rotation = rotation;
        }
    }
    
    /**
     * Runs the disk work on a background thread and reports the saved absolute path, or null, to
     * the callback on the UI thread.
     */
    class SavePictureTask extends AsyncTask<byte[], String, String> {
		ISaveCallBack callBack;
		int rotation = 0;
		public SavePictureTask(ISaveCallBack iSaveCallBack){
			this.callBack = iSaveCallBack;
		}
		public void setRotation(int rotation){
        	this.rotation = rotation;
        }
        @Override
        protected String doInBackground(byte[]... params) {
        	String path = null;
            picture = VideoUtils.getOutputMediaFile(1);
            try {
            	// Only a non-blank value other than "yes" takes the decode-and-rotate route; a
            	// blank value or "yes" writes the bytes directly.
            	if(!StringUtils.isBlank(isSupportRatation) && !isSupportRatation.equalsIgnoreCase("yes")){
            		isRotationImage(params[0],picture);
            	}else {
                    FileOutputStream fos = new FileOutputStream(picture);
                    fos.write(params[0]);
                    fos.close();
                    // First capture only: if the camera stored a non-zero EXIF orientation, the
                    // written file is replaced by one that is decoded, rotated and re-encoded, and
                    // the flag is saved as "no" so later instances rotate from the start. The
                    // first-use key is stored whether or not the check found an orientation.
                    if(StringUtils.isBlank(firstUseCamera)){
                    	ExifInterface exif = new ExifInterface(picture.getAbsolutePath());   
                        //获取图片的旋转角度，有些系统把拍照的图片旋转了，有的没有旋转  
                        String  orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);     
                        if(StringUtils.isNotBlank(orientation) && !orientation.equals("0")){
                        	isSupportRatation = "no";
                        	CacheManager.getInstance().getApplicationHelper().pushStringToPrefs(KEY_CAMERA_ISSUPPORTRATATION,isSupportRatation);
                        	picture.delete();
                            picture = VideoUtils.getOutputMediaFile(1);
                        	isRotationImage(params[0],picture);
                        }
                        CacheManager.getInstance().getApplicationHelper().pushStringToPrefs(KEY_CAMERA_FIRSTUSECAMERA,KEY_CAMERA_FIRSTUSECAMERA);
                    }	
            	}
                // Copies the field to a local first, so stopPreview clearing it on another thread
                // cannot cause a null dereference between the check and the call. Android stops
                // the preview after takePicture, so it has to be started again here.
                Camera previewCamera = camera;
                if (previewCamera != null) {
                    previewCamera.startPreview();
                }
                File f = new File(AppUtils.getUserMediaFilePath().getPath());  
                Uri contentUri = Uri.fromFile(f);  
                // Asks the media scanner to scan the path from AppUtils.getUserMediaFilePath(), so
                // gallery apps can see new media.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                activity.sendBroadcast(mediaScanIntent);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure leaves picture null, so the task returns null, the value of path.
                picture = null;
            }
			return picture!=null?picture.getAbsolutePath():path;
        }


		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so the callback may update views directly.
			callBack.imageLoaded(result);
			super.onPostExecute(result);
		}
		
		/**
		 * Decodes in two passes. The first pass only reads the size, so no pixels are allocated.
		 * The second pass decodes at a reduced sample size in RGB_565 to keep memory low. The
		 * result is rotated and written as a JPEG at quality 80.
		 */
		private boolean isRotationImage(byte[] imgData,File imagFile) throws IOException{
			boolean isRotationImage = false;
    		Bitmap bMap;
    		BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither=false;
			options.inPurgeable=true;
			options.inInputShareable=true;
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(imgData, 0, imgData.length, options);
			options.inJustDecodeBounds = false;
			System.out.println("inSampleSize：" + options.inSampleSize);
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			DisplayMetrics display = Utils.getDisplayMetrics(activity);
			int newWidth = display.widthPixels;
			int newHeight = display.heightPixels;
			// The screen height is passed as reqWidth and the screen width as reqHeight; see
			// calculateInSampleSize for a worked example.
			options.inSampleSize = calculateInSampleSize(options, newHeight, newWidth);
			long currentTime = System.currentTimeMillis();
			bMap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length,options);
			System.out.println("第一步：" + (System.currentTimeMillis() - currentTime));
			int orientation = 0;   
			// At 90 degrees the image is turned only when the decoded bitmap is wider than it is
			// tall. 180 and 270 are always turned, and any other value leaves the angle at 0.
			switch (rotation) {
			    case 90:   
			        if (bMap.getHeight() < bMap.getWidth()) {   //横拍
			            orientation = 90;
			            isRotationImage = true;
			        }   
			        break;  
			    case 180:   
		    		orientation = 180;
		    		isRotationImage = true;
			        break;  
			    case 270:   
		    		orientation = 270;
		    		isRotationImage = true;
			        break;  

			}   
			currentTime = System.currentTimeMillis();
			if(isRotationImage){
				Bitmap bMapRotate;   
				Matrix matrix = new Matrix();   
				matrix.postRotate(orientation);
				bMapRotate = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(),   
				bMap.getHeight(), matrix, true);
				FileOutputStream out = new FileOutputStream(imagFile);
				try {
					bMapRotate.compress(Bitmap.CompressFormat.JPEG, 80, out); 
				} finally {
					out.close();
				}
				if(bMapRotate!=null){
					bMapRotate.recycle();   
				}
			}else{
				// The angle is 0 here, so the bitmap is copied unrotated but still re-encoded at
				// the reduced sample size; the file is downscaled either way.
				Bitmap bMapRotate;   
				Matrix matrix = new Matrix();   
				matrix.postRotate(orientation);
				bMapRotate = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(),   
				bMap.getHeight(), matrix, true);
				FileOutputStream out = new FileOutputStream(imagFile);
				try {
					bMapRotate.compress(Bitmap.CompressFormat.JPEG, 80, out); 
				} finally {
					out.close();
				}
				if(bMapRotate!=null){
					bMapRotate.recycle();   
				}
			}
			 System.out.println("第二步：" + (System.currentTimeMillis() - currentTime));
			return isRotationImage;
		}
		
	}
    
    /**
     * Picks the smaller of the two rounded size ratios, so the decoded image stays close to the
     * requested size on the side that needs less reduction. Example: a 4000x3000 image with
     * reqWidth 1920 and reqHeight 1080 gives heightRatio round(2.78) = 3 and widthRatio
     * round(2.08) = 2, so the result is 2. An image already within both limits gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    if (height > reqHeight || width > reqWidth) {
	
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);
	
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;
	}
}
