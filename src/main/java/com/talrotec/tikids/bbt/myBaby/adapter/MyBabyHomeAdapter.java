/*
 * Fills a list view with feed rows of several column types, one row per MyBabyHomeBean, keyed by
 * the string code in fdType. getView inflates a row or reuses a recycled one through ViewHolder,
 * clears every field, then sets the icon, unread marker, label, title, content and date according
 * to fdType. Type "6" rows hide the text block and show a strip of thumbnails instead, built by
 * addBitMapToImage. Thumbnail size comes from the shared height field, which getView sets from the
 * row's type icon before any thumbnails are added. Loaded bitmaps are kept in cacheImages by image
 * path.
 */
package com.talrotec.tikids.bbt.myBaby.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.IImageCallBack;
import com.talrotec.tikids.bbt.myBaby.bean.MyBabyHomeBean;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBabyHomeAdapter extends BaseAdapter
{

	private List<MyBabyHomeBean> mybabyHomeList = new ArrayList<MyBabyHomeBean>();
	private Activity activity;
	private MyBabyHomeBean myBabyHomeBean;
	/**
	 * Maps fdType codes to icon drawable ids; a code with no entry here, such as "9", leaves
	 * type_icon as it was.
	 */
	private HashMap imgResourceMap = new HashMap();

	/**
	 * Minimum height in pixels of the last type icon drawn; getImageview sizes each thumbnail from
	 * it, e.g. 60 gives 80 by 60.
	 */
	int height = 0;

	/**
	 * Bitmaps keyed by image path and held softly, so the collector may clear them and a later
	 * lookup then loads the image again.
	 */
	private Map<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();

	public MyBabyHomeAdapter(List mybabyHomeList, Activity ac)
	{
		// Keeps the caller's list itself, so later changes to that list are what getCount and
		// getView read.
		this.mybabyHomeList = mybabyHomeList;
		this.activity = ac;

		imgResourceMap.put("1", R.drawable.icon_notice);
		imgResourceMap.put("2", R.drawable.icon_weekly_activities);
		imgResourceMap.put("3", R.drawable.icon_weekly_menu);
		imgResourceMap.put("4", R.drawable.icon_in_out);
		imgResourceMap.put("5", R.drawable.icon_home_school_contact);
		imgResourceMap.put("6", R.drawable.icon_moment);
		imgResourceMap.put("7", R.drawable.icon_to_leader);
		imgResourceMap.put("8", R.drawable.icon_to_teacher);
		imgResourceMap.put("10", R.drawable.icon_popularize);
	}

	@Override
	public int getCount()
	{
		return mybabyHomeList == null ? 0 : mybabyHomeList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position, not the bean, so callers must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// With a null or empty list the row is returned as it was passed in.
		if(null != mybabyHomeList && mybabyHomeList.size() > 0)
		{
			if(convertView == null)
			{
				convertView = LayoutInflater.from(activity).inflate(R.layout.mybaby_home_listview_item, null);
				holder = new ViewHolder();
				holder.outside_moment_layout = (RelativeLayout) convertView.findViewById(R.id.outside_moment_layout);
				holder.type_icon = (ImageView) convertView.findViewById(R.id.type_icon);
				holder.alert_img = (ImageView) convertView.findViewById(R.id.alert_img);
				holder.notice_title_type_text = (TextView) convertView.findViewById(R.id.notice_title_type_text);
				holder.title_text = (TextView) convertView.findViewById(R.id.title_text);
				holder.content_text = (TextView) convertView.findViewById(R.id.content_text);
				holder.date_text = (TextView) convertView.findViewById(R.id.date_text);
				holder.moment_layout = (RelativeLayout) convertView.findViewById(R.id.moment_layout);
				holder.moment_pic_layout = (LinearLayout) convertView.findViewById(R.id.moment_pic_layout);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row still shows the previous item's state, so every view is put back to
			// its default before this item is applied.
			holder.alert_img.setVisibility(View.VISIBLE);
			holder.outside_moment_layout.setVisibility(View.VISIBLE);
			holder.moment_layout.setVisibility(View.GONE);
			holder.notice_title_type_text.setVisibility(View.INVISIBLE);
			holder.notice_title_type_text.setText("");
			holder.title_text.setText("");
			holder.content_text.setText("");
			holder.date_text.setText("");

			MyBabyHomeBean myBabyHomeBean = mybabyHomeList.get(position);

			String fdType = myBabyHomeBean.fdType;

			if(fdType != null && imgResourceMap.get(fdType) != null)
			{
				holder.type_icon.setImageResource((Integer) imgResourceMap.get(fdType));
				// Records the icon height here so the thumbnails added below for type "6" match
				// it.
				height = holder.type_icon.getDrawable().getMinimumHeight();
			}
			// readStatus "1" means read and hides the unread marker; readStatus must not be null
			// here.
			if(myBabyHomeBean.readStatus.equals("1"))
			{
				holder.alert_img.setVisibility(View.GONE);
			}

			if("1".equals(fdType))
			{
				holder.notice_title_type_text.setVisibility(View.VISIBLE);
				holder.notice_title_type_text.setText(getLabelText(fdType, myBabyHomeBean.fdLabel));
			}
			else if("6".equals(fdType))
			{
				holder.outside_moment_layout.setVisibility(View.GONE);
				holder.moment_layout.setVisibility(View.VISIBLE);
				// Drops thumbnails left from the item this recycled row showed before.
				holder.moment_pic_layout.removeAllViews();

				if(myBabyHomeBean.fdContent != null)
				{
					// For type "6" fdContent holds comma-separated image paths, e.g. "a.jpg,b.jpg"
					// adds two thumbnails in that order.
					String[] imagePathList = myBabyHomeBean.fdContent.split(",");
					for(int i = 0; i < imagePathList.length; i++)
					{
						addBitMapToImage(holder.moment_pic_layout, imagePathList[i], 6);
					}
				}
			}

			// A title from the bean wins; otherwise types "5", "7" and "8" get fixed column names
			// and other types stay blank.
			if(myBabyHomeBean.fdTitle != null)
			{
				holder.title_text.setText(myBabyHomeBean.fdTitle);
			}
			else if("5".equals(fdType))
			{
				holder.title_text.setText("家园联系册");
			}
			else if("7".equals(fdType))
			{
				holder.title_text.setText("直通园长");
			}
			else if("8".equals(fdType))
			{
				holder.title_text.setText("写给老师");
			}

			// Content is rendered as HTML; types "5", "7" and "8" without content show a "no data
			// yet" message.
			if(myBabyHomeBean.fdContent != null)
			{
				holder.content_text.setText(Html.fromHtml(myBabyHomeBean.fdContent));
			}
			else if("5".equals(fdType))
			{
				holder.content_text.setText("此栏目暂无数据");
			}
			else if("7".equals(fdType))
			{
				holder.content_text.setText("此栏目暂无数据");
			}
			else if("8".equals(fdType))
			{
				holder.content_text.setText("此栏目暂无数据");
			}

			// Dates arrive as "yyyy-MM-dd HH:mm:ss" and are reformatted by Utils.getFormatTimeStr;
			// if parsing fails the raw string is shown. Type "6" rows never show a date.
			if(myBabyHomeBean.fdUpdateDate != null && !"6".equals(fdType))
			{
				SimpleDateFormat sf;
				sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String t = myBabyHomeBean.fdUpdateDate;
				try
				{
					Date date = sf.parse(myBabyHomeBean.fdUpdateDate);
					t = Utils.getFormatTimeStr(date);
				}
				catch(ParseException e)
				{
					e.printStackTrace();
				}
				holder.date_text.setText(t);
			}
			else
			{
				holder.date_text.setText("");
			}
		}
		return convertView;
	}

	class ViewHolder
	{
		RelativeLayout outside_moment_layout;
		ImageView type_icon;
		RelativeLayout moment_layout;
		ImageView alert_img;
		TextView notice_title_type_text;
		TextView title_text;
		TextView content_text;
		TextView date_text;
		LinearLayout moment_pic_layout;
	}

	/**
	 * Returns the string resource for fdLabel "1" to "6" only when fdType is "1"; any other
	 * combination, or a null label, gives an empty string.
	 */
	private String getLabelText(String fdType, String fdLabel)
	{
		String label = "";
		if(fdType.equals("1") && fdLabel != null)
		{
			if(fdLabel.equals("1"))
			{
				label = activity.getString(R.string.lable_notice);
			}
			else if(fdLabel.equals("2"))
			{
				label = activity.getString(R.string.lable_msg);
			}
			else if(fdLabel.equals("3"))
			{
				label = activity.getString(R.string.lable_activity);
			}
			else if(fdLabel.equals("4"))
			{
				label = activity.getString(R.string.lable_share);
			}
			else if(fdLabel.equals("5"))
			{
				label = activity.getString(R.string.lable_homework);
			}
			else if(fdLabel.equals("6"))
			{
				label = activity.getString(R.string.lable_course);
			}
		}
		return label;
	}

	/**
	 * On a cache hit the bitmap is set at once; on a miss a placeholder is shown and an async task
	 * loads the path, then the callback sets the image on this same ImageView and stores it in
	 * cacheImages. The view is added to the layout immediately either way.
	 */
	public void addBitMapToImage(LinearLayout pic_layout, final String imagePath, int mediaType)
	{
		final ImageView imageView = getImageview();
		Bitmap bitmap = null;

		final String mkey = imagePath;
		SoftReference<Bitmap> sf = cacheImages.get(mkey);
		bitmap = sf == null ? null : sf.get();
		if(bitmap == null)
		{
			imageView.setImageResource(R.drawable.soft_default);
			AsyncGetSimpleCacheImageTask act = new AsyncGetSimpleCacheImageTask(mkey, new IImageCallBack()
			{

				@Override
				public void imageLoaded(String mkey, Bitmap bitmap)
				{
					imageView.setImageBitmap(bitmap);
					SoftReference<Bitmap> sf = new SoftReference<Bitmap>(bitmap);
					cacheImages.put(mkey, sf);
				}

			});
			act.setMaxNumOfPixels(10000);
			act.execute(mkey);
		}
		else
		{
			imageView.setImageBitmap(bitmap);
		}
		pic_layout.addView(imageView);
	}

	public ImageView getImageview()
	{

		ImageView imageView = new ImageView(activity);
		// Width is four thirds of height for a 4:3 frame, and the 10 pixel right margin spaces the
		// thumbnails apart.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(height * 4 / 3, height);
		layoutParams.setMargins(0, 0, 10, 0);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(layoutParams);
		return imageView;
	}
}
