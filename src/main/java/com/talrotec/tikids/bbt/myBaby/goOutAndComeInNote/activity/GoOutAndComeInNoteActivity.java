/*
 * Shows attendance records (in and out times, leave days) in a pull-to-refresh list by giving the
 * history-list base class this screen's protocols, request maps, paging field and page count. Data
 * is loaded on every resume and on each refreshData call made while a network is present. The
 * adapter is handed mDataList itself, so whatever ends up in that list is drawn once refreshUI
 * runs. Tapping the row just past the last record asks for older records through loadMore, and
 * getPageCount reports 10.
 */
package com.talrotec.tikids.bbt.myBaby.goOutAndComeInNote.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.framework.model.AbstractModel;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.PullToRefreshListView;
import com.talrotec.tikids.bbt.activity.AppHistoryAbstractActivity;
import com.talrotec.tikids.bbt.myBaby.goOutAndComeInNote.adapter.GoOutAndComeInAdapter;
import com.talrotec.tikids.bbt.myBaby.goOutAndComeInNote.bean.GoOutAndComeInBean;
import com.talrotec.tikids.bbt.myBaby.goOutAndComeInNote.protocal.GoOutAndComeInNoteHistoryProtocal;
import com.talrotec.tikids.bbt.myBaby.goOutAndComeInNote.protocal.GoOutAndComeInNoteProtocal;
import com.talrotec.tikids.bbt.navigation.IRefresh;
import com.talrotec.tikids.bbt.navigation.IRefreshCallBack;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.ScreenManager;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoOutAndComeInNoteActivity extends AppHistoryAbstractActivity implements IRefresh {

    private RelativeLayout load_data_layout;
    private IRefreshCallBack callBack;

    @Override
    public void ensureUI(Bundle arg0) {
        this.setContentView(R.layout.go_out_and_come_in_note_list);
        setTitle(getResources().getString(R.string.myBaby_comeIn_goOut_title));
        LinearLayout go_out_and_come_in_linearlayout = (LinearLayout) findViewById(R.id.go_out_and_come_in_linearlayout);
        // The list view is inflated from its own layout and added to the container in code, so it
        // exists only after these two lines; the click listener and initListView both need it.
        listView = (PullToRefreshListView) LayoutInflater.from(this).inflate(R.layout.go_out_and_come_in_listview, null);
        go_out_and_come_in_linearlayout.addView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 点击了列表末尾的条目，就加载历史数据
                int listSize = mDataList.size();
                // Only a tap on position listSize + 1, the row just past the data, loads older
                // records: with 10 records that is position 11, and taps on data rows do nothing.
                if (position == (listSize + 1)) {
                    loadMore();
                }
            }
        });
        initListView();
        load_data_layout = (RelativeLayout) findViewById(R.id.load_data_layout);
        // The adapter keeps this same list object rather than a copy of it, so later changes to
        // mDataList show up once notifyDataSetChanged runs in refreshUI.
        mBaseAdapter = new GoOutAndComeInAdapter(mDataList, this);
        listView.setAdapter(mBaseAdapter);
        ScreenManager.getScreenManager().pushActivity(this);
    }

    @Override
    public void refreshUI() {
        mBaseAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshUI(Object obj) {

    }

    @Override
    public void loadData(Intent it) {

    }

    @Override
    public void fillData() {

    }

    @Override
    public void refreshData(IRefreshCallBack refreshCallBack) {
        // With no network the callback is still called, with V_TAB_COME_OUT, and the stored
        // callBack is left unchanged.
        if (!Utils.isHasNetworkInfo(this)) {
            Toast.makeText(this, getString(R.string.refresh_no_net_alert), Toast.LENGTH_SHORT).show();
            if (refreshCallBack != null) {
                refreshCallBack.callBack(CacheManagerApp.V_TAB_COME_OUT);
            }
        } else {
            // Kept so that onResponseCallback can report back when the load answers; it is never
            // cleared, so later responses, such as loads started from onResume, call it again too.
            callBack = refreshCallBack;
            loadData();
        }
    }

    @Override
    public SQLiteDatabase getUserDb() {
        return CacheManager.getInstance().getWritableDatabase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen returns to the front, not only when it is first created.
        loadData();
    }

    @Override
    protected void initSubItemData(List arg0) {

    }

    /**
     * This method and getLastTimeValue must name the same field, because history paging is keyed
     * on each record's currentDate.
     */
    @Override
    protected String getLastTimeFiledName() {
        return "currentDate";
    }

    @Override
    protected String getLastTimeValue(AbstractModel item) {
        return ((GoOutAndComeInBean) item).currentDate;
    }

    @Override
    protected AbstractModel getListItemModel() {
        return new GoOutAndComeInBean();
    }

    @Override
    protected AppProtocal getHistoryProtocal() {
        return new GoOutAndComeInNoteHistoryProtocal();
    }

    @Override
    protected Map getHistoryProtocalMap() {
        HashMap maps = new HashMap();
        // The key must be "lastTime", since GoOutAndComeInNoteHistoryProtocal reads that key and
        // casts its value to String.
        maps.put("lastTime", lastTime);
        return maps;
    }

    @Override
    protected AppProtocal getNewProtocal() {
        return new GoOutAndComeInNoteProtocal();
    }

    @Override
    protected Map getNewProtocalMap() {
        // Both values must stay Integer objects under exactly these keys:
        // GoOutAndComeInNoteProtocal casts them with (Integer) and unboxes them, so a missing key
        // throws NullPointerException there and another type throws ClassCastException.
        HashMap maps = new HashMap();
        maps.put("reqPageNo", 0);
        maps.put("reqPageCount", 0);
        return maps;
    }

    @Override
    protected void onResponseCallback(NetTask data, Object result) {
        super.onResponseCallback(data, result);
        // callBack stays null until refreshData has run with a network, so resume loads before
        // that notify no one.
        if (callBack != null) {
            callBack.callBack(CacheManagerApp.V_TAB_COME_OUT);
        }
    }

    @Override
    protected void onResopnseFinishedCallback(int type, Object msg) {
        // Only type 1 hides the pull-to-refresh indicator, and only after a fixed 2000 ms delay;
        // every other type leaves the indicator as it is.
        if (type == 1) {
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    listView.onRefreshComplete();
                }
            }, 2000);
        }
    }

    @Override
    protected int getPageCount() {
        return 10;
    }
}
