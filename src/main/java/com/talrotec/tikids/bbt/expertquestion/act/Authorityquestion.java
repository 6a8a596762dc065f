/*
 * Shows the authority question-and-answer list in a pull-to-refresh list whose last row is a
 * load-more footer. The field list is the one data set behind the adapter. loadData fills it from
 * the local AuthorityModel table, then refreshAddload replaces it with the newest network page. A
 * footer click fetches older entries through the parent activity and rebuilds list from the local
 * table. Each row resolves its category label through ParamsBean and CacheManagerApp, and tapping
 * a row opens QuestionDetail with that model. onResume also calls refreshAddload, so the first
 * page is requested again on every return.
 */
package com.talrotec.tikids.bbt.expertquestion.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.activity.AbstractActivity;
import com.framework.activity.IBaseActivity;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.PullToRefreshListView;
import com.talrotec.tikids.bbt.expertquestion.bean.AuthorityModel;
import com.talrotec.tikids.bbt.expertquestion.protocal.AuthorityQuestionProtocal;
import com.talrotec.tikids.bbt.params.ParamsBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 权威问答--本地显示问答列表
 */
public class Authorityquestion extends AbstractActivity {
    /**
     * Inflated here and added to question_linearlayout, not declared in the activity layout.
     */
    private PullToRefreshListView listView;
    /**
     * Rows shown by the adapter, newest first; every load clears and refills it in place.
     */
    private List list = new ArrayList();
    /**
     * Footer view from the latest bind of the last row; the load-more response toggles its
     * visibility.
     */
    private LinearLayout layout1;
    /**
     * Raw page from the last load-more request; only its size is read, to decide whether the
     * footer stays visible.
     */
    private ArrayList listadta = new ArrayList();
    /**
     * Query helper for the local AuthorityModel table; loadData swaps in a fresh instance.
     */
    private AuthorityModel am = new AuthorityModel();
    private BaseAdapter adapter;
    private int selecteditem = 1;
    private int lastItem;
    private String fdName;
    /**
     * Creation time of the last row before a load-more request, compared afterwards to detect that
     * nothing older arrived.
     */
    private String fdCreateDate;


    /**
     * Cached child views of one question row, stored as the row's tag so a recycled row skips
     * findViewById.
     */
    class ViewHolder {
        TextView leibie;
        TextView content;
        TextView time;
        TextView answerNum;
    }

    @Override
    protected void onResume() {
        // Asks for the first page again each time the activity resumes.
        this.refreshAddload();
        super.onResume();
    }

    @Override
    public void ensureUI(Bundle savedInstanceState) {

        setContentView(R.layout.authorityque);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.question_linearlayout);
        listView = (PullToRefreshListView) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_listview, null);
        linearLayout.addView(listView);
        adapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // getCount adds one row beyond list. With three questions, getCount is 4, so
                // position 3 is the footer and 0 to 2 are questions.
                if (position == getCount() - 1) { // 最后一个实现加载更多
                    layout1 = (LinearLayout) LayoutInflater.from(Authorityquestion.this).inflate(R.layout.footer_more, null);
                    // The footer stays hidden on an empty list, because getCount still reports one
                    // row for it.
                    if (list == null || list.size() == 0) {
                        layout1.setVisibility(View.INVISIBLE);
                    } else {
                        layout1.setVisibility(View.VISIBLE);
                    }
                    convertView = layout1;
                } else {

                    ViewHolder holder;
                    // A recycled footer, or any view whose id isn't authline, gets a fresh row
                    // layout. That way getTag is only read from views built in this branch.
                    if (convertView == null || convertView.getId() != R.id.authline) {// 防止有的条目不能赋值
                        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(Authorityquestion.this).inflate(R.layout.authorityquelist, null);
                        holder = new ViewHolder();
                        holder.leibie = (TextView) layout.findViewById(R.id.leibie);
                        holder.content = (TextView) layout.findViewById(R.id.contentque);
                        holder.time = (TextView) layout.findViewById(R.id.timeque);
                        holder.answerNum = (TextView) layout.findViewById(R.id.tv_anwser_num);
                        layout.setTag(holder);
                        convertView = layout;
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    AuthorityModel data = (AuthorityModel) list.get(position);
                    // 查询出当前问题所属的所有父Id
                    ParamsBean pa = new ParamsBean();
                    // Looks up the question's fdType in the global parameter table on every bind.
                    // The label shown comes from getParamValue with the uuid and name found.
                    pa.query(CacheManager.getInstance().getGlobalReadableDatabase(),
                            data.fdType);
                    fdName = pa.fdName;
                    holder.leibie.setText(CacheManagerApp.getParamValue(pa.fdUuId, fdName));
                    String fdTitle = data.fdTitle;
                    holder.content.setText(fdTitle);
                    // When the trimmed time is longer than 10 characters, only the first 11
                    // characters of the untrimmed string are shown; shorter times appear whole.
                    if (data.fdCreateTime.trim().length() > 10) {
                        holder.time.setText(data.fdCreateTime.substring(0, 11));
                    } else {
                        holder.time.setText(data.fdCreateTime);
                    }
                    holder.answerNum.setText(data.fdAnswerCount + "人回答");
                }
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                // Returns the position itself, not the model; the click listener reads list
                // directly instead.
                return position;
            }

            @Override
            public int getCount() {
                // One extra row for the footer: an empty list still yields 1 row, a null list 0.
                return list == null ? 0 : list.size() + 1;
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Click positions run one ahead of list indexes, as the item branch reads
                // list.get(position - 1). So the footer arrives as list.size() + 1. With three
                // items, positions 1 to 3 open details and 4 loads more.
                if (position == list.size() + 1) {
                    // With no rows there is no oldest entry to page from.
                    if (list.isEmpty()) {
                        return;
                    }
                    // Kept so the response can tell whether the oldest row changed.
                    fdCreateDate = ((AuthorityModel) list.get(list.size() - 1)).fdCreateTime;
                    TextView more = (TextView) v.findViewById(R.id.footer_more_textview);
                    more.setText(getResources().getString(R.string.jiazaigengduo_loading));
                    AuthorityQuestionProtocal getmore = new AuthorityQuestionProtocal();
                    HashMap map = new HashMap();
                    // Requests entries older than the current last row: fdUpdateTime carries that
                    // row's creation time, and mineFlag is 0 as in refreshAddload.
                    map.put("type", 2);
                    map.put("mineFlag", 0);
                    map.put("fdUserId", ((MyInfoBean) CacheManager.getInstance().getUserBean()).uuid);
                    map.put("fdUpdateTime", ((AuthorityModel) list.get(list.size() - 1)).fdCreateTime);
                    NetTask task = new NetTask(getmore, map) {
                        @Override
                        protected void onResponse(NetTask task, Object data) {

                            listadta = (ArrayList) data;
                            // A page of fewer than 10 entries is taken as the end and hides the
                            // footer; a null page leaves it visible.
                            if (listadta == null || listadta.size() >= 10) {
                                layout1.setVisibility(View.VISIBLE);
                            } else {
                                layout1.setVisibility(View.INVISIBLE);
                            }
                            ArrayList listmy1 = new ArrayList();
                            // 发完后刷新列表
                            listmy1 = am.queryAll(CacheManager.getInstance().getReadableDatabase(), null, null, "fdCreateTime desc");
                            // 绑定到适配器
                            list.clear();
                            // The list is rebuilt from the whole local table, newest first, not
                            // from data; the returned page only decides footer visibility.
                            list.addAll(listmy1);
                            String moreCreateDate = ((AuthorityModel) listmy1.get(listmy1.size() - 1)).fdCreateTime;
                            // An unchanged oldest creation time means no older rows were added, so
                            // the user is told there are no more messages.
                            if (fdCreateDate.equals(moreCreateDate)) {
                                showToast("没有更多消息", Toast.LENGTH_SHORT);
                            }
                            if (list != null && list.size() > 0) {
                                refreshUI();
                            }
                        }
                    };
                    // The request goes through the parent activity's sendTask, so this screen must
                    // be hosted in a parent that implements IBaseActivity.
                    IBaseActivity pac = (IBaseActivity) getParent();
                    pac.sendTask(task, false);
                } else {
                    Intent intent = new Intent(Authorityquestion.this, QuestionDetail.class);
                    // Item positions are one past list indexes, so position - 1 picks the tapped
                    // model, passed to QuestionDetail as the data extra.
                    AuthorityModel data = (AuthorityModel) list.get(position - 1);
                    intent.putExtra("data", data);
                    startActivity(intent);
                }
            }
        });
        //下拉刷新
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network connection no request is sent, so onRefreshComplete is called
                // here to stop the pull indicator.
                if (Utils.isHasNetworkInfo(Authorityquestion.this)) {
                    refreshAddload();
                } else {
                    Toast.makeText(Authorityquestion.this, getString(R.string.refresh_no_net_alert),
                            Toast.LENGTH_SHORT).show();
                    listView.onRefreshComplete();
                }
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void fillData() {

    }

    @Override
    public void loadData(Intent intent) { // 优先加载本地的缓存信息，再从网络加载
        am = new AuthorityModel();
        // Shows every cached row, with no mineFlag filter, until the network response replaces
        // them.
        ArrayList listmy = am.queryAll(CacheManager.getInstance().getReadableDatabase(), null, null, "fdCreateTime desc");
        list.clear();
        list.addAll(listmy);
        if (list != null && list.size() > 0) {
            refreshUI();
        }
        this.refreshAddload();

    }


    @Override
    public void refreshUI() { // 刷新列表适配器
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新列表
     */
    private void refreshAddload() {
        AuthorityQuestionProtocal ampro = new AuthorityQuestionProtocal();
        HashMap paramMap = new HashMap();
        // type 2 with an empty fdUpdateTime asks for the newest page, not one older than a given
        // row.
        paramMap.put("type", 2);
        paramMap.put("mineFlag", mineFlag);
        paramMap.put("fdUpdateTime", "");
        paramMap.put("fdUserId", ((MyInfoBean) CacheManager.getInstance().getUserBean()).uuid);
        NetTask paramTask = new NetTask(ampro, paramMap) {
            @Override
            protected void onResponse(NetTask task, Object data) {
                // With no data from the network, falls back to cached rows whose mineFlag is 0,
                // newest first.
                if (data == null) {
                    data = am.queryAll(CacheManager.getInstance()
                            .getReadableDatabase(), "mineFlag=0", null, "fdCreateTime desc");
                }
                list.clear();
                // Replaces the whole list with this page, dropping rows loaded earlier by
                // load-more.
                list.addAll((List) data);
                if (list != null && list.size() > 0) {
                    refreshUI();
                }
            }

            @Override
            protected void onResopnseFinished(int respCode, Object obj) {
                // Stops the pull indicator and redraws even when the list came back empty, a case
                // that onResponse's refreshUI check skips.
                listView.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }
        };
        sendTask(paramTask, false);
    }

    @Override
    public void refreshUI(Object obj) {

    }


    /**
     * Filter value sent by refreshAddload; this class never changes it from 0.
     */
    int mineFlag = 0;
}
