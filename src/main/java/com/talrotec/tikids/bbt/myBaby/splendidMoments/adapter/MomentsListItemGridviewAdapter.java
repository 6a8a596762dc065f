/*
 * Feeds a GridView with the pictures of one moment. The constructor turns the bean's
 * comma-separated image list, or a single cell when a video path is present, into the item count
 * and the column count. getView sizes each cell from the screen width and loads its bitmap in the
 * background. Loaded bitmaps are kept in a map of soft references keyed by URL or path, which all
 * cells share, so a cell shown again reuses its bitmap until memory pressure clears it. Tapping a
 * picture stores its key in currIcon, and openDetail then starts the detail screen or a video
 * player.
 */
package com.talrotec.tikids.bbt.myBaby.splendidMoments.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.CacheManager;
import com.framework.utils.IImageCallBack;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.activity.VideoViewActivity;
import com.talrotec.tikids.bbt.cc.play.MediaPlayActivity;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.activity.MomentPicActivity;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.bean.SplendidMomentsBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.ImageDownLoadAsyncTask;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.dialog.CustomDialog;
import com.talrotec.tikids.unicom.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * 精彩瞬间图片适配器
 */
public class MomentsListItemGridviewAdapter extends BaseAdapter {
	private Activity ac;
	private Handler handler = null;

	/**
	 * Bitmaps by load key, held through soft references so the garbage collector can free them
	 * when memory is short; a lookup can therefore return a reference whose get() is null, and
	 * every reader treats that as a cache miss.
	 */
	private Map<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();

	SplendidMomentsBean splendidMomentsBean;
	private GridView gridview;
	public String	  videoId;
	String[] images ;
	int count = 0;
	/**
	 * Key of the tapped picture, set in the click listener just before openDetail reads it and
	 * reset to "" after the activity starts.
	 */
	String currIcon;
	
	boolean isHaveVideo =false;
	private View mContentView;
	/**
	 * True when the bean has a video path; the grid then shows one cell with the video screenshot
	 * instead of the image list.
	 */
	boolean isVideo=false;
	public MomentsListItemGridviewAdapter(SplendidMomentsBean splendidMomentsBean, Activity ac,GridView gridview,Handler handler) {
		this.handler = handler;
		this.splendidMomentsBean = splendidMomentsBean;
		this.ac = ac;
		this.gridview = gridview;
		this.videoId = splendidMomentsBean.ccVideoId;
		// Without a video, each comma-separated entry becomes a cell: "a.jpg,b.jpg" gives images
		// of length 2 and count 2.
		if(StringUtils.isBlank(splendidMomentsBean.videoPath)){
			this.images = splendidMomentsBean.imagePath.split(",");
		}else{
			isVideo = true;
			// A one-slot array so that count becomes 1 and the grid shows a single video cell; its
			// element is never read.
			this.images = new String[1];
		}
		count = images!=null?images.length:0;
		
		// Columns follow the item count but stop at three: 1 gives 1 column, 2 gives 2, and 3 or
		// more give 3.
		if(count == 1){
			gridview.setNumColumns(1);
		}else if(count==2){
			gridview.setNumColumns(2);
		}else if(count > 2){
			gridview.setNumColumns(3);
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The incoming recycled view is reused with its ViewHolder when present; otherwise the
		// cell layout is inflated and its holder is stored as the tag.
		mContentView = convertView;
		ViewHolder holder;
		if (convertView == null) {
			convertView = ac.getLayoutInflater().inflate(R.layout.moments_card_gridview_item, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Cell height comes from the screen width minus 10 px per gap and a 50 px margin, divided
		// by count. With 1080 px and count 2 this is (1080-10-50)/2 = 510. Above three items the
		// row is fixed at three, giving (1080-20-50)/3 = 336.
		int picHeight=(CacheManagerApp.WIDTH_PIXELS -(count-1)*10 -50)/count;
		if(count ==1){
			holder.pic.getLayoutParams().height = MomentsCardAdapter.img_height;
		}else{
			if(count >3){
				holder.pic.getLayoutParams().height=(CacheManagerApp.WIDTH_PIXELS -2*10 -50)/3;
			}else{
				holder.pic.getLayoutParams().height=picHeight;
			}
		}

		// The default picture is set first, so a recycled cell does not show its old bitmap while
		// the new one loads.
		holder.pic.setImageResource(R.drawable.splendid_moment_pic_default);
		if(isVideo){
			String videoPath = CacheManagerApp.FILE_CAMERA_PATH+ splendidMomentsBean.videoPath;
			isHaveVideo = Utils.findFileFromSD(videoPath);
			String url = splendidMomentsBean.ccVideoScreen;
			Log.i("MomentsGrid", "url :"+url+",videoidScreen:"+splendidMomentsBean.ccVideoId);
			// The load key goes into the view's tag. The callback compares against this tag, so a
			// cell recycled to another key is not overwritten by a late result.
			holder.pic.setTag(url);
			SoftReference<Bitmap> sf = cacheImages.get(url);
			Bitmap bitmap = (null == sf) ? null : sf.get();
			if(null == bitmap){
				final ViewHolder holder1 = holder;
				AsyncGetSimpleCacheImageTask asynGetImg= new AsyncGetSimpleCacheImageTask(
						url,
						new IImageCallBack() {

							// Updates whichever grid view currently carries the key, also updates
							// the captured holder if it still carries it, and then caches the
							// bitmap for later getView calls.
							public void imageLoaded(String key, Bitmap bitmap) {
								ImageView imgViewByTag = (ImageView) gridview.findViewWithTag(key);
								if (imgViewByTag != null) {
									imgViewByTag.setImageBitmap(bitmap);
								}
								if (key.equals(holder1.pic.getTag())) {
									holder1.pic.setImageBitmap(bitmap);
								}
								SoftReference<Bitmap> sf = new SoftReference<Bitmap>(bitmap);
								cacheImages.put(key,sf);
							}
						});
				asynGetImg.setSelfPath("splendid");
				asynGetImg.setHide(true);
				// 调用线程下载图片
				asynGetImg.setMaxNumOfPixels(640* 480);
				asynGetImg.execute(url);
			}else{
				holder.pic.setImageBitmap(bitmap);
			}
		}else{
			// Image key = FTP base URL + the moment's common path + this cell's file name.
			String key = CacheManagerApp.FTP_FILE_URL+ splendidMomentsBean.commonPath + images[position];
			holder.pic.setTag(key);
			SoftReference<Bitmap> sf = cacheImages.get(key);
			Bitmap bitmap = (null == sf) ? null : sf.get();
			if(null == bitmap){
				// 软引用如果被回收的话，内存不足时首先被回收
				final ViewHolder holder1 = holder;
				AsyncGetSimpleCacheImageTask asynGetImg= new AsyncGetSimpleCacheImageTask(
						key,
						new IImageCallBack() {

							public void imageLoaded(String key, Bitmap bitmap) {
								ImageView imgViewByTag = (ImageView) gridview.findViewWithTag(key);
								if (imgViewByTag != null) {
									imgViewByTag.setImageBitmap(bitmap);
								}
								if (key.equals(holder1.pic.getTag())) {
									holder1.pic.setImageBitmap(bitmap);
								}
								SoftReference<Bitmap> sf = new SoftReference<Bitmap>(bitmap);
								cacheImages.put(key,sf);
							}
						});
				asynGetImg.setSelfPath("splendid");

				asynGetImg.setHide(true);
				// 调用线程下载图片
				asynGetImg.setMaxNumOfPixels(640* 480);
				// The download is skipped when the key ends with "/", as it does when the file
				// name is empty and the preceding part ends with a slash; the cell keeps its
				// default picture.
				if (!key.endsWith("/")) {
					asynGetImg.execute(key);
				}
			}else{
				holder.pic.setImageBitmap(bitmap);
			}
			// Only image cells get a click listener. The listener reads the tag at click time, so
			// it always reports the key the cell shows now.
			final ViewHolder holder1 = holder;
			holder.pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currIcon = (String) holder1.pic.getTag();
					openDetail(splendidMomentsBean);
				}
			});
		}
		return convertView;
	}

	// 获取视频某一帧
	public void getBitmapsFromVideo(final String videoPath,final ImageView imageView,final View pareatView) {
		File tmpFile=new File(videoPath);
		String fileName=tmpFile.getName();

		// The cached frame is stored under the SD photo directory with the video's base name and a
		// .jpg extension, for example clip.mp4 becomes clip.jpg. If that file already exists,
		// extraction is skipped.
		final String path=CacheManager.getRootPath()+File.separator+CacheManager.getInstance().getSdPhotoPath()+File.separator+trimExtension(fileName)+".jpg";

		final String key = videoPath;
		imageView.setTag(key);

		// Frame extraction and the JPEG write run on a new thread; the results are handed back to
		// the UI through imageView.post and the adapter's handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = null;
					File tpFile=new File(path);
					if(!tpFile.exists()){
						FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
						try {
						retriever.setDataSource(videoPath);

						// 取得视频的长度(单位为毫秒)  
						String time = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
						// The duration is in milliseconds. Under one second, no frame is taken and
						// only setImage runs.
						int seconds = Integer.valueOf(time)/1000;
						if(seconds>0){

							// Takes the frame at the midpoint, converting milliseconds to
							// microseconds: 8000 ms gives 8000*1000/2 = 4,000,000 µs.
							bitmap = retriever.getFrameAtTime(Long.valueOf(time)*1000/2, 2);  

							FileOutputStream fos = new FileOutputStream(path);
							try {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
							} finally {
								fos.close();
							}

							final Bitmap frame = bitmap;
							imageView.post(new Runnable() {
								@Override
								public void run() {
									imageView.setImageBitmap(frame);
								}
							});
						}
						} finally {
							// The retriever is released in finally, so native resources are freed
							// even when reading the metadata or the frame throws.
							retriever.release();
						}
					}
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							setImage(path, imageView, pareatView);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}).start();
	}

	/**
	 * Cuts the text after the last dot: "a.b.mp4" gives "a.b". A name with no dot, or a null or
	 * empty one, is returned unchanged.
	 */
	public static String trimExtension(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int i = filename.lastIndexOf('.');

			if ((i > -1) && (i < (filename.length()))) {
				return filename.substring(0, i);
			}
		}
		return filename;
	}

	/**
	 * Shows the bitmap for a local JPEG path from the soft cache. On a miss it starts an
	 * ImageDownLoadAsyncTask whose callback caches a non-null result and sets it on whatever view
	 * under pareatView has a matching tag.
	 */
	private void setImage(final String key, final ImageView imageview,final View pareatView){
		final String path = key;
		SoftReference<Bitmap> sf = cacheImages.get(path);
		Bitmap bitmap = (null == sf) ? null : sf.get(); 
		if(bitmap == null){
			ImageDownLoadAsyncTask asyncTask = new ImageDownLoadAsyncTask(ac, path, path, 6, imageview, 640,
					new IImageCallBack() {
				public void imageLoaded(String path, Bitmap bitmap) {
					if (bitmap != null) {
						SoftReference<Bitmap> image_sf = new SoftReference<Bitmap>(bitmap);
						cacheImages.put(path,image_sf);
						ImageView img = (ImageView) pareatView.findViewWithTag(path);
						if (img != null) {
							img.setImageBitmap(bitmap);
						}
					}
				}
			});
			asyncTask.execute();
		}else{
			imageview.setImageBitmap(bitmap);
		}
	}

	class ViewHolder {
		ImageView pic;
	}

	private void openDetail(final SplendidMomentsBean splendidMomentsBean) {
		String imagePath = splendidMomentsBean.imagePath;
		String videoPath = splendidMomentsBean.videoPath;
		String commonPath = splendidMomentsBean.commonPath;
		String name = splendidMomentsBean.name;
		String content = splendidMomentsBean.content;
		String shootTime = splendidMomentsBean.shootTime;
		String shootPlace = splendidMomentsBean.shootPlace;
		String videoFlag = splendidMomentsBean.videoFlag;
		String voiceUrl = splendidMomentsBean.voiceUrl;
		String voiceTime = splendidMomentsBean.voiceTime;
		// A blank content type is written back into the bean as "0" before the bean is serialized
		// into the intent.
		if(StringUtils.isBlank(splendidMomentsBean.contentType)){
			splendidMomentsBean.contentType = "0";//默认是正常图文
		}
		String contentType = splendidMomentsBean.contentType;

		Intent intent = new Intent(ac, MomentPicActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean",splendidMomentsBean);
		intent.putExtras(bundle);

		if(isVideo){
			final String url = CacheManagerApp.FTP_FILE_URL + splendidMomentsBean.commonPath + splendidMomentsBean.videoPath;
			intent.putExtra("videoPath", videoPath);

			// On Wi-Fi the video plays at once and the method returns before the detail screen
			// starts. Otherwise a confirmation dialog offers playback and execution falls through
			// to start the detail activity.
			if(Utils.checkWifi(ac)){
				// A non-empty CC video id sends playback to the CC player; without one, the FTP
				// URL is played through playVdedioOnline.
				if(splendidMomentsBean.ccVideoId != null && !(splendidMomentsBean.ccVideoId).equals("")){
					if(!splendidMomentsBean.ccVideoId.equals("")){
						playByCcPlayer(splendidMomentsBean.content,splendidMomentsBean.ccVideoId,false);
					}else{
						Toast.makeText(ac, "没有可用的播放器", Toast.LENGTH_SHORT).show();
					}
				}else{
					playVdedioOnline(url,null);
				}
				return;
			}else{				
				CustomDialog.showCustomDialog(ac, "", ac.getString(R.string.software_down_unwifi_alert), "", ac.getString(R.string.dialog_ok),ac.getString(R.string.dialog_cancle),false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(splendidMomentsBean.ccVideoId != null && !(splendidMomentsBean.ccVideoId).equals("")){
							if(!splendidMomentsBean.ccVideoId.equals("")){
								playByCcPlayer(splendidMomentsBean.content,splendidMomentsBean.ccVideoId,false);
							}else{
								Toast.makeText(ac, "没有可用的播放器", Toast.LENGTH_SHORT).show();
							}
						}else{
							playVdedioOnline(url,null);
						}
					}
				});
			}			
		}else{
			// The image list and the tapped key are added only when imagePath is non-empty, so the
			// detail screen can open at the tapped picture.
			if((imagePath != null) && !imagePath.equals("")){//如果是多图文
				intent.putExtra("imagePath", imagePath);
				intent.putExtra("currIcon", currIcon);
			}
		}
		ac.startActivity(intent);
		currIcon = "";
	}

	/**
	 * 视频:CC播放器播放
	 */
	public void playByCcPlayer(String title,String videoId,boolean isLocalPlay){
		Intent intent = new Intent(ac, MediaPlayActivity.class);
		intent.putExtra("videoId", videoId);
		intent.putExtra("title", title);
		intent.putExtra("isLocalPlay", isLocalPlay);
		ac.startActivity(intent);
	}

	/**
	 * 视频:在线播放// 播放视频
	 */
	protected void playVdedioOnline(String url, String videoPath) {
		Intent mplayIntent = new Intent(ac, VideoViewActivity.class);
		if(url != null){
			String fileName = Utils.getFileName(url);
			String filePath = CacheManagerApp.FILE_CAMERA_PATH+fileName;
			File tmp = new File(filePath);
			if(tmp.exists()){
				url = null;
				videoPath = filePath;

			}
		}
		if (videoPath != null) {
			mplayIntent.putExtra("videoPath", videoPath);
		} else {
			mplayIntent.putExtra("url", url);
		}
		ac.startActivity(mplayIntent);
	}

}
