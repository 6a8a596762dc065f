package com.talrotec.tikids.bbt.schoolbbs.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.base.BaseActivity;
import com.framework.network.NetTask;
import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.CacheManager;
import com.framework.utils.IImageCallBack;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.login.bean.UserInfomation;
import com.talrotec.tikids.bbt.myspace.bean.AttentiomModel;
import com.talrotec.tikids.bbt.myspace.protocal.AddGuanZhuProtocal;
import com.talrotec.tikids.bbt.myspace.protocal.AttentionProtocal;
import com.talrotec.tikids.bbt.schoolbbs.bean.TieZiModel;
import com.talrotec.tikids.unicom.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 校园bbs适配器
 */
public class BbsAdapater extends BaseAdapter {
	/**
	 * 图片缓存集合
	 */
	private Map<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * listView
	 */
	ListView listView;

	private Context mContext;
	private TieZiModel ye;
	private AttentiomModel am;
	private List datalist = new ArrayList();
	private Activity activity;
	private int selectedItem = 0;
	private HashMap datamap = new HashMap();
    private ArrayList viewList=new ArrayList();
    private ArrayList bitmapList=new ArrayList();
    
	public BbsAdapater(List list, Activity ac, ListView listView,HashMap map) {
		this.datalist =  list;
		this.activity = ac;
		this.listView= listView;
		this.datamap=map;
	}
	
	@Override
	public int getCount() {
		return datalist == null ? 0 : datalist.size() + 1;
	}
	
	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// 最后的为分页
		if (position == getCount() - 1) {
			LinearLayout footerLayout = (LinearLayout) LayoutInflater.from(
					activity).inflate(R.layout.footer_more, null);
			if (datalist == null || datalist.size() == 0) {
				footerLayout.setVisibility(View.INVISIBLE);
			} else {
				footerLayout.setVisibility(View.VISIBLE);
			}
			return footerLayout;
		}
		LinearLayout services = (LinearLayout) LayoutInflater.from(activity)
				.inflate(R.layout.schoolbbs, null);
		ViewHolder holder = new ViewHolder();
		holder.babyname =(TextView) services.findViewById(R.id.schbaby);
		holder.content = (TextView) services.findViewById(R.id.schoolcontent);
		holder.time = (TextView) services.findViewById(R.id.schooltime);
		holder.gaunzhu = (ImageView) services.findViewById(R.id.schoolguanzhu);
		holder.re = (RelativeLayout) services.findViewById(R.id.touch2);
		holder.cishu = (TextView) services.findViewById(R.id.cishu);
		holder.img = (ImageView) services.findViewById(R.id.schoolpic);
		holder.bun = (ImageView)services.findViewById(R.id.lvbutton);
		
		services.setTag(holder);
		final TieZiModel data = (TieZiModel) datalist.get(position);
		//自己的贴子不显示关注
		if(data.userId.equals(((MyInfoBean)CacheManager.getInstance().getUserBean()).uuid)){
			holder.gaunzhu.setVisibility(View.INVISIBLE);
		}else{
			holder.gaunzhu.setVisibility(View.VISIBLE);
		}
		am = new AttentiomModel();
		ArrayList amlist = am.queryAll(CacheManager.getInstance()
				.getReadableDatabase(), "followId = ?",
				new String[] { data.userId });
		//已经关注
		if(amlist!=null&&amlist.size()>0){
			holder.gaunzhu.setBackgroundResource(R.drawable.add);
		}else{
			holder.gaunzhu.setBackgroundResource(R.drawable.btn_guanzhu);
			//没有关注，点击添加关注后刷新关注列表
			holder.gaunzhu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AddGuanZhuProtocal addpro = new AddGuanZhuProtocal();
					TieZiModel tz = (TieZiModel) datalist.get(position);
					HashMap map = new HashMap();
					map.put("followId", tz.userId);
					NetTask addTask = new NetTask(addpro, map) {
						@Override
						protected void onResponse(NetTask netTask,
								Object data) {
							HashMap guanzhumap = new HashMap();
							guanzhumap.put("reqPageNo", 0);
							guanzhumap.put("reqPageCount", 0);
							final AttentionProtocal apro = new AttentionProtocal();
							NetTask attentionTask = new NetTask(apro,
									guanzhumap) {
								@Override
								protected void onResponse(NetTask netTask,
										Object data) {
									BbsAdapater.this.notifyDataSetChanged();
								}
							};
							((BaseActivity) activity).sendTask(attentionTask,
									false);
						}
					};
					((BaseActivity) activity).sendTask(addTask, false);
				}
			});
		}
		//设置控件显示值
		//内容显示
		String fdContent = data.fdContent;
		if(StringUtils.isNotBlank(fdContent)){
			holder.content.setText(fdContent.length()>20?fdContent.substring(0, 19)+"...":fdContent);
		}
		//回复次数显示
		holder.cishu.setText(data.fdReplyCount+"");
		//发帖日期显示
		holder.time.setText(data.fdCreateDate);
		if(data.type.equals("0")){
			//自己的帖子判断
			UserInfomation userinfo = (UserInfomation) datamap.get(data.userId);
			if(userinfo!=null){
				if(StringUtils.isBlank(userinfo.headImages)){
					holder.img.setImageResource(R.drawable.quesheng);
				}else{
					//显示自己的头像
					Bitmap usrimg = BitmapFactory.decodeFile(userinfo.headImages);
					holder.img.setImageBitmap(usrimg);
				}
				holder.babyname.setText(userinfo.nickNames);
			}
		}else{
			//别人的帖子
			holder.babyname.setText(data.nickname);
			//有图片加载网络图片
			ye = (TieZiModel) datalist.get(position);
			// 判断集合中是否有图片
			holder.img.setTag(ye._id);
			SoftReference<Bitmap> sfbit = cacheImages.get(ye._id);
			Bitmap btm = null;
			if (sfbit != null) {
				btm = sfbit.get();
			}
			if (btm == null) {
				holder.img.setImageResource(R.drawable.quesheng);
				AsyncGetSimpleCacheImageTask atImg = new AsyncGetSimpleCacheImageTask(
						ye._id, new IImageCallBack() {
							public void imageLoaded(String imageName,
									Bitmap bitmap) {
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(imageName);
								if (imageViewByTag != null) {
									imageViewByTag.setImageBitmap(bitmap);
								}
								cacheImages.put(imageName,
										new SoftReference<Bitmap>(bitmap));
							}
						});
				atImg.setImagePathToGlobal();
				atImg.execute(ye.imagePath);
			} else {
				holder.img.setImageBitmap(btm);
			}
		}
		//跳转到评论页面显示回复
		holder.bun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, Comment.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				String fdUuId=data.fdUuId;
				intent.putExtra("fdUuId",data.fdUuId );
				activity.startActivity(intent);
			}
		});
		return services;
	}
	
	/**
	 * 按指定宽高缩放图片
	 */
	public Bitmap getThumImage(Bitmap bitmap, int width, int height) {
		// 获得图片的宽高
		int src_w = bitmap.getWidth();
		int src_h = bitmap.getHeight();
		// 计算出这次要取得图片的长宽的大小
		float scale_w = ((float) width) / src_w;
		float scale_h = ((float) height) / src_h;
		Matrix matrix = new Matrix();
		matrix.postScale(scale_w, scale_h);
		Bitmap thumImage = Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h,
				matrix, true);
		return thumImage;
	}
	
	class ViewHolder {
		TextView babyname,content, time,cishu;
		ImageView gaunzhu,bun,img;
		RelativeLayout re;
	}
}
