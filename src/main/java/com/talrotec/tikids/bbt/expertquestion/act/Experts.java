/*
 * Shows a list of experts, each row with a name, a post, up to two labels and a rounded photo, and
 * opens a detail screen for the tapped row. loadData reads rows from the local database through
 * ExpertsBean.queryAll into expertsList, which the inner adapter reads directly. A network request
 * is sent only when that read is empty, and again on every onResume. A non-null response triggers
 * a fresh database read and notifyDataSetChanged. The adapter keeps its own soft-referenced bitmap
 * cache so rows scrolled back into view can skip a download.
 */
package com.talrotec.tikids.bbt.expertquestion.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.network.NetTask;
import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.CacheManager;
import com.framework.utils.IImageCallBack;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.expertquestion.bean.ExpertsBean;
import com.talrotec.tikids.bbt.expertquestion.protocal.ExpertsProtocal;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专家提问
 *
 */
public class Experts extends AppAbstractActivity {

	ListView lv_expert_main;
	/**
	 * Single backing list shared by the adapter and the click listener; it is cleared and refilled
	 * in place, never replaced.
	 */
	List<ExpertsBean> expertsList = new ArrayList<ExpertsBean>();
	ExpertsAdapter expertsAdapter;
	/**
	 * Created in loadData and reused as the query helper inside the network callback, so loadData
	 * must run before a response arrives.
	 */
	ExpertsBean expertsBean;

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.experts_main);

		TextView titlename = (TextView) this.findViewById(R.id.title_name);
		titlename
				.setText(this.getResources().getString(R.string.find_hudong_tiwen));

		lv_expert_main = (ListView) this.findViewById(R.id.lv_expert_main);

		expertsAdapter = new ExpertsAdapter();
		lv_expert_main.setAdapter(expertsAdapter);
		lv_expert_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击进入专家详情
				 Intent intent=new Intent(Experts.this,ExpertsDetail.class);
				 // The clicked position indexes expertsList directly, matching the positions
				 // getCount and getView use.
				 intent.putExtra("data", expertsList.get(position));
				 startActivity(intent);
			}
		});
	}

	@Override
	public void fillData() {
		
	}

	@Override
	public void loadData(Intent intent) {
		// 加载本地数据库
		expertsBean=new ExpertsBean();
		List<ExpertsBean> listmy = expertsBean.queryAll(CacheManager
				.getInstance().getReadableDatabase(), null, null);
		expertsList.clear();
		expertsList.addAll(listmy);
		// Stored rows are shown at once; an empty result falls back to fetching from the network.
		if (expertsList != null && expertsList.size() > 0)
			refreshUI();
		else
			addLoad();
	}

	@Override
	public void refreshUI() {
		expertsAdapter.notifyDataSetChanged();

	}

	@Override
	public void refreshUI(Object data) {
		 expertsAdapter.notifyDataSetChanged();
	}

	private void addLoad() {
		ExpertsProtocal ampro = new ExpertsProtocal();
		NetTask paramTask = new NetTask(ampro, null) {

			@Override
			protected void onResponse(NetTask task, Object data) {
				// The response object itself is not read: non-null only signals a rebuild from the
				// database, and null leaves the current rows shown.
				if (data != null) {
					List<ExpertsBean> data1 = expertsBean.queryAll(CacheManager
							.getInstance().getReadableDatabase(), null, null);
					expertsList.clear();
					expertsList.addAll(data1);
					refreshUI();
				}
			}
		};
		sendTask(paramTask, false);
	}
	@Override
	protected void onResume() {
		// Runs on every resume, even right after loadData sent a request, so returning from the
		// detail screen refreshes the list.
		addLoad();
		super.onResume();
	}
	public class ExpertsAdapter extends BaseAdapter {
		private Map<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();

		@Override
		public int getCount() {
			return expertsList == null ? 0 : expertsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean; code needing the expert reads expertsList
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ExpertsBean bean = expertsList.get(position);

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(Experts.this).inflate(
						R.layout.experts_main_item, null);
				holder = new ViewHolder();
				holder.tv_zhuanjia_name = (TextView) convertView
						.findViewById(R.id.tv_zhuanjia_name);
				holder.zhiwei = (TextView) convertView
						.findViewById(R.id.zhiwei);
				holder.tv_techan1 = (TextView) convertView
						.findViewById(R.id.tv_techan1);
				holder.tv_techan2 = (TextView) convertView
						.findViewById(R.id.tv_techan2);
				holder.iv_zhuanjia_icon = (ImageView) convertView
						.findViewById(R.id.iv_zhuanjia_icon);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Both label views are hidden first because a recycled row may still show another
			// expert's labels.
			holder.tv_techan1.setVisibility(View.GONE);
			holder.tv_techan2.setVisibility(View.GONE);
			
			holder.tv_zhuanjia_name.setText(bean.fdName);
			holder.zhiwei.setText(bean.fdPost);
			if (StringUtils.isNotBlank(bean.fdLabels)) {
				// Java's split drops trailing empty entries: "a" or "a," shows one label, "a,b"
				// shows two, and "a,b,c" shows none since no branch handles three or more.
				String[] images = bean.fdLabels.split(",");
				int count = images == null ? 0 : images.length;
				if (count != 0) {
					if (count == 1) {
						holder.tv_techan1.setVisibility(View.VISIBLE);
						holder.tv_techan1.setText(images[0]);
						holder.tv_techan2.setVisibility(View.GONE);
					} else if (count == 2) {
						holder.tv_techan1.setVisibility(View.VISIBLE);
						holder.tv_techan2.setVisibility(View.VISIBLE);
						holder.tv_techan1.setText(images[0]);
						holder.tv_techan2.setText(images[1]);
					} 
				}
			} 
			setBitmapToImageView(holder.iv_zhuanjia_icon, bean.fdPicUrl);
			return convertView;
		}

		private void setBitmapToImageView(final ImageView view,
				final String imgePath) {
			// Remembers which URL this view now shows, so an older download for a recycled row
			// does not overwrite it.
			view.setTag(imgePath);
			// A garbage-collected soft reference counts as a miss just like a missing entry, and
			// both lead to a new download.
			SoftReference<Bitmap> sf = cacheImages.get(imgePath);
			Bitmap bitmap= (sf == null ) ? null : sf.get();
			if (bitmap == null) {
				view.setImageBitmap(Utils.toRoundCorner(BitmapFactory.decodeResource(Experts.this
						.getResources(), R.drawable.icon_default_prin),360));
				AsyncGetSimpleCacheImageTask asynGetImg = new AsyncGetSimpleCacheImageTask(
						imgePath, new IImageCallBack() {
							@Override
							public void imageLoaded(String key, Bitmap bitmap) {
								// A null path matches only a null tag; otherwise the photo is set
								// only if the view still shows this path, but the bitmap is cached
								// either way.
								if(view!=null && (imgePath == null ? view.getTag() == null
										: imgePath.equals(view.getTag()))){
									view.setImageBitmap(Utils.toRoundBitmap(bitmap));
								}
								SoftReference<Bitmap> sf = new SoftReference<Bitmap>(
										bitmap);
								// Stored under the key the callback reports, so later lookups by
								// imgePath hit only when the two are equal.
								cacheImages.put(key, sf);
							}
						});
				asynGetImg.execute(imgePath);
			}else{
				view.setImageBitmap(Utils.toRoundBitmap(bitmap));
			}
		}

		class ViewHolder {
			ImageView iv_zhuanjia_icon;
			TextView tv_zhuanjia_name;
			TextView zhiwei;
			TextView tv_techan1;
			TextView tv_techan2;
		}
	}

}
