/*
 * Shows one expert question with its answer, fetched by the id passed in the starting intent.
 * ensureUI stores that id and binds the views, and loadData uses it to request the record from the
 * "tbquestion" table. On success, showData fills in the question text and looks up the category
 * name in the local database. It then starts a second request for the asker's nickname and avatar,
 * and loads the expert picture through an in-memory bitmap map keyed by the record's _id. fillData
 * and both refreshUI overloads are empty.
 */
package com.talrotec.tikids.bbt.search.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.network.NetTask;
import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.CacheManager;
import com.framework.utils.IImageCallBack;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.expertquestion.bean.MyQuestionModel;
import com.talrotec.tikids.bbt.login.bean.UserInfomation;
import com.talrotec.tikids.bbt.myspace.protocal.AttentionTongYiPro;
import com.talrotec.tikids.bbt.params.ParamsBean;
import com.talrotec.tikids.bbt.search.protocal.SearchResultDetailProtocal;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchQuestionDetailActivity extends AppAbstractActivity {
	private TextView contenttitle;
	private TextView titlename;
	private TextView time;
	private TextView leibie;
	private TextView contentdetail;
	private TextView hufutime;
	private TextView babyname;
	private TextView answer;
	private ImageView babypic;
	private ImageView zhuangjiapic;
	private Button tiwen;

	/**
	 * Taken from the intent extra "id". It stays null when there is no intent or no such extra,
	 * and then loadData sends no request.
	 */
	private String id;
	
	/**
	 * Expert pictures already loaded, keyed by the question's _id. The map lives as long as this
	 * activity, so a later showData for the same record reuses the bitmap instead of loading it
	 * again.
	 */
	private Map<String,Bitmap> cacheImages = new HashMap<String,Bitmap>();

	public SearchQuestionDetailActivity() {
		super();
	}
	
	@Override
	public void fillData() {
		
	}

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			id = intent.getStringExtra("id");
		}
		// The layout must be set before any findViewById call below, or those lookups would return
		// null.
		setContentView(R.layout.questiondetail);

		leibie = (TextView) findViewById(R.id.intentleibie);
		contenttitle = (TextView) findViewById(R.id.contentintent);

		Button sosBtn = (Button) findViewById(R.id.title_btn_left);
		sosBtn.setBackgroundResource(R.drawable.btn_letf);
		sosBtn.setVisibility(View.GONE);

		tiwen = (Button) findViewById(R.id.title_btn_right);
		tiwen.setVisibility(View.GONE);
	
		titlename = (TextView) findViewById(R.id.title_name);
		titlename
				.setText(getResources().getString(R.string.zhuanjia_xiangqing));

		time = (TextView) findViewById(R.id.timeintent);
		contentdetail = (TextView) findViewById(R.id.contentdetail);
		answer = (TextView) findViewById(R.id.contentzhuanjia);
		hufutime = (TextView) findViewById(R.id.hufutime);
		babypic = (ImageView) findViewById(R.id.mybabyph);
		babyname = (TextView) findViewById(R.id.babyname);
		zhuangjiapic = (ImageView) findViewById(R.id.zhuanjiapic);

	}

	@Override
	public void loadData(Intent intent) {
		// A missing or empty id skips the request entirely, so the screen keeps its layout
		// defaults.
		if (id != null && !id.equals("")) {
			getDetailByProtocal(id);
		}
	}

	private void getDetailByProtocal(String id) {
		SearchResultDetailProtocal searchResultDetailProtocal = new SearchResultDetailProtocal();
		HashMap map = new HashMap();
		map.put("tables", "tbquestion");
		map.put("id", id);

		NetTask netTask = new NetTask(searchResultDetailProtocal, map) {
			@Override
			protected void onResponse(NetTask task, Object data) {
				// Only a HashMap response is handled. rtnCode "1" carries the question under
				// "model", "0" shows a failure toast, and any other code is ignored without
				// feedback.
				if (data instanceof HashMap) {
					HashMap map = (HashMap) data;
					String rtnCode = (String) map.get("rtnCode");
					if (rtnCode.equals("1")) {
						MyQuestionModel myQuestionModel = (MyQuestionModel) map
								.get("model");
						showData(myQuestionModel);
					} else if (rtnCode.equals("0")) {
						Toast.makeText(
								SearchQuestionDetailActivity.this,
								SearchQuestionDetailActivity.this
										.getString(R.string.data_back_fail),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		sendTask(netTask, true);
	}

	private void showData(MyQuestionModel myQuestionModel) {
		ParamsBean pa = new ParamsBean();
		// Fills pa.fdName from the global readable database using the question's fdType, giving
		// the category label shown next.
		pa.query(CacheManager.getInstance().getGlobalReadableDatabase(),myQuestionModel.fdType);
				
		leibie.setText(pa.fdName);
		contenttitle.setText(myQuestionModel.fdTitle);
		time.setText(myQuestionModel.fdCreateTime);
		contentdetail.setText(myQuestionModel.fdQContent);
		// The user-info request body is a one-element list holding a map with an empty
		// headImageDate and the asker's fdUserId as uuid.
		List list = new ArrayList();
		HashMap map = new HashMap();
		map.put("headImageDate", "");
		map.put("uuid", myQuestionModel.fdUserId);
		list.add(map);
		AttentionTongYiPro typro = new AttentionTongYiPro();
		NetTask task1 = new NetTask(typro, list) {
			@Override
			protected void onResponse(NetTask task, Object data) {
				// Only the first returned user is used. A non-blank headImages is decoded as a
				// local file path, and a blank one falls back to the default avatar drawable.
				List listdata = (List) data;
				babyname.setText(((UserInfomation) listdata.get(0)).nickNames);

				if (StringUtils
						.isNotBlank(((UserInfomation) listdata.get(0)).headImages)) {
					String headImages = ((UserInfomation) listdata.get(0)).headImages;
					Bitmap usrimg = BitmapFactory.decodeFile(headImages);
					babypic.setImageBitmap(usrimg);
				} else {
					babypic.setImageResource(R.drawable.quesheng);
				}
			}

		};
		this.sendTask(task1, false);

		// The answer views appear only when the answer text is not blank. INVISIBLE rather than
		// GONE keeps their layout space when there is no answer.
		if (StringUtils.isNotBlank(myQuestionModel.fdAContent)) {
			answer.setVisibility(View.VISIBLE);
			hufutime.setVisibility(View.VISIBLE);
			zhuangjiapic.setVisibility(View.VISIBLE);
			answer.setText(myQuestionModel.fdAContent);
			hufutime.setText(myQuestionModel.fdAnswerTime);
			zhuangjiapic.setTag(myQuestionModel._id);
			Bitmap btm = cacheImages.get(myQuestionModel._id);
			// On a cache miss the placeholder is shown first. The async task then loads
			// fdExpertPic, and its callback shows the bitmap and stores it under the same key.
			if (btm == null) {
				zhuangjiapic.setImageBitmap(
						BitmapFactory.decodeResource(getResources(), R.drawable.zhuanjiaquesheng65x56));
				AsyncGetSimpleCacheImageTask atImg = new AsyncGetSimpleCacheImageTask(myQuestionModel._id, new IImageCallBack() {
					@Override
					public void imageLoaded(String key, Bitmap bitmap) {
						zhuangjiapic.setImageBitmap(bitmap);
						cacheImages.put(key, bitmap);
					}

				});
				atImg.setImagePathToGlobal();
				atImg.execute(myQuestionModel.fdExpertPic);
			}else {
				zhuangjiapic.setImageBitmap(btm);
			}
		} else {
			answer.setVisibility(View.INVISIBLE);
			hufutime.setVisibility(View.INVISIBLE);
			zhuangjiapic.setVisibility(View.INVISIBLE);

		}
	}

	@Override
	public void refreshUI() {
		
	}

	@Override
	public void refreshUI(Object data) {
		
	}

}
