/*
 * Shows the baby home feed as a pull-to-refresh list of summary rows read from the local database,
 * with pinned rows first and then the newest. onResume and pull-to-refresh send a network request,
 * and when it returns a non-empty list, queryData reloads the rows from the database. Tapping a
 * row opens a screen chosen by its fdType string. refreshReadStuts marks each row read or unread
 * by looking for a matching stored record, then broadcasts whether any row is still unread.
 * beanList is shared by the adapter, the click handler and the read-status pass.
 */
package com.talrotec.tikids.bbt.myBaby.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.model.AbstractModel;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.PullToRefreshListView;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.myBaby.adapter.MyBabyHomeAdapter;
import com.talrotec.tikids.bbt.myBaby.bean.MyBabyHomeBean;
import com.talrotec.tikids.bbt.myBaby.goOutAndComeInNote.activity.GoOutAndComeInNoteActivity;
import com.talrotec.tikids.bbt.myBaby.goOutAndComeInNote.bean.GoOutAndComeInBean;
import com.talrotec.tikids.bbt.myBaby.menu.activity.MenuHomeActivity;
import com.talrotec.tikids.bbt.myBaby.menu.bean.SubMenuBean;
import com.talrotec.tikids.bbt.myBaby.protocal.MyBabyHomeProtocal;
import com.talrotec.tikids.bbt.myBaby.schoolInform.activity.SchoolInformActivity;
import com.talrotec.tikids.bbt.myBaby.schoolInform.bean.SchoolInformBean;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.activity.MomentCardActivity;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.bean.SplendidMomentsBean;
import com.talrotec.tikids.bbt.myBaby.syllabus.activity.WeeklyActivitiesHomeActivity;
import com.talrotec.tikids.bbt.myBaby.syllabus.bean.WeeklyActivitiesSubBean;
import com.talrotec.tikids.bbt.myBaby.todayGeneralSituation.activity.TodayGeneralSituationActivity;
import com.talrotec.tikids.bbt.myspace.act.ToBanZhuRen;
import com.talrotec.tikids.bbt.myspace.act.ToYuanZhang;
import com.talrotec.tikids.bbt.myspace.bean.PersonalDetailModel;
import com.talrotec.tikids.bbt.promote.PromoteActivity;
import com.talrotec.tikids.bbt.promote.bean.PromoteBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.ScreenManager;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的宝贝首页
 */
public class MyBabyHomeActivity extends AppAbstractActivity {

	/**
	 * fdType codes of a home row; the click handler and refreshReadStuts compare each row's fdType
	 * with these to pick the screen to open and the read rule.
	 */
	public static final String TYPE_IN_OUT = "4";// 出入管理
	public static final String TYPE_TO_LEADER = "7";//找园长
	public static final String TYPE_TO_TEACHER = "8";//找班主任
	public static final String TYPE_NOTICE = "1";//学校通知
	public static final String TYPE_EXPERTS = "9";// 专家微讲
	public static final String TYPE_MOMENT = "6";// 精彩一刻
	public static final String TYPE_WEEKLY_ACTIVITIES = "2";//开学以来
	public static final String TYPE_WEEKLY_MENU = "3";//菜单
	public static final String TYPE_POPULARIZE_MSG = "10";// 推广信息
	public static final String TYPE_HOME_SCHOOL_CONTACT = "5";//今日概况
	
	public static final String LABLE_NOTICE = "1";// 学校通知
	public static final String LABLE_MSG = "2";//信息
	public static final String LABLE_LEAVE = "3";//请假
	public static final String LABLE_INTO = "1";// 进幼儿园
	public static final String LABLE_NO_INTO = "0";// 到点未到园
	public static final String LABLE_OUT = "2";// 出幼儿园
	public static final String LABLE_ACTIVITY = "3";// 开展活动
	public static final String LABLE_SHARE = "4";// 成长分享
	public static final String LABLE_HOMEWORK = "5";// 作业点评
	public static final String LABLE_COURSE = "6";// 营养推荐
	
	private PullToRefreshListView listView;

	private TextView baby_name_text;
	private TextView class_msg_text;
	private TextView title_name;
	private ImageView img_head;

	private MyBabyHomeAdapter myBabyHomeAdapter;

	/**
	 * The adapter is given this same list object, so it is cleared and refilled in place and then
	 * followed by notifyDataSetChanged, never reassigned.
	 */
	private List<MyBabyHomeBean> beanList = new ArrayList<MyBabyHomeBean>();

	/**
	 * Builds the screen: header texts from cached user fields, the list inflated into its
	 * container, the refresh and click listeners, then the adapter over beanList.
	 */
	@Override
	public void ensureUI(Bundle arg0) {
		setContentView(R.layout.mybaby_home);
		setTitleBackgroundColor(getResources().getColor(R.color.color_4));

		baby_name_text = (TextView) findViewById(R.id.baby_name_text);
		baby_name_text.setText(CacheManagerApp.USER_NAME);
		class_msg_text = (TextView) findViewById(R.id.class_msg_text);
		class_msg_text.setText(CacheManagerApp.USER_SCHOOL_NAME);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.home_title));
		img_head = (ImageView) findViewById(R.id.img_head);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mybaby_home_list_linearlayout);
		// Inflated with a null parent, so layout attributes on the XML root are ignored and
		// addView gives the list the container's default layout params.
		listView = (PullToRefreshListView) LayoutInflater.from(this).inflate(R.layout.mybaby_home_listview, null);
		linearLayout.addView(listView);

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With no network no request is sent, so the spinner must be stopped here;
				// otherwise nothing would call onRefreshComplete.
				if (!Utils.isHasNetworkInfo(MyBabyHomeActivity.this)) {
					Toast.makeText(MyBabyHomeActivity.this, getString(R.string.refresh_no_net_alert), Toast.LENGTH_SHORT).show();
					listView.onRefreshComplete();
					return;
				}
				getDataByProtocal(null);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of beanList: the item at list position 3 is
				// beanList.get(2).
				MyBabyHomeBean myBabyHomeBean = beanList.get(position-1);
				// equals is called on the row's fdType, so a row whose fdType is null throws here.
				if (myBabyHomeBean.fdType.equals(TYPE_NOTICE)) {
					Intent intent = new Intent(MyBabyHomeActivity.this ,SchoolInformActivity.class);
					startActivity(intent);
				}else if (myBabyHomeBean.fdType.equals(TYPE_WEEKLY_ACTIVITIES)) {
					Intent intent = new Intent(MyBabyHomeActivity.this ,WeeklyActivitiesHomeActivity.class);
					startActivity(intent);
				}else if (myBabyHomeBean.fdType.equals(TYPE_MOMENT)) {
					Intent intent = new Intent(MyBabyHomeActivity.this , MomentCardActivity.class);
					startActivity(intent);
				}else if (myBabyHomeBean.fdType.equals(TYPE_HOME_SCHOOL_CONTACT)) {
					Intent intent = new Intent(MyBabyHomeActivity.this , TodayGeneralSituationActivity.class);
					startActivity(intent);
					//保存阅读状态
					myBabyHomeBean.readStatus = "1";
					myBabyHomeBean.saveToDB(getUserDb());
					//刷新未读
					myBabyHomeAdapter.notifyDataSetChanged();
				}else if (myBabyHomeBean.fdType.equals(TYPE_TO_LEADER)) {
					Intent intent = new Intent(MyBabyHomeActivity.this , ToYuanZhang.class);
					startActivity(intent);
				}else if (myBabyHomeBean.fdType.equals(TYPE_IN_OUT)) {
					Intent intent = new Intent(MyBabyHomeActivity.this ,GoOutAndComeInNoteActivity.class);
					startActivity(intent);
				}else if (myBabyHomeBean.fdType.equals(TYPE_TO_TEACHER)) {
					Intent intent = new Intent(MyBabyHomeActivity.this , ToBanZhuRen.class);
					startActivity(intent);
				}else if (myBabyHomeBean.fdType.equals(TYPE_WEEKLY_MENU)) {
					Intent intent = new Intent(MyBabyHomeActivity.this , MenuHomeActivity.class);
					startActivity(intent);
					SubMenuBean  subMenuBean = new SubMenuBean();
					//保存阅读状态
					myBabyHomeBean.readStatus = "1";
					myBabyHomeBean.saveToDB(getUserDb());
					//刷新未读
					myBabyHomeAdapter.notifyDataSetChanged();
				}
				// This is a separate if, outside the else-if chain, but fdType can equal only one
				// of these codes, so at most one screen opens per tap.
				if (myBabyHomeBean.fdType.equals(TYPE_POPULARIZE_MSG)) {
					Intent intent = new Intent(MyBabyHomeActivity.this , PromoteActivity.class);
					startActivity(intent);
				}
			}
		});

		myBabyHomeAdapter = new MyBabyHomeAdapter(beanList, this);
		listView.setAdapter(myBabyHomeAdapter);

		ScreenManager.getScreenManager().pushActivity(this);
	}

	@Override
	public void fillData() {
	}

	@Override
	public void loadData(Intent arg0) {
		queryData();
	}

	/**
	 * Replaces the rows with every MyBabyHomeBean stored in the database, ordered by isTop
	 * descending and then by sortDate descending. The cast through List<?> is unchecked and relies
	 * on queryAll having returned MyBabyHomeBean objects.
	 */
	private void queryData() {
		beanList.clear();
		List<AbstractModel> homeBeanList = new MyBabyHomeBean().queryAll(CacheManager.getInstance().getReadableDatabase(), null, null, " isTop desc , sortDate desc");
		beanList.addAll((List<MyBabyHomeBean>) (List<?>) homeBeanList);
		// Read flags are recomputed before the redraw, so rows appear with current unread marks.
		refreshReadStuts();
		refreshUI();
	}

	@Override
	public void refreshUI() {
		myBabyHomeAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs each time the screen comes back. It starts a server fetch, and without waiting for it,
	 * recomputes read flags and redraws, so a row opened on a detail screen updates at once. It
	 * also reloads the head image with rounded corners when the cached file decodes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getDataByProtocal(null);
		refreshReadStuts();
		refreshUI();
		String imgPath = CacheManagerApp.FILE_PATH + CacheManagerApp.HEAD_IMAGE_NAME;
		Bitmap bitmap = Utils.getImageFromSD(imgPath);
		if (bitmap != null) {
			Bitmap b = Utils.getRoundedCornerBitmap(bitmap, 90.0F);
			img_head.setImageBitmap(b);
		}
	}

	@Override
	public void refreshUI(Object arg0) {
	}

	/**
	 * Sends MyBabyHomeProtocal as a NetTask; the response list itself is not shown on screen,
	 * because rows always come from the database via queryData.
	 */
	private void getDataByProtocal(String addTime) {
		MyBabyHomeProtocal myBabyHomeProtocal = new MyBabyHomeProtocal();
		NetTask task = new NetTask(myBabyHomeProtocal, null) {

			@Override
			protected void onResopnseFinished(int respCode, Object packObj) {
				super.onResopnseFinished(respCode, packObj);
				listView.onRefreshComplete();
				refreshReadStuts();
			}

			@Override
			protected void onResponse(NetTask arg0, Object data) {
				// The data is cast to ArrayList. A null or empty list leaves the current rows; any
				// other type throws ClassCastException.
				ArrayList<?> list = (ArrayList<?>) data;
				if (list != null) {
					if (list.size() > 0) {
						queryData();
					}
				}
			}
		};
		sendTask(task, false);
	}

	/**
	 * 刷新阅读状态并广播是否有未读
	 */
	private void refreshReadStuts() {
		// Each row starts as unread "0" and one rule per type may switch it to "1". A blank fdUuId
		// counts as read. For leader and teacher rows, fdLabel "1" counts as read, or else a
		// stored PersonalDetailModel with that uuid does.
		boolean isHaveUnread = false;
		@SuppressWarnings("rawtypes")
		AbstractModel bean = null;
		int size = beanList.size();
		for (int i = 0; i < size; i++) {
			// Reset on every row, so a model chosen for an earlier row is never queried with this
			// row's uuid.
			bean = null;
			MyBabyHomeBean myBabyHomeBean = beanList.get(i);
			myBabyHomeBean.readStatus = "0";
			if (!StringUtils.isNotBlank(myBabyHomeBean.fdUuId)) {
				myBabyHomeBean.readStatus = "1";
			}else {
				if (myBabyHomeBean.fdType.equals(TYPE_TO_TEACHER) || myBabyHomeBean.fdType.equals(TYPE_TO_LEADER)) {
					if (StringUtils.isNotBlank(myBabyHomeBean.fdLabel) && myBabyHomeBean.fdLabel.equals("1")) {
						myBabyHomeBean.readStatus = "1";
					}else {
						bean = new PersonalDetailModel();
						if (bean != null && myBabyHomeBean.fdUuId != null) {
							bean.query(getUserDb(), myBabyHomeBean.fdUuId);
							// A non-blank _id after query is taken to mean a record with this uuid
							// is stored, which counts as read.
							if (StringUtils.isNotBlank(bean._id)) {
								myBabyHomeBean.readStatus = "1";
							}
						}
					}
				}else {
					if (myBabyHomeBean.fdType.equals(TYPE_NOTICE)) {
						bean = new SchoolInformBean();
					}else if (myBabyHomeBean.fdType.equals(TYPE_WEEKLY_ACTIVITIES)) {
						WeeklyActivitiesSubBean  subBean = new WeeklyActivitiesSubBean();
						if (subBean != null && myBabyHomeBean.fdUuId != null) {
							subBean.query(getUserDb(), myBabyHomeBean.fdUuId);
							if (StringUtils.isNotBlank(subBean._id)) {
								// Weekly activity and in-out rows also need the stored record's
								// fdUpdateDate to equal the row's sortDate. A row whose sortDate
								// differs stays unread even when a record exists; a null sortDate
								// throws.
								if (myBabyHomeBean.sortDate.equals(subBean.fdUpdateDate)) {
									myBabyHomeBean.readStatus = "1";
								}
							}
						}
					}else if (myBabyHomeBean.fdType.equals(TYPE_MOMENT)) {
						bean = new SplendidMomentsBean();
					}else if (myBabyHomeBean.fdType.equals(TYPE_HOME_SCHOOL_CONTACT)) {
						// Reads this home row back by _id to get the readStatus saved by the click
						// handler. A missing value counts as read here, while for the menu type
						// below it counts as unread.
						MyBabyHomeBean  untill = new MyBabyHomeBean();
						untill.query(getUserDb(), myBabyHomeBean._id);
						if (untill != null && untill.readStatus != null) {
							myBabyHomeBean.readStatus = untill.readStatus;
						}else {
							myBabyHomeBean.readStatus = "1";
						}
					}else if (myBabyHomeBean.fdType.equals(TYPE_IN_OUT)) {
						GoOutAndComeInBean  subBean = new GoOutAndComeInBean();
						if (subBean != null && myBabyHomeBean.fdUuId != null) {
							subBean.query(getUserDb(), myBabyHomeBean.fdUuId);
							if (StringUtils.isNotBlank(subBean._id)) {
								if (myBabyHomeBean.sortDate.equals(subBean.fdUpdateDate)) {
									myBabyHomeBean.readStatus = "1";
								}
							}
						}
					}else if (myBabyHomeBean.fdType.equals(TYPE_WEEKLY_MENU)) {
						MyBabyHomeBean  untill = new MyBabyHomeBean();
						untill.query(getUserDb(), myBabyHomeBean._id);
						if (untill != null && untill.readStatus != null) {
							myBabyHomeBean.readStatus = untill.readStatus;
						}else {
							myBabyHomeBean.readStatus = "0";
						}
					}else if (myBabyHomeBean.fdType.equals(TYPE_POPULARIZE_MSG)) {
						bean = new PromoteBean();
					}
					
					// Shared lookup for the notice, moment and promote types. For the other types
					// bean stays null, so this is skipped.
					if (bean != null && myBabyHomeBean.fdUuId != null) {
						bean.query(getUserDb(), myBabyHomeBean.fdUuId);
						if (StringUtils.isNotBlank(bean._id)) {
							myBabyHomeBean.readStatus = "1";
						}
					}
				}
			}

			// readStatus is never null here, because it is set to "0" at the start and only
			// replaced by non-null strings.
			if (myBabyHomeBean.readStatus.equals("0")) {
				isHaveUnread = true;
			}
		}

		// Sent after every pass, changed or not: one unread row among ten gives visible=true, and
		// none gives false.
		Intent itent = new Intent("visible_alert");
		itent.putExtra("visible", isHaveUnread);// T or F
		itent.putExtra("module", "mes_home");
		sendBroadcast(itent);
		CacheManager.getInstance().getApplicationHelper().pushIntToPrefs("KEY_NEED_REFRESH_INDEX_READ_STATUS", 0);
	}

	/**
	 * Returns the writable database, which is used both for the read-status lookups and for
	 * saveToDB, while queryData reads through getReadableDatabase.
	 */
	public SQLiteDatabase getUserDb() {
		return CacheManager.getInstance().getWritableDatabase();
	}
}
