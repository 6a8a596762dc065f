/*
 * Lists weekly activities on top of AppHistoryAbstractActivity, inflating a pull-to-refresh list
 * and binding WeeklyActivitiesHomeAdapter over the inherited mDataList before loading data. The
 * overrides give the base class what it needs for paging: the protocols for new and history
 * requests, their parameters keyed by each week's "monday" value, the model type, a page count of
 * 2, and a hook that attaches each week's sub-items from the local database.
 */
package com.talrotec.tikids.bbt.myBaby.syllabus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.framework.model.AbstractModel;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.PullToRefreshListView;
import com.talrotec.tikids.bbt.activity.AppHistoryAbstractActivity;
import com.talrotec.tikids.bbt.myBaby.syllabus.adapter.WeeklyActivitiesHomeAdapter;
import com.talrotec.tikids.bbt.myBaby.syllabus.bean.WeeklyActivitiesBean;
import com.talrotec.tikids.bbt.myBaby.syllabus.bean.WeeklyActivitiesSubBean;
import com.talrotec.tikids.bbt.myBaby.syllabus.protocal.WeeklyActivitiesHistoryProtocal;
import com.talrotec.tikids.bbt.myBaby.syllabus.protocal.WeeklyActivitiesProtocal;
import com.talrotec.tikids.bbt.utils.ScreenManager;
import com.talrotec.tikids.unicom.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeeklyActivitiesHomeActivity extends AppHistoryAbstractActivity {

    @Override
    public void ensureUI(Bundle savedInstanceState) {
        setContentView(R.layout.weekly_activities);
        setTitle(getResources().getString(R.string.myBaby_syllabus_title));

        LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.listview_linearlayout);
        // The list is inflated on its own and added to the listview_linearlayout container instead
        // of being declared in the main layout.
        listView = (PullToRefreshListView) LayoutInflater.from(this).inflate(R.layout.weekly_activities_listview, null);
        linearLayout.addView(listView);

        // The adapter wraps the same mDataList the base class fills, so refreshUI only has to
        // notify it.
        mBaseAdapter = new WeeklyActivitiesHomeAdapter(mDataList, this);
        listView.setAdapter(mBaseAdapter);
        initListView();

        ScreenManager.getScreenManager().pushActivity(this);
        loadData();
    }

    @Override
    public void fillData() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void loadData(Intent intent) {
    }

    @Override
    public void refreshUI() {
        mBaseAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshUI(Object obj) {
    }

    @Override
    protected Map getNewProtocalMap() {
        // A new-data request sends the monday of the first loaded week; with nothing loaded yet,
        // updateTime is the empty string.
        Map param = new HashMap();
        String updateTime = "";
        if (mDataList != null && mDataList.size() > 0) {
            updateTime = ((WeeklyActivitiesBean) mDataList.get(0)).monday;
        }
        param.put("updateTime", updateTime);
        return param;
    }

    @Override
    protected Map getHistoryProtocalMap() {
        Map param = new HashMap();
        // History requests send the inherited lastTime; the two overrides below name "monday" as
        // the field it is read from and return that field from a model.
        param.put("updateTime", lastTime);
        return param;
    }

    @Override
    protected String getLastTimeFiledName() {
        return "monday";
    }

    @Override
    protected String getLastTimeValue(AbstractModel model) {
        return ((WeeklyActivitiesBean) model).monday;
    }

    @Override
    protected AbstractModel getListItemModel() {

        return new WeeklyActivitiesBean();
    }

    @Override
    protected AppProtocal getHistoryProtocal() {
        return new WeeklyActivitiesHistoryProtocal();
    }

    @Override
    protected AppProtocal getNewProtocal() {
        return new WeeklyActivitiesProtocal();
    }

    @Override
    protected int getPageCount() {
        return 2;
    }

    @Override
    protected void initSubItemData(List dataList) {

        // 对sublist设置值
        for (int i = 0; i < dataList.size(); i++) {
            WeeklyActivitiesBean weeklyActivitiesBean = (WeeklyActivitiesBean) dataList
                    .get(i);
            List subBeanList = new WeeklyActivitiesSubBean()
                    .queryAll(CacheManager.getInstance().getReadableDatabase(),
                            "parentId = ?",
                            new String[]{weeklyActivitiesBean._id});
            weeklyActivitiesBean.subBeanList = subBeanList;
        }
    }

    @Override
    protected void onResopnseFinishedCallback(int kbmcKey, final Object obj) {

        // For key 1 the pull-to-refresh header is closed 2000 ms later; other keys do nothing
        // here.
        if (kbmcKey == 1) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 2000);
        }
    }

}
