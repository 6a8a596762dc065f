/*
 * Shows one expert passed in the starting Intent under "data": a background image, a rounded
 * photo, a name, a post, a description and up to two labels. Everything is filled once in
 * ensureUI, and the data and refresh hooks do nothing. Both images go through a soft-referenced
 * cache held by this activity instance. Each shows a bundled placeholder first and is replaced
 * when its asynchronous download calls back.
 */
package com.talrotec.tikids.bbt.expertquestion.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.IImageCallBack;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.expertquestion.bean.ExpertsBean;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 专家提问
 * 
 */
public class ExpertsDetail extends AppAbstractActivity {

	LinearLayout ll_zhuanjia_bj;
	ImageView iv_zhuanjia_detail_icon;
	TextView iv_zhuanjia_detail_name;
	TextView iv_zhuanjia_detail_zhiwei;
	TextView iv_zhuanjia_detail_techang1;
	TextView iv_zhuanjia_detail_techang2;
	TextView tv_zhuanjia_jianjie;
	ExpertsBean expert;
	DisplayMetrics displayMetrics;

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.experts_detail);
		// The expert arrives as a Serializable extra put by the list screen; its fields are read
		// below without a null check, so the Intent must carry it.
		expert = (ExpertsBean) getIntent().getSerializableExtra("data");

		displayMetrics = Utils.getDisplayMetrics(ExpertsDetail.this);
		TextView titlename = (TextView) this.findViewById(R.id.title_name);
		titlename.setText(this.getResources().getString(
				R.string.find_zhuanjia_detail));
		ll_zhuanjia_bj = (LinearLayout) this.findViewById(R.id.ll_zhuanjia_bj);
		iv_zhuanjia_detail_icon = (ImageView) this
				.findViewById(R.id.iv_zhuanjia_detail_icon);
		iv_zhuanjia_detail_name = (TextView) this
				.findViewById(R.id.iv_zhuanjia_detail_name);
		iv_zhuanjia_detail_zhiwei = (TextView) this
				.findViewById(R.id.iv_zhuanjia_detail_zhiwei);
		iv_zhuanjia_detail_techang1 = (TextView) this
				.findViewById(R.id.iv_zhuanjia_detail_techang1);
		iv_zhuanjia_detail_techang2 = (TextView) this
				.findViewById(R.id.iv_zhuanjia_detail_techang2);
		tv_zhuanjia_jianjie = (TextView) this
				.findViewById(R.id.tv_zhuanjia_jianjie);
		// Background and photo each start their own download on a cache miss, and their callbacks
		// can finish in either order.
		setBitmapToLinearLayout(ll_zhuanjia_bj,expert.fdBGUrl);
		setBitmapToImageView(iv_zhuanjia_detail_icon, expert.fdPicUrl);
		iv_zhuanjia_detail_name.setText(expert.fdName);
		iv_zhuanjia_detail_zhiwei.setText(expert.fdPost);
		tv_zhuanjia_jianjie.setText(expert.fdDesc);
		// One or two comma-separated entries are shown as in the list rows; with three or more
		// neither view's visibility is changed here, so both keep what the layout sets, while
		// blank labels hide both.
		if (StringUtils.isNotBlank(expert.fdLabels)) {
			String[] images = expert.fdLabels.split(",");
			int count = images == null ? 0 : images.length;
			if (count != 0) {
				if (count == 1) {
					iv_zhuanjia_detail_techang1.setVisibility(View.VISIBLE);
					iv_zhuanjia_detail_techang1.setText(images[0]);
					iv_zhuanjia_detail_techang2.setVisibility(View.GONE);
				} else if (count == 2) {
					iv_zhuanjia_detail_techang1.setVisibility(View.VISIBLE);
					iv_zhuanjia_detail_techang2.setVisibility(View.VISIBLE);
					iv_zhuanjia_detail_techang1.setText(images[0]);
					iv_zhuanjia_detail_techang2.setText(images[1]);
				} 
			}
		} else {
			iv_zhuanjia_detail_techang1.setVisibility(View.GONE);
			iv_zhuanjia_detail_techang2.setVisibility(View.GONE);
		}
	}

	@Override
	public void fillData() {
	}

	@Override
	public void loadData(Intent intent) {

	}

	@Override
	public void refreshUI() {
	}

	@Override
	public void refreshUI(Object data) {

	}

	/**
	 * Shared by the photo and background loaders and keyed by the string each callback reports; it
	 * lives only as long as this activity instance.
	 */
	private Map<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();

	private void setBitmapToImageView(final ImageView view, String imgePath) {
		SoftReference<Bitmap> sf = cacheImages.get(imgePath);
		// A cleared soft reference yields null here and is treated the same as a missing entry.
		Bitmap bitmap = (sf == null) ? null : sf
				.get();
		if (bitmap == null) {
			// The placeholder is rounded with toRoundCorner at radius 360, while downloaded and
			// cached photos go through toRoundBitmap.
			view.setImageBitmap(Utils.toRoundCorner(BitmapFactory.decodeResource(ExpertsDetail.this
					.getResources(), R.drawable.icon_default_prin),360));
			AsyncGetSimpleCacheImageTask asynGetImg = new AsyncGetSimpleCacheImageTask(
					imgePath, new IImageCallBack() {
						@Override
						public void imageLoaded(String key, Bitmap bitmap) {
							// No tag check is made, since each view is given one URL in ensureUI
							// and nothing later competes for it.
							if (view != null) {
								view.setImageBitmap(Utils.toRoundBitmap(bitmap));
							}
							SoftReference<Bitmap> sf = new SoftReference<Bitmap>(bitmap);
							cacheImages.put(key, sf);
						}
					});
			asynGetImg.execute(imgePath);
		} else {
			view.setImageBitmap(Utils.toRoundBitmap(bitmap));
		}
	}
	
	private void setBitmapToLinearLayout(final LinearLayout view, String imgePath) {
		SoftReference<Bitmap> sf = cacheImages.get(imgePath);
		Bitmap bitmap = (sf == null) ? null : sf
				.get();
		if (bitmap == null) {
			// The placeholder background stays in place until the download calls back.
			view.setBackgroundResource(R.drawable.find_zhuanjia_top);
			AsyncGetSimpleCacheImageTask asynGetImg = new AsyncGetSimpleCacheImageTask(
					imgePath, new IImageCallBack() {
						@Override
						public void imageLoaded(String key, Bitmap bitmap) {
							if (view != null) {
								// The downloaded bitmap is wrapped unscaled as the layout
								// background, the same way the cache-hit branch below does it.
								Drawable drawable = new BitmapDrawable(bitmap);
								view.setBackgroundDrawable(drawable);
							}
							SoftReference<Bitmap> sf = new SoftReference<Bitmap>(bitmap);
							cacheImages.put(key, sf);
						}
					});
			asynGetImg.execute(imgePath);
		}else{
			Drawable drawable = new BitmapDrawable(bitmap);
			view.setBackgroundDrawable(drawable);
		}
	}
}
