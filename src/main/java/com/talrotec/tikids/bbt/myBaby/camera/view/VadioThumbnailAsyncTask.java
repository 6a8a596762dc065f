/*
 * Loads a micro-size thumbnail for an image or video off the UI thread, first checking a shared
 * map of soft references that ConstantUtils hands out under "BitmapSoftReference". When the map
 * has no live entry, it asks MediaStore for an image thumbnail by row id (fileType 0) or decodes a
 * frame from the video file, then stores the result in the map. onPostExecute passes a non-null
 * bitmap to the callback under the key imagePath plus index.
 */
package com.talrotec.tikids.bbt.myBaby.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.utils.IImageCallBack;

import ftp.ConstantUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class VadioThumbnailAsyncTask extends AsyncTask<Void, Void, Bitmap> {
	private String imagePath;
	private Context context;
	private int Image_width;
	private TextView loadtext;
    private LinearLayout progressbar;
	private final String file = "images/";
	int index;// 当前图片的位置
	/**
	 * MediaStore image row id, read only when fileType is 0.
	 */
	int ringtoneID;
	private int fileType;
	IImageCallBack callBack;

	public VadioThumbnailAsyncTask(Context context, int fileType,int index, String imagePath,  int Image_width,int ringtoneID, IImageCallBack callBack) {
		this.imagePath = imagePath;
		this.context = context;
		this.Image_width = Image_width;
		this.index = index;
		this.fileType = fileType;
		this.callBack=callBack;
		this.ringtoneID=ringtoneID;
	}
	
	
	public void setLoadtext(TextView loadtext) {
		this.loadtext = loadtext;
	}
	
	public void setProgressbar(LinearLayout progressbar) {
		this.progressbar = progressbar;
	}

	private static final String ALBUM_PATH = "/sdcard/pb";

	@Override
	protected Bitmap doInBackground(Void... params) {
		@SuppressWarnings("unchecked")
		HashMap<String, SoftReference<Bitmap>> cacheMaps = (HashMap<String, SoftReference<Bitmap>>) ConstantUtils
				.getInstance().popObject("BitmapSoftReference");
		String key =imagePath;
		Bitmap bitmap=null;
		// The cache key is the path alone, without index; a cleared soft reference makes sf.get()
		// return null, which falls through to a reload.
		SoftReference<Bitmap> sf = cacheMaps.get(key);
		
		if (sf!=null) {
		 	bitmap = sf.get();
		}
		
		if(bitmap==null){
			// Locking on the content resolver makes thumbnail creation and the map update run one
			// at a time among tasks that share that resolver.
			synchronized (context.getContentResolver()) {
				if(fileType==0){
					bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), 
						Integer.valueOf(ringtoneID).intValue(), MediaStore.Images.Thumbnails.MICRO_KIND,  
						new BitmapFactory.Options());
				}else{
					bitmap = ThumbnailUtils.createVideoThumbnail(imagePath,  
						MediaStore.Images.Thumbnails.MICRO_KIND);
				}
				

				// A null result is stored too, and is retried next time because get() then returns
				// null.
				cacheMaps.put(key, new SoftReference<Bitmap>(bitmap));
				
				
			}
		}
		
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap drawable) {
		super.onPostExecute(drawable);
		if(drawable!=null&&callBack!=null){
			// The key is plain concatenation, e.g. "/a.mp4" with index 3 gives "/a.mp43".
			callBack.imageLoaded(imagePath+index, drawable);
		}
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Only takes effect if setLoadtext was called before execute.
		if(loadtext!=null&&!loadtext.isShown()){
			loadtext.setVisibility(View.VISIBLE);
		}
	}

}
