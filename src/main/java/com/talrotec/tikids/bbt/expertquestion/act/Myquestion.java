/*
 * Builds two Page objects, each owning a list view, its adapter, its row list and the model used
 * to read cached rows. The ViewPager shows their views and stays in step with the radio tabs in
 * both directions. loadData fills both pages from the local database and then sends both server
 * requests; each reply calls load again, so cached rows appear first and the database is re-read
 * when the server answers. A registered receiver calls onMakeAskSucessListener, which refreshes
 * only the questions page, and onDestroy unregisters it.
 */
package com.talrotec.tikids.bbt.expertquestion.act;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.activity.AbstractActivity;
import com.framework.model.AbstractModel;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.PullToRefreshListView;
import com.talrotec.tikids.bbt.expertquestion.bean.EaMyAnswerModel;
import com.talrotec.tikids.bbt.expertquestion.bean.EaMyQuestionModel;
import com.talrotec.tikids.bbt.expertquestion.protocal.EaMyAnswerProtocal;
import com.talrotec.tikids.bbt.expertquestion.protocal.EaMyQuestionProtocal;
import com.talrotec.tikids.bbt.params.ParamsBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.MakeAskSuccessBroadCast;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的问答 -- tab2 of Expertmain, two pages: the questions the user asked (mineFlag 1) and the
 * expert answers to the user (mineFlag 2). Each page shows its cached rows, then the server's
 * newest ones, again on a pull and, for the questions, after a new question is sent. Unread
 * answers light the red dot of Expertmain; opening a row marks it read.
 */
public class Myquestion extends AbstractActivity implements MakeAskSuccessBroadCast.OnAskSucessLiastener {
	private Page questions;
	private Page answers;
	private MakeAskSuccessBroadCast askSuccess = new MakeAskSuccessBroadCast();

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.myque);
		questions = new Page(R.layout.expert_answer_myquestion, R.id.expert_answer_myquestion_listView,
				new EaMyQuestionModel(), 1, MyQuestionDetail.class);
		answers = new Page(R.layout.expert_answer_myanswer, R.id.expert_answer_myanswer_listView,
				new EaMyAnswerModel(), 2, MyAnswerDetail.class);
		final ViewPager viewPager = (ViewPager) findViewById(R.id.expert_answer_me_viewpaper);
		final RadioGroup tabs = (RadioGroup) findViewById(R.id.expert_answer_me_top_tab_group);
		// Each page has a single prebuilt view, so position 0 is always questions and position 1
		// answers, matching the tab ids used below.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = position == 0 ? questions.view : answers.view;
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The page listener and the tab listener call each other once. Checking the tab
				// that is already checked, or selecting the page already shown, raises no further
				// event, so the loop stops.
				tabs.check(position == 0 ? R.id.me_radio_myquestion : R.id.me_radio_myanswer);
			}
		});
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				viewPager.setCurrentItem(checkedId == R.id.me_radio_myquestion ? 0 : 1);
			}
		});
		askSuccess.setListerner(this);
		IntentFilter filter = new IntentFilter("com.talrotec.tikids.on.makeasksuccess.action");
		// From API 33 the flag form is used, so the receiver takes broadcasts only from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(askSuccess, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(askSuccess, filter);
		}
	}

	@Override
	public void loadData(Intent intent) {
		// load shows the cache without waiting for the network; refresh then reloads each page
		// when its reply arrives.
		questions.load();
		answers.load();
		questions.refresh();
		answers.refresh();
	}

	@Override
	public void onMakeAskSucessListener(String type) {
		questions.refresh();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(askSuccess);
		super.onDestroy();
	}

	@Override
	public void fillData() {

	}

	@Override
	public void refreshUI() {
		// Redraws both lists from the rows already held, without reading the database.
		questions.adapter.notifyDataSetChanged();
		answers.adapter.notifyDataSetChanged();
	}

	@Override
	public void refreshUI(Object data) {

	}

	/**
	 * Tells Expertmain whether any answer is still unread.
	 */
	private void sendRedPoint() {
		String message = "hide";
		// A single row with isRead 0 is enough to send "show"; an empty list sends "hide". For
		// answers with isRead 1, 0, 1 the message is "show".
		for (Object row : answers.list) {
			if (((EaMyAnswerModel) row).isRead == 0) {
				message = "show";
			}
		}
		Intent intent = new Intent("com.talrotec.tikids.redpoint.action");
		intent.putExtra("message", message);
		sendBroadcast(intent);
	}

	class ViewHolder {
		TextView leibie;
		TextView content;
		TextView time;
		TextView answerNum;
	}

	/**
	 * One page: a pull-to-refresh list of EaMyQuestionModel or EaMyAnswerModel rows. The list has
	 * a header row, so click positions are one ahead of the rows.
	 */
	class Page {
		View view;
		PullToRefreshListView listView;
		/**
		 * Raw list holding EaMyQuestionModel or EaMyAnswerModel rows, depending on the page.
		 * getView and onItemClick tell the two apart with instanceof.
		 */
		List list = new ArrayList();
		BaseAdapter adapter;
		AbstractModel model;
		int mineFlag;

		Page(int layout, int listId, AbstractModel model, int mineFlag, final Class detail) {
			this.model = model;
			this.mineFlag = mineFlag;
			view = LayoutInflater.from(Myquestion.this).inflate(layout, null);
			listView = (PullToRefreshListView) view.findViewById(listId);
			adapter = new BaseAdapter() {
				@Override
				public int getCount() {
					return list.size();
				}

				@Override
				public Object getItem(int position) {
					return list.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ViewHolder holder;
					if (convertView == null) {
						convertView = LayoutInflater.from(Myquestion.this).inflate(R.layout.myquelist, null);
						holder = new ViewHolder();
						holder.leibie = (TextView) convertView.findViewById(R.id.leibiemy);
						holder.content = (TextView) convertView.findViewById(R.id.contentmy);
						holder.time = (TextView) convertView.findViewById(R.id.timemy);
						holder.answerNum = (TextView) convertView.findViewById(R.id.tv_anwser_my_num);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					Object row = list.get(position);
					String fdType, fdTitle, fdCreateTime, fdAnswerCount;
					if (row instanceof EaMyQuestionModel) {
						EaMyQuestionModel data = (EaMyQuestionModel) row;
						fdType = data.fdType;
						fdTitle = data.fdTitle;
						fdCreateTime = data.fdCreateTime;
						fdAnswerCount = data.fdAnswerCount;
					} else {
						EaMyAnswerModel data = (EaMyAnswerModel) row;
						fdType = data.fdType;
						fdTitle = data.fdTitle;
						fdCreateTime = data.fdCreateTime;
						fdAnswerCount = data.fdAnswerCount;
					}
					// ParamsBean is queried with the row's fdType, and its fdUuId and fdName go to
					// getParamValue to produce the category label.
					ParamsBean pa = new ParamsBean();
					pa.query(CacheManager.getInstance().getGlobalReadableDatabase(), fdType);
					holder.leibie.setText(CacheManagerApp.getParamValue(pa.fdUuId, pa.fdName));
					holder.content.setText(fdTitle);
					// "yyyy-MM-dd HH:mm" shows as its date.
					holder.time.setText(fdCreateTime != null && fdCreateTime.length() > 10 ? fdCreateTime.substring(0, 10) : fdCreateTime);
					holder.answerNum.setText(fdAnswerCount + "人回答");
					return convertView;
				}
			};
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Position 0 is the header, and positions past the rows are ignored. With 5
					// rows, positions 1..5 map to rows 0..4.
					if (position < 1 || position > list.size()) {
						return;
					}
					Object row = list.get(position - 1);
					// The read flag is set and saved before sendRedPoint, so the dot already
					// reflects this row. Only answer rows affect the dot.
					if (row instanceof EaMyQuestionModel) {
						((EaMyQuestionModel) row).isRead = 1;
					} else {
						((EaMyAnswerModel) row).isRead = 1;
					}
					((AbstractModel) row).saveToDB(CacheManager.getInstance().getWritableDatabase());
					sendRedPoint();
					Intent intent = new Intent(Myquestion.this, detail);
					intent.putExtra("data", (AbstractModel) row);
					startActivity(intent);
				}
			});
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Without a network no request is sent, so the spinner is closed here because
					// no reply would close it.
					if (Utils.isHasNetworkInfo(Myquestion.this)) {
						refresh();
					} else {
						Toast.makeText(Myquestion.this, getString(R.string.refresh_no_net_alert), Toast.LENGTH_SHORT).show();
						listView.onRefreshComplete();
					}
				}
			});
		}

		/**
		 * Shows the cached rows, newest first.
		 */
		void load() {
			// Clearing before addAll replaces the rows, so repeated loads do not duplicate them.
			// "yyyy-MM-dd HH:mm" strings sort by time when sorted as text.
			list.clear();
			list.addAll(model.queryAll(CacheManager.getInstance().getReadableDatabase(), null, null, "fdCreateTime desc"));
			adapter.notifyDataSetChanged();
			// Only the answers page feeds the red dot, so only its load reports the unread state.
			if (this == answers) {
				sendRedPoint();
			}
		}

		/**
		 * Asks the server for the newest rows; the protocol stores them, then the page reloads.
		 */
		void refresh() {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", 2);
			// mineFlag (1 or 2) chooses both the list the server returns and, below, the protocol
			// class that parses the reply.
			map.put("mineFlag", mineFlag);
			map.put("fdUserId", ((MyInfoBean) CacheManager.getInstance().getUserBean()).uuid);
			map.put("fdUpdateTime", "");
			NetTask task = new NetTask(mineFlag == 1 ? new EaMyQuestionProtocal() : new EaMyAnswerProtocal(), map) {
				@Override
				protected void onResponse(NetTask task, Object data) {
					// Reloads from the database instead of using data, so the list shows what the
					// protocol has stored.
					load();
				}

				@Override
				protected void onResopnseFinished(int respCode, Object obj) {
					// Closes the pull spinner when the request ends, including requests started by
					// loadData rather than by a pull.
					listView.onRefreshComplete();
				}
			};
			sendTask(task, false);
		}
	}
}
