/*
 * Lists followed accounts, each with a name and a picture. Entries of type "0" take their user
 * from the supplied map, keyed by followId, and decode the head image from a local file path.
 * Other entries show their nickname and load their picture in the background. Loaded pictures are
 * kept in a soft-reference cache keyed by _id. Tapping an entry's icon opens the personal detail
 * screen for its followId.
 */
package com.talrotec.tikids.bbt.myspace.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.IImageCallBack;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.login.bean.UserInfomation;
import com.talrotec.tikids.bbt.myspace.bean.AttentiomModel;
import com.talrotec.tikids.unicom.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttenAdapater extends BaseAdapter{
	private Context mContext;
	private List datalist=new ArrayList();
	private int selectedItem=0;
	/**
	 * Maps a followId to the UserInfomation shown for entries of type "0".
	 */
	private HashMap datamap=new HashMap();
	private UserInfomation user;
	ListView listView;
	private Activity activity; 
	/**
	 * Pictures are held by soft references, so memory pressure may clear them, and a cleared entry
	 * is loaded again the next time its row is drawn.
	 */
	private  Map<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();
	public AttenAdapater(List list,Activity ac,ListView listView,HashMap map){
		this.datalist=list;
		this.activity = ac;
		this.listView = listView;
		this.datamap = map;
		
		
	}
	public void setSelectedItem(int selectedItem) {  
        this.selectedItem = selectedItem;  
}  
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		Bitmap btm = null;
		// A new row and holder are built on every call, so convertView is never reused.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.attenfan_list,null);
		final ViewHolder holder = new ViewHolder();
		holder.faqi = (ImageView)layout.findViewById(R.id.sixinimg);
		holder.name = (TextView)layout.findViewById(R.id.contentdetail);
		holder.img = (ImageView)layout.findViewById(R.id.babyph);
		layout.setTag(holder);
		final AttentiomModel data = (AttentiomModel)datalist.get(position);
		if(data.type.equals("0")){
			user = (UserInfomation)datamap.get(data.followId);
			// When no user is mapped for the followId, the row keeps the layout's default picture
			// and text.
			if(user!=null){
				if(StringUtils.isBlank(user.headImages)){
					holder.img.setImageResource(R.drawable.quesheng);
				}else{
					String headImages = user.headImages;
					// headImages is used as a local file path; if the file cannot be decoded,
					// decodeFile yields null and the image view shows nothing.
					Bitmap usrimg = BitmapFactory.decodeFile(headImages);
					holder.img.setImageBitmap(usrimg);
				}
				holder.name.setText(user.nickNames);
			}
		}else{
			holder.name.setText(data.nickname);
			// Tagging the image view with _id lets the load callback find the row that is still
			// showing this entry.
			holder.img.setTag(data._id);
			SoftReference<Bitmap> sfbit = cacheImages.get(data._id);
			if (sfbit != null)
				btm = sfbit.get();
			
			if (btm == null) {
				// The placeholder shows until the background load calls back.
				holder.img.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.quesheng));
				AsyncGetSimpleCacheImageTask atImg = new AsyncGetSimpleCacheImageTask(data._id,
						new IImageCallBack() {
							@Override
							public void imageLoaded(String _id, Bitmap bitmap) {
								// The view is looked up by tag when the load finishes, so a row
								// that has scrolled out and been dropped is simply skipped, while
								// the picture is still cached.
								ImageView imageViewByTag = (ImageView) listView.findViewWithTag(_id);
								if (imageViewByTag != null) {
									imageViewByTag.setImageBitmap(bitmap);
								}
								cacheImages.put(_id, new SoftReference<Bitmap>(bitmap));
							}
						});
				atImg.setImagePathToGlobal();
				atImg.execute(data.imagePath);
			} else {
				holder.img.setImageBitmap(btm);
			}
		}
		holder.faqi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent =  new Intent(activity,PersonalDetail.class);
            	intent.putExtra("userId", data.followId);
            	activity.startActivity(intent);
			}
		});
		return layout;
	}
  
	@Override
	public int getCount() {
		return datalist==null?0:datalist.size();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Returns null when no file exists at the path; otherwise it returns whatever BitmapFactory
	 * decodes from it.
	 */
	public static Bitmap getImageFromLocal(String imagePath) {
		File file = new File(imagePath);
		return file.exists() ? BitmapFactory.decodeFile(imagePath) : null;
	}
	class ViewHolder{
		ImageView guanzhu;
		ImageView img;
		TextView name;
		ImageView faqi;
	}
}
