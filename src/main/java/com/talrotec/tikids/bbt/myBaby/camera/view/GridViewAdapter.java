/*
 * Fills a grid with square cells for a list of MediaFileBean entries, with the cell size taken
 * from SelectMediaFileActivity.cloumWidth. An entry whose filePath is the string "null" is a
 * placeholder cell that shows an icon chosen by fileType. Every other entry shows a thumbnail:
 * fileType 6 is loaded asynchronously by ImageDownLoadAsyncTask, and other types get a video
 * thumbnail built on the spot. Thumbnails are cached in a map of soft references shared through
 * ConstantUtils. A cell's delete button removes its entry from this adapter and from the shared
 * selected list and the shared file list, and finishes the activity when the shared file list
 * becomes empty.
 */
package com.talrotec.tikids.bbt.myBaby.camera.view;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.framework.utils.IImageCallBack;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.myBaby.camera.SelectMediaFileActivity;
import com.talrotec.tikids.bbt.myBaby.camera.bean.MediaFileBean;
import com.talrotec.tikids.bbt.utils.ImageDownLoadAsyncTask;
import com.talrotec.tikids.unicom.R;

import ftp.ConstantUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class GridViewAdapter extends BaseAdapter{
    private SelectMediaFileActivity mContext;
	private List<MediaFileBean> tempList;
	private GridView gridView;
	/**
	 * The cache is shared through ConstantUtils under "BitmapSoftReference", keyed by file path;
	 * soft references let the garbage collector reclaim bitmaps under memory pressure.
	 */
	HashMap<String,SoftReference<Bitmap>> bitmapMap = (HashMap<String, SoftReference<Bitmap>>) ConstantUtils.getInstance().popObject("BitmapSoftReference");
	public GridViewAdapter(List<MediaFileBean> list,SelectMediaFileActivity context,GridView gv) {
		this.mContext=context;
		this.gridView = gv;
		this.tempList = list;
	}
    public int getCount() {
        return tempList.size();
    }
    
    public Object getItem(int position) {
        return tempList.get(position);
    }
    
    public long getItemId(int position) {
    	return position;
    }
    
    public View getView(final int position, View convertView, final ViewGroup parent) {
    	final HolderView holderView;
        //解决了每个item都有一样的高度和相等的宽度  
        int columWidth =  SelectMediaFileActivity.cloumWidth;
        if(convertView == null){
        	convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_media_file_item,null);
        	// Setting AbsListView.LayoutParams on the inflated root makes every cell columWidth by
        	// columWidth, so all rows have the same height.
        	convertView.setLayoutParams(new AbsListView.LayoutParams(columWidth, columWidth));//为GridView设置LayoutParams
        	holderView = new HolderView();
        	holderView.image = (ImageView)convertView.findViewById(R.id.image);
        	holderView.float_image = (ImageView)convertView.findViewById(R.id.float_image);
        	holderView.delete_img = (ImageView)convertView.findViewById(R.id.delete_img);
        	holderView.temp_img = (ImageView)convertView.findViewById(R.id.temp_img);
        	convertView.setTag(holderView);
        }else{
        	holderView = (HolderView)convertView.getTag();
        }
        // Recycled views keep the previous item's visibility and layout, so these are reset on
        // every bind before the item-specific settings.
        holderView.float_image.setVisibility(View.GONE);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(columWidth, columWidth);
        holderView.image.setLayoutParams(fl);
        holderView.temp_img.setLayoutParams(new FrameLayout.LayoutParams(columWidth, columWidth));
        holderView.delete_img.setVisibility(View.VISIBLE);
        // cancel(false) does not interrupt a running load; a stale result is kept out of this cell
        // by the tag check in the load callback.
        if(holderView.task != null){
        	holderView.task.cancel(false);
        }
        holderView.delete_img.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// position is captured at bind time; notifyDataSetChanged rebinds the cells, so
				// listeners get current positions after a removal.
				int tempType = tempList.get(position).fileType;
				//如果已经被选中。将它从待发送的列表中去掉
				if(tempList.get(position).fileSelected == true && SelectMediaFileActivity.media_selected_list.contains(tempList.get(position)) ){
					SelectMediaFileActivity.media_selected_list.remove(tempList.get(position));
				}
				List<MediaFileBean> list = (List<MediaFileBean>) ConstantUtils.getInstance().popObject("media_file_list");
				if(list.contains(tempList.get(position))){
					list.remove(tempList.get(position));
					//如果在gridView中全部删除，finish当前页面
					if(list.size() == 0){
						mContext.finish();
						return;
					}
				}
				//将对象中的图片删除   
				tempList.remove(position);
				notifyDataSetChanged(); 
				mContext.selectPhotoOrVideo(tempType);
			}
        	
        });
    	final MediaFileBean mediaFileBean = tempList.get(position);
    	
    	// Compares against the literal string "null", which marks placeholder entries; it is not a
    	// null check.
    	if(!mediaFileBean.filePath.equals("null")){
    		// The overlay is shown when TIKidsApp.momentSelectedFileType is 6 and the item's type
    		// is 4, or the other way round.
    		if(TIKidsApp.momentSelectedFileType == 6 && mediaFileBean.fileType == 4){//灰色
    			holderView.float_image.setVisibility(View.VISIBLE);
    		}else if(TIKidsApp.momentSelectedFileType == 4 && mediaFileBean.fileType == 6){
    			holderView.float_image.setVisibility(View.VISIBLE);
    		}
    		//已经被选中
    		if(mediaFileBean.fileSelected == true){
    			holderView.float_image.setVisibility(View.VISIBLE);
    			holderView.delete_img.setVisibility(View.GONE);
    		}
    		// The soft reference may already be cleared, in which case get() returns null and the
    		// thumbnail is loaded again.
    		SoftReference<Bitmap> s = bitmapMap.get(mediaFileBean.filePath);
    		Bitmap bitmap = null;
    		if(s != null){
    			bitmap = s.get();
    		}
        	if(mediaFileBean.fileType == 6){
        		if(bitmap != null){
        			holderView.image.setImageBitmap(bitmap);
        		}else{
        			// The tag combines path and position, so it is unique per binding. If the cell
        			// has been rebound before the load finishes, findViewWithTag no longer finds
        			// the old view and the bitmap is only cached, not shown in the wrong cell.
        			String tag = mediaFileBean.filePath + " " + position;
        			holderView.image.setTag(tag);
        			ImageDownLoadAsyncTask asyncTask = new ImageDownLoadAsyncTask(mContext,mediaFileBean.filePath,tag,6,holderView.image,columWidth,new IImageCallBack(){

						@Override
						public void imageLoaded(String tag, Bitmap bitmap) {
							if(bitmap != null){
								SoftReference<Bitmap> image_sf = new SoftReference<Bitmap>(bitmap);
								bitmapMap.put(mediaFileBean.filePath, image_sf);
								ImageView img = (ImageView)parent.findViewWithTag(tag);
		                		if(img != null){
		                			img.setImageBitmap(bitmap);
		                		}
							}
							
						}
        				
        			});
        			asyncTask.execute();
        			holderView.task = asyncTask;
        		}
        	}else {
        		if(bitmap != null){
        			holderView.image.setImageBitmap(bitmap);
        		}else{
        			// Built synchronously on the UI thread. A null result clears the image and is
        			// not cached, so the next bind tries again.
        			Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(mediaFileBean.filePath,MediaStore.Images.Thumbnails.MINI_KIND);
        			holderView.image.setImageBitmap(thumbnail);
        			if(thumbnail != null){
        				SoftReference<Bitmap> image_sf = new SoftReference<Bitmap>(thumbnail);
    					bitmapMap.put(mediaFileBean.filePath, image_sf);
        			}
        		}
        	}
    	}else{//添加标志
    		holderView.float_image.setVisibility(View.GONE);
    		holderView.delete_img.setVisibility(View.GONE);
    		// Placeholder icons keep their natural size, centred in the square cell.
    		FrameLayout.LayoutParams fl1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    		fl1.gravity = Gravity.CENTER;
    		holderView.image.setLayoutParams(fl1);
    		if(mediaFileBean.fileType == 6){
        		holderView.image.setImageResource(R.drawable.take_photo_btn);
        	}else {
        		holderView.image.setImageResource(R.drawable.video_icon);
        	}
    	}
    	return convertView;
    }
    
    /**
     * Per-cell view references kept in the view's tag, plus the cell's pending image load so a
     * rebind can cancel it.
     */
    class HolderView{
		ImageView image;
		ImageView float_image;
		ImageView delete_img;
		ImageView temp_img;
		ImageDownLoadAsyncTask task;
	}

}
