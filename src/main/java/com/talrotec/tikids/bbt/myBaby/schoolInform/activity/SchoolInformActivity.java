/*
 * Shows the school notice list in a pull-to-refresh list. The overrides at the bottom give the
 * base activity its protocols, request maps, timestamp field and page size. Tapping a notice marks
 * it read locally, reports it through ReadReceiptProtocal and opens the detail screen. Failed
 * reports are queued as comma-separated ids in the "readStatus" preferences.
 * applicationDidEnterForeground sends that whole queue in one request and empties it once the
 * reply is 1, and the static flags decide in onResume whether a resume only redraws or takes that
 * foreground path.
 */
package com.talrotec.tikids.bbt.myBaby.schoolInform.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.framework.model.AbstractModel;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.PullToRefreshListView;
import com.talrotec.tikids.bbt.myBaby.schoolInform.adapter.NoticeAdapter;
import com.talrotec.tikids.bbt.myBaby.schoolInform.bean.SchoolInformBean;
import com.talrotec.tikids.bbt.myBaby.schoolInform.protocal.ReadReceiptProtocal;
import com.talrotec.tikids.bbt.myBaby.schoolInform.protocal.SchoolInformHistoryProtocal;
import com.talrotec.tikids.bbt.myBaby.schoolInform.protocal.SchoolInformProtocal;
import com.talrotec.tikids.bbt.navigation.IRefresh;
import com.talrotec.tikids.bbt.navigation.IRefreshCallBack;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.ScreenManager;
import com.talrotec.tikids.bbt.utils.SpecialBaseActivity;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.util.HashMap;
import java.util.Map;

public class SchoolInformActivity extends SpecialBaseActivity implements IRefresh {
    /**
     * Public and static, so code outside this instance can change it; onResume skips the
     * foreground path only while this is true and the list already holds data.
     */
    public static boolean isForeground = true;
    public static boolean isJPush = false;

    private IRefreshCallBack callBack;

    @Override
    public void ensureUI(Bundle savedInstanceState) {
        setContentView(R.layout.school_inform_list);

        // Defaults to false when the intent lacks the extra; onResume clears it again on the
        // foreground path.
        isJPush = getIntent().getBooleanExtra("isJPush", false);
        // 设置标题
        setTitle(getResources().getString(R.string.myBaby_schoolInfo_title));

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.campus_notice_linearlayout);
        // Inflated with no parent and then attached to the linear layout by hand.
        listView = (PullToRefreshListView) LayoutInflater.from(this).inflate(R.layout.school_inform_listview, null);
        linearLayout.addView(listView);
        // Adapter and activity share mDataList, so refreshUI's notifyDataSetChanged shows whatever
        // the list currently holds.
        mBaseAdapter = new NoticeAdapter(mDataList, this, listView);
        listView.setAdapter(mBaseAdapter);
        initListView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    final int position, long l) {
                // Click positions are one ahead of mDataList indexes (see the -1 below), so data
                // rows run 1 to size and anything past size is the trailing row; with 5 notices,
                // position 6 calls loadMore.
                if (position > mDataList.size()) {
                    loadMore();
                } else {
                    final SchoolInformBean schoolInformBean = (SchoolInformBean) mDataList.get(position - 1);// 集合是从0开始
                    schoolInformBean.readStatus = CacheManagerApp.SCHOOL_INFORM_READ;
                    // The read mark is stored before the receipt is sent, so it stays local even
                    // if the upload fails and the id is queued instead.
                    schoolInformBean.saveToDB(CacheManager.getInstance().getReadableDatabase());

                    // 上传已读状态

                    ReadReceiptProtocal readReceiptProtocal = new ReadReceiptProtocal();
                    // A finish code other than 1 (a failure, or no reply) appends the id to the comma-separated
                    // "objectIds" preference, e.g. "12" becomes "12,34". The same id can be queued twice.
                    NetTask netTask = new NetTask(readReceiptProtocal, schoolInformBean._id) {
                        @Override
                        protected void onResponse(NetTask task, Object data) {
                        }

                        @Override
                        protected void onResopnseFinished(int status, Object data) {
                            // 返回0，代表更新失败
                                if (status != 1) {
                                    final SharedPreferences preferences = getSharedPreferences("readStatus", MODE_PRIVATE);
                                    String getObjectIds = preferences.getString("objectIds", "");
                                    StringBuffer objectIds = new StringBuffer(getObjectIds);
                                    if (getObjectIds.length() > 0) {
                                        objectIds.append(",");
                                        objectIds.append(schoolInformBean._id);
                                    } else {
                                        objectIds.append(schoolInformBean._id);
                                    }
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("objectIds", objectIds.toString());
                                    editor.apply();
                                }
                        }
                    };
                    sendTask(netTask, false);

                    // 打开详情页面
                    String imagePath = schoolInformBean.imagePath;
                    Intent intent = new Intent(SchoolInformActivity.this,
                            SchoolInformDetailActivity.class);
                    intent.putExtra("commonPath", schoolInformBean.commonPath);
                    intent.putExtra("title", schoolInformBean.title);
                    intent.putExtra("content", schoolInformBean.content);
                    intent.putExtra("createDate", schoolInformBean.createDate);
                    intent.putExtra("schoolInformBean", schoolInformBean);
                    // Only a non-empty imagePath becomes an extra, so null or "" never reaches the
                    // detail screen.
                    if (imagePath != null && !imagePath.equals("")) {
                        intent.putExtra("imagePath", imagePath);
                    }
                    startActivity(intent);
                }
            }
        });

        // The screen is registered with ScreenManager before the first load is started.
        ScreenManager.getScreenManager().pushActivity(this);
        loadData();
    }

    @Override
    public void refreshUI() {
        mBaseAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshUI(Object object) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // With isForeground true and data present, a resume only redraws, e.g. after returning
        // from the detail screen the rows show the readStatus set on tap without a network call.
        if (isForeground) {
            if (mDataList != null && mDataList.size() > 0) {
                refreshUI();
                return;
            }
        }
        // Reached when the list is empty or isForeground was false: both flags are reset and any
        // queued read receipts are flushed.
        isForeground = true;
        isJPush = false;
        applicationDidEnterForeground();
    }

    @Override
    public void loadData(Intent intent) {

    }

    @Override
    public void fillData() {

    }

    @Override
    public void refreshData(IRefreshCallBack cb) {
        callBack = cb;
        // Without a network the stored callback fires at once with the school-info tab id; with a
        // network this method sends nothing and just keeps the callback for onResponseCallback.
        if (!Utils.isHasNetworkInfo(this)) {
            Toast.makeText(this, getString(R.string.refresh_no_net_alert), Toast.LENGTH_SHORT).show();
            if (callBack != null) callBack.callBack(CacheManagerApp.V_TAB_SCHOOL_INFO);
            return;
        }
    }


    @Override
    protected void applicationDidEnterForeground() {
        final SharedPreferences preferences = getSharedPreferences("readStatus", MODE_PRIVATE);
        final String getObjectIds = preferences.getString("objectIds", "");
        // An empty string means nothing is queued; otherwise the comma-joined ids, e.g. "12,34",
        // go out as one request parameter.
        if (getObjectIds.length() > 0) {
            // 上传已读状态
            ReadReceiptProtocal readReceiptProtocal = new ReadReceiptProtocal();
            NetTask netTask = new NetTask(readReceiptProtocal, getObjectIds) {
                @Override
                protected void onResponse(NetTask task, Object data) {
                    // 返回0，代表更新失败
                    if (data != null) {
                        // The reply is cast to int; only 1 clears the queue, and any other value
                        // leaves it for the next foreground entry.
                        int status = (int) data;
                        // 成功后，清空SharedPreferences
                        if (status == 1) {
                            preferences.edit().putString("objectIds", "").apply();
                        }
                    }
                }
            };
            sendTask(netTask, false);
        }
    }

    @Override
    protected void applicationDidEnterBackground() {

    }

    @Override
    protected String getActivityGroupKey() {
        return "SchoolInformActivity";
    }

    @Override
    public boolean useDefaultSetContentView() {
        return false;
    }

    @Override
    protected String getLastTimeFiledName() {
        return "createDate";
    }

    @Override
    protected String getLastTimeValue(AbstractModel listItemModel) {
        return ((SchoolInformBean) listItemModel).createDate;
    }

    @Override
    protected AbstractModel getListItemModel() {
        return new SchoolInformBean();
    }

    @Override
    protected AppProtocal getHistoryProtocal() {
        return new SchoolInformHistoryProtocal();
    }

    @Override
    protected Map getHistoryProtocalMap() {
        Map map = new HashMap();
        // lastTime is not set in this class; the history request sends it under the key
        // "updateTime".
        map.put("updateTime", lastTime);
        return map;
    }

    @Override
    protected AppProtocal getNewProtocal() {
        return new SchoolInformProtocal();
    }

    @Override
    protected Map getNewProtocalMap() {
        // New items are requested with no parameters.
        return new HashMap();
    }

    @Override
    protected void onResponseCallback(NetTask task, Object data) {
        // Reports the school-info tab to the callback kept by refreshData, if one was given.
        if (callBack != null)
            callBack.callBack(CacheManagerApp.V_TAB_SCHOOL_INFO);
    }

    @Override
    protected void onResopnseFinishedCallback(int respCode, Object obj) {
        if (respCode == 1) {
            // After a finish code of 1, the pull-to-refresh header is closed two seconds later;
            // other codes leave it open here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 2000L);
        }
    }

    @Override
    protected int getPageCount() {
        // Page size for list paging.
        return 5;
    }

}
