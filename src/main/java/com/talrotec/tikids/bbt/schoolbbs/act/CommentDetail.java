/*
 * Shows one cached post, looked up by the uuid passed in the intent, and fills in its text, reply
 * count, optional picture, author name and avatar. ensureUI finds the views and sets click
 * handlers, and loadData then writes into those views, so it relies on ensureUI having run first.
 * How the avatar is found depends on tz.type: the post's author may be the current user, another
 * user fetched through AttentionTongYiPro, or a name and image path stored on the post. Tapping
 * the picture opens a zoom screen, and tapping the count area opens Comment for the same post.
 */
package com.talrotec.tikids.bbt.schoolbbs.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.activity.AbstractActivity;
import com.framework.network.NetTask;
import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.CacheManager;
import com.framework.utils.IImageCallBack;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.login.bean.UserInfomation;
import com.talrotec.tikids.bbt.myspace.protocal.AttentionTongYiPro;
import com.talrotec.tikids.bbt.schoolbbs.bean.TieZiModel;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.imageZoom.ImageViewZoomActivity;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentDetail extends AbstractActivity implements OnClickListener{
	/**
	 * Post uuid taken from the "fduuis11" extra; it is forwarded as "fdUuId" when the comment list
	 * is opened.
	 */
	private String fduuid;
	/**
	 * Value of the "sc" extra, passed on as "biaoji" to SendTie from onClick.
	 */
	private String flag;
	private TextView name;
	private TextView time;
	private TextView content;
	private TextView times;
	private ImageView img;
	private ImageView imapic;
	/**
	 * Post loaded in loadData; the picture click handler reads fdImagePath from it, so that
	 * handler assumes loadData has already run.
	 */
	private TieZiModel tz ;
	/**
	 * Cleared in the user-info response; nothing else in this class reads it.
	 */
	HashMap<?,?>usermap=new HashMap();
	

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		this.setContentView(R.layout.commentdetail);
		Button tiwen =(Button)findViewById(R.id.title_btn_right);
		tiwen.setBackgroundResource(R.drawable.fapinglun);
		findViewById(R.id.refresh_image).setVisibility(View.GONE);
		tiwen.setVisibility(View.GONE);//隐藏掉
		// The listener stays attached while the button is hidden, so onClick only fires if the
		// button is made visible again.
		tiwen.setOnClickListener(this);//发帖
		TextView titlename=(TextView)findViewById(R.id.title_name);
		titlename.setText(getResources().getString(R.string.hudongkongjian));
		name=(TextView)findViewById(R.id.comdetalname);
	
		img=(ImageView)findViewById(R.id.fdiamge);//二级 内容图片
		time=(TextView)findViewById(R.id.comdetaltime);
		content=(TextView)findViewById(R.id.comdetalcontent);//内容
		imapic=(ImageView)findViewById(R.id.comdetalpic);//头像
		RelativeLayout touch=(RelativeLayout)findViewById(R.id.touch);
		times=(TextView)touch.findViewById(R.id.comdetalcishu);
		
		img.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The zoom screen gets both the local cache path that CacheManagerApp derives from
				// the URL and the URL itself.
				intent.putExtra("pathName", CacheManagerApp.getFilePathByUrl(tz.fdImagePath, true, "", false));
				intent.putExtra("imageUrl", tz.fdImagePath);

				intent.setClass(CommentDetail.this, ImageViewZoomActivity.class);
				startActivity(intent);
				
			}
		});	
		touch.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent = new Intent(CommentDetail.this,Comment.class);
				intent.putExtra("fdUuId", fduuid);
				startActivity(intent);
				
			}
		});	
	}

	
	
	
	@Override
	public void refreshUI() {
		
		
	}

	@Override
	public void refreshUI(Object data) {
		
	}

	@Override
	public void loadData(Intent intent) {
		// Extras are read from the activity's own intent, not from the parameter.
		Intent intent1=getIntent();
		fduuid=intent1.getStringExtra("fduuis11");
		flag=intent1.getStringExtra("sc");
		// A missing extra gives -1, which is then shown as the text "-1" in times.
		int count=intent1.getIntExtra("conutn", -1);
		tz = new TieZiModel();
		// Fills the fields of tz from the cached row whose fdUuId matches fduuid.
		tz.query(CacheManager.getInstance().getReadableDatabase(), "fdUuId = ?", new String[]{fduuid});
		time.setText(tz.fdCreateDate);
		content.setText(tz.fdContent);
		times.setText(count+"");
		// When userId is blank, the picture, name and avatar are all left as the layout defines
		// them.
		if(StringUtils.isNotBlank(tz.userId)){
		// A path equal to SHOOLE_URL followed by "//" counts as no picture, so the image view is
		// hidden.
		if (!tz.fdImagePath.equals(CacheManagerApp.SHOOLE_URL+"//")) {
			img.setVisibility(View.VISIBLE);
			// Loads the picture in the background, keyed by tz._id; the callback puts the bitmap
			// into img.
			AsyncGetSimpleCacheImageTask aatImg = new AsyncGetSimpleCacheImageTask(tz._id, new IImageCallBack() {
				
				public void imageLoaded(String key, Bitmap bitmap) {
					img.setImageBitmap(bitmap);
				}
			});
			aatImg.setImagePathToGlobal();
			aatImg.execute(tz.fdImagePath);
		}else {
			img.setVisibility(View.GONE);
			
		}
		// For type "0" the author is resolved from the user bean or the local user table; any
		// other type uses tz.nickname and tz.imagePath taken from the post.
		if (tz.type.equals("0")) {
			// The author is the logged-in user, so the avatar comes from the head-image file on
			// storage and the name from the user bean.
			if (tz.userId.equals(((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid)) {
				String imgPath = CacheManagerApp.FILE_PATH+CacheManagerApp.HEAD_IMAGE_NAME;
				
				Bitmap bitmap = Utils.getImageFromSD(imgPath);
				// If the file can't be decoded, the avatar keeps whatever image it had.
				if (bitmap!=null) {
					imapic.setImageBitmap(bitmap);
				}
				name.setText(((MyInfoBean)CacheManager.getInstance().getUserBean()).nickname);
			}else {
				UserInfomation userinfo = new UserInfomation();
				
				ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> map = new HashMap<String, String>();
				// Reads the author's cached row so that the request can carry the last known
				// headImageDate, with a fixed default string when none is stored.
				userinfo.query(CacheManager.getInstance().getWritableDatabase(), "uuids = ?", new String[]{tz.userId});
				map.put("uuid",tz.userId);
				if (userinfo.headImageDate==null) {
					map.put("headImageDate", "2009-1-1");
				} else {
					map.put("headImageDate", userinfo.headImageDate);
				}
				
				// The request list holds one map, with uuid and headImageDate for this single
				// author.
				userList.add(map);
				AttentionTongYiPro typro = new AttentionTongYiPro();
				NetTask task = new NetTask(typro,userList) {
					
					@Override
					protected void onResponse(NetTask netTask, Object data) {
						
						usermap.clear();
						UserInfomation userinfo1 = new UserInfomation();
						// Ignores data and re-reads the author's row from the local table; if no
						// row exists, the name and avatar stay unchanged.
						ArrayList<?> listata = userinfo1.queryAll(CacheManager.getInstance().getReadableDatabase(),"uuids = ?",new String[]{tz.userId});
						if (listata!=null&&listata.size()>0) {
							name.setText(((UserInfomation)(listata.get(0))).nickNames);
							if (StringUtils.isNotBlank(((UserInfomation)(listata.get(0))).headImages)) {
								String headImages = ((UserInfomation)(listata.get(0))).headImages;
								// headImages is used as a file path and decoded directly.
								Bitmap usrimg = BitmapFactory.decodeFile(headImages);
								imapic.setImageBitmap(usrimg);
							}else {
								// With no head image stored, the default drawable is shown.
								imapic.setImageResource(R.drawable.quesheng);
							}
						}
						
					}

					
				};
				sendTask(task, false);
			}
			
		}else {
			name.setText(tz.nickname);
			AsyncGetSimpleCacheImageTask atImg = new AsyncGetSimpleCacheImageTask(tz._id, new IImageCallBack() {
				
				public void imageLoaded(String key, Bitmap bitmap) {
					imapic.setImageBitmap(bitmap);
				}
			});
			atImg.setImagePathToGlobal();
			atImg.execute(tz.imagePath);
		}
		}

		
	}

	@Override
	public void fillData() {
		
	}

	@Override
	public void onClick(View v) {
		// Handler for the hidden title button: opens SendTie and forwards flag as "biaoji".
		Intent intent = new Intent(this,SendTie.class);
		intent.putExtra("biaoji", flag);
		startActivity(intent);
	}

}
