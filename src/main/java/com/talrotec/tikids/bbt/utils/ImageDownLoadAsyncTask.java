/*
 * Loads a bitmap off the UI thread, either by decoding an image file or by taking a video
 * thumbnail, then shows it and resizes the target view. The constructor used decides the target.
 * An ImageZoomView gets the bitmap as it is, while an ImageView has its LayoutParams rewritten
 * from image_width, image_height and isNeedSetImageViewWH. An optional IImageCallBack then
 * receives the tag and bitmap after display. The optional loading text and progress bar are hidden
 * when the task finishes.
 */
package com.talrotec.tikids.bbt.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.utils.IImageCallBack;
import com.framework.utils.ImageUtil;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.utils.imageZoom.ImageZoomView;

public class ImageDownLoadAsyncTask extends AsyncTask<Void, Void, Bitmap> {
	private Context context;
	private String imagePath;
	private ImageView imageView;
	private LinearLayout progressbar;
	private TextView loadtext;
	private final String file = "images/";
	private static final String ALBUM_PATH = "/sdcard/pb";
	private int fileType;
	private String tag;
	IImageCallBack callBack;
	//设置ImageView的宽高之后，是否需要重列。（有些图片不用设置宽高的）
	private boolean isNeedSetImageViewWH = true;

	private ImageZoomView imageZoomView = null;
	/**
	 * Only image_height starts at -1; image_width defaults to 0. Constructors that take no height
	 * leave it at -1, which selects the square-height branches below.
	 */
	private int image_width, image_height = -1;

	public ImageDownLoadAsyncTask(Context context, String imagePath,
			String tag, int fileType, ImageView imageView, int image_width,
			int image_height) {
		super();
		this.imagePath = imagePath;
		this.imageView = imageView;
		this.context = context;
		this.image_width = image_width;
		this.image_height = image_height;
		this.fileType = fileType;
		this.tag = tag;
	}

	public ImageDownLoadAsyncTask(Context context, String imagePath,
			String tag, int fileType, ImageView imageView, int image_width,
			int image_height, boolean isNeedSetImageViewWH) {
		super();
		this.imagePath = imagePath;
		this.imageView = imageView;
		this.context = context;
		this.image_width = image_width;
		this.image_height = image_height;
		this.fileType = fileType;
		this.tag = tag;
		this.isNeedSetImageViewWH = isNeedSetImageViewWH;
	}

	public ImageDownLoadAsyncTask(Context context, String imagePath,
			String tag, int fileType, ImageView imageView, int image_width) {
		super();
		this.imagePath = imagePath;
		this.imageView = imageView;
		this.context = context;
		this.image_width = image_width;
		this.fileType = fileType;
		this.tag = tag;
	}
	
	public ImageDownLoadAsyncTask(Context context, String imagePath,
			String tag, int fileType, ImageZoomView imageView, int image_width) {
		super();
		this.imagePath = imagePath;
		this.imageZoomView = imageView;
		this.context = context;
		this.image_width = image_width;
		this.fileType = fileType;
		this.tag = tag;
	}

	public ImageDownLoadAsyncTask(Context context, String imagePath,
			String tag, int fileType, ImageView imageView, int image_width,IImageCallBack callBack) {
		super();
		this.imagePath = imagePath;
		this.imageView = imageView;
		this.context = context;
		this.image_width = image_width;
		this.fileType = fileType;
		this.callBack = callBack;
		this.tag = tag;
	}

	public void setLoadtext(TextView loadtext) {
		this.loadtext = loadtext;
	}

	public void setProgressbar(LinearLayout progressbar) {
		this.progressbar = progressbar;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		String str = imagePath + image_width;
		if (null == bitmap) {
			// 6为图片类型，其余按视频取缩略图
			if (fileType == 6) {
				// With a height, the pixel budget passed to the decoder is width times height, so
				// 300x200 allows 60000 pixels. Without one it is width squared, 90000 for a width
				// of 300.
				if (image_height != -1) {
					bitmap = ImageUtil.getBitmapByPath(imagePath, -1,
							image_width * image_height);
				}else{
					bitmap = ImageUtil.getBitmapByPath(imagePath, -1,
							image_width * image_width);
				}
			} else {
				// Any other file type is treated as a video path and gets a frame thumbnail. A
				// null result leaves both views untouched.
				bitmap = ThumbnailUtils.createVideoThumbnail(imagePath, 1);
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		Bitmap drawable = result;
		if (drawable != null) {
			if(imageZoomView != null) {
				imageZoomView.setImage((Bitmap) drawable);
			}else{
				ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
				int bitmap_height = drawable.getHeight();
				int bitmap_width = drawable.getWidth();
				if (image_height != -1) {
					// When true, the view is forced to exactly the requested width and height
					// whatever the bitmap's shape.
					if (isNeedSetImageViewWH) {
						layoutParams.width = image_width;
						layoutParams.height = image_height;
					} else {
						// 高宽等比缩放
						if(bitmap_width >= TIKidsApp.screenWidth / 5 * 3){
							// Only bitmaps at least three fifths of the screen width are resized;
							// with integer division that is 648 px on a 1080 px screen. An 800x400
							// bitmap with image_width 300 then gets height 300*400/800 = 150.
							// Narrower bitmaps keep the existing LayoutParams.
							layoutParams.height = image_width * bitmap_height / bitmap_width;
							layoutParams.width = image_width;
						}
					}
				}else {
					// Without a height, only the view's height is set, to image_width; the width
					// stays as laid out.
					layoutParams.height = image_width;
				}

				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(layoutParams);
				imageView.setImageBitmap((Bitmap) drawable);
			}

			if (null != callBack) {
				callBack.imageLoaded(tag, (Bitmap) drawable);
			}

		}
		// Runs even when the bitmap is null, so the loading indicators are hidden on failure too.
		if (null != progressbar && progressbar.isShown()) {
			progressbar.setVisibility(View.GONE);
		}
		if (null != loadtext && loadtext.isShown()) {
			loadtext.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPreExecute() {
		// Only the loading text is made visible here; this class never shows the progress bar, it
		// only hides it.
		super.onPreExecute();
		if (null != loadtext && !loadtext.isShown()) {
			loadtext.setVisibility(View.VISIBLE);
		}
	}
}
