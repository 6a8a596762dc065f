/*
 * Feeds a ListView of YuErModel articles and adds one extra footer row after the last article.
 * Each article row shows the title and the publish date cut to year-month-day. Articles with a
 * title image path use a layout with a thumbnail; the others use a separate layout. Thumbnails
 * come from an in-memory bitmap map keyed by article _id. On a miss the row shows a placeholder
 * and starts an asynchronous load, whose callback finds the ImageView by tag inside the ListView
 * and stores the bitmap in the map. Rows whose clickIndex is 1 get a grey title.
 */
package com.talrotec.tikids.bbt.childcare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.talrotec.tikids.bbt.childcare.bean.YuErModel;
import com.talrotec.tikids.unicom.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List的数据适配器
 * 
 */
public class YuErAdapater extends BaseAdapter {

	private Context mContext;

	/**
	 * Bitmaps already loaded, keyed by article _id; the image callback adds entries and nothing in
	 * this class removes them.
	 */
	private Map<String, Bitmap> cacheImages = new HashMap<String, Bitmap>();

	/**
	 * The article for the row being built, overwritten on each getView call for an article
	 * position.
	 */
	private YuErModel ye;

	private Activity activity;
	ListView listView;

	private List datalist = new ArrayList();

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	private int selectedItem = 0;

	public YuErAdapater(List list, Activity ac, ListView li) {
		this.datalist = list;
		this.activity = ac;
		this.listView = li;
	}

	public int getCount() {
		// Returns one more than the data size to make room for the footer, so with 2 articles the
		// count is 3 and position 2 is the footer.
		return datalist.size() + 1;
	}

	public Object getItem(int position) {
		// Returns the position itself, not the model object.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertview, ViewGroup arg2) {
		ViewHolder holder;

		// The last position is always the footer, which is inflated anew each time. With no
		// articles the count is 1, position 0 is the footer, and it is made invisible but still
		// takes up space.
		if (position == getCount() - 1) {
			LinearLayout view1 = (LinearLayout) LayoutInflater.from(activity)
					.inflate(R.layout.footer_more, null);
			if (datalist == null || datalist.size() == 0) {
				view1.setVisibility(View.INVISIBLE);
			} else {
				view1.setVisibility(View.VISIBLE);
			}
			convertview = view1;

		} else {

			ye = (YuErModel) datalist.get(position);

			// 如果图片不为空
			if (StringUtils.isNotBlank(ye.fdTitleImagePath)) {

				// A recycled view is reused only when its id equals R.id.yuerada; any other view,
				// such as the footer or the no-image layout, is replaced by a freshly inflated
				// image-row layout with a new ViewHolder.
				if (convertview != null
						&& convertview.getId() == R.id.yuerada) {
					holder = (ViewHolder) convertview.getTag();
				} else {
					LinearLayout view;
					view = ((LinearLayout) LayoutInflater.from(activity)
							.inflate(R.layout.yueradapterlist, null));
					holder = new ViewHolder();
					holder.time = (TextView) view.findViewById(R.id.time);
					holder.title = (TextView) view.findViewById(R.id.title);
					holder.img = (ImageView) view.findViewById(R.id.babypic);
					view.setTag(holder);
					convertview = view;
				}

				/** 加载显示数据 */
				holder.title.setTextColor(Color.BLACK);
				// Setting the colour to black just above undoes any grey left on a recycled row;
				// grey is applied again below only for clicked articles.
				holder.title.setText(((YuErModel) datalist.get(position)).fdTitle);

				/** 将时间转换成年月日 */
				String timecreate = ((YuErModel) datalist.get(position)).fdPublishDate;
				// fdPublishDate must match yyyy-MM-dd HH:mm:ss; only the yyyy-MM-dd part is shown,
				// and a string that fails to parse leaves the date text blank.
				SimpleDateFormat sd = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					Date date = sd.parse(timecreate);
					SimpleDateFormat sd1 = new SimpleDateFormat("yyyy-MM-dd");
					String parse = sd1.format(date);
					holder.time.setText(parse);
				} catch (ParseException e) {
					holder.time.setText("");
					e.printStackTrace();
				}

				String fdSubhead = ((YuErModel) datalist.get(position)).fdSubhead;

				int index = ((YuErModel) datalist.get(position)).clickIndex;

				if (StringUtils.isNotBlank(ye.fdTitleImagePath)) {
					holder.img.setVisibility(View.VISIBLE);
					// Tagging the ImageView with the article id lets the async callback find the
					// row that still shows this article. If that row has scrolled away and been
					// reused for another id, findViewWithTag returns null and only the cache is
					// filled.
					holder.img.setTag(ye._id);

					Bitmap btm = cacheImages.get(ye._id);
					if (btm == null) {
						/** 设置默认图片 */
						holder.img.setImageResource(R.drawable.yuerquesheng);
						// 创建ImageTask异步加载图片,并且实现ImageListener接口.
						AsyncGetSimpleCacheImageTask atImg = new AsyncGetSimpleCacheImageTask(
								ye._id, new IImageCallBack() {
									public void imageLoaded(String id,
											Bitmap btm) {
										// 这里是设置完图片后要执行的代码
										// 状态有可能是滚动过

										ImageView ivImg = (ImageView) listView
												.findViewWithTag(id);
										if (ivImg != null) {
											ivImg.setImageBitmap(btm);
										}

										// Caching here lets the next getView for this id use the
										// bitmap directly instead of starting another load.
										cacheImages.put(id, btm);
									}
								});
						atImg.setImagePathToGlobal();
						// 启动异步线程.
						atImg.execute(ye.fdTitleImagePath);
					} else {
						holder.img.setImageBitmap(btm);
					}
				} else {
					holder.img.setVisibility(View.GONE);
					holder.title.setWidth(500);
				}

				/** 是否点击过 则改变文字的颜色 */
				if (index == 1) {
					// Clicked articles (clickIndex 1) get an opaque slate-grey title, 0xff778899.
					holder.title.setTextColor(0xff778899);
				}

			} else {

				// Rows without a title image use the yueradapterlistnew layout, which is recycled
				// only when the view id equals R.id.yueradanew.
				if (convertview != null
						&& convertview.getId() == R.id.yueradanew) {
					holder = (ViewHolder) convertview.getTag();
				} else {
					LinearLayout view;
					view = ((LinearLayout) LayoutInflater.from(activity)
							.inflate(R.layout.yueradapterlistnew, null));
					holder = new ViewHolder();
					holder.time = (TextView) view.findViewById(R.id.time);
					holder.title = (TextView) view.findViewById(R.id.title);
					holder.img = (ImageView) view.findViewById(R.id.babypic);
					view.setTag(holder);
					convertview = view;
				}

				/** 加载显示数据 */
				holder.title.setTextColor(Color.BLACK);
				holder.title.setText(((YuErModel) datalist.get(position)).fdTitle);

				/** 将时间转换成年月日 */
				String timecreate = ((YuErModel) datalist.get(position)).fdPublishDate;
				SimpleDateFormat sd = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					Date date = sd.parse(timecreate);
					SimpleDateFormat sd1 = new SimpleDateFormat("yyyy-MM-dd");
					String parse = sd1.format(date);
					holder.time.setText(parse);
				} catch (ParseException e) {
					holder.time.setText("");
					e.printStackTrace();
				}

				String fdSubhead = ((YuErModel) datalist.get(position)).fdSubhead;

				int index = ((YuErModel) datalist.get(position)).clickIndex;

				/** 是否点击过 则改变文字的颜色 */
				if (index == 1) {
					holder.title.setTextColor(0xff778899);
				}
			}

		}

		return convertview;
	}

	/**
	 * Holds the three child views of a row layout and is stored as the row's tag, so a recycled
	 * row skips findViewById.
	 */
	class ViewHolder {
		ImageView img;
		TextView time;
		TextView title;
	}

}
