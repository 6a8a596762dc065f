/*
 * Base for paged history lists: rows are read from a local database table ordered by a time
 * column, ten per page by default, while two network tasks fetch newer and older rows. A reply
 * with rows goes to loadMoreLocal, which queries the next page from the table (or, for
 * TodayGeneralSituationBean rows, takes the reply itself) and appends it to mDataList, the data
 * behind mBaseAdapter. lastTime holds the time value of the last row shown and is the cursor for
 * the next page; isEnd records that the server returned no older rows. Subclasses set listView and
 * mBaseAdapter, then call initListView and loadData.
 */
package com.talrotec.tikids.bbt.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.model.AbstractModel;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.PullToRefreshListView;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.activity.MomentCardActivity;
import com.talrotec.tikids.bbt.myBaby.todayGeneralSituation.bean.TodayGeneralSituationBean;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AppHistoryAbstractActivity extends AppAbstractActivity
{
    /**
     * Set on each resume and cleared after the next refresh reply, so an empty reply right after a
     * resume shows no toast.
     */
    boolean isResume = true;

    boolean isFirstRefresh = true;

    public PullToRefreshListView listView;

    public View loadMoreView;

    TextView footer_more_textview;

    public int mVisibleItemCount;

    /**
     * Compared with the adapter count to detect that the list has reached its bottom.
     */
    public int mVisibleLastIndex = 0;

    /**
     * Null or blank means the next local query starts from the newest row.
     */
    public String lastTime;

    public int PAGE_COUNT = 10;

    public boolean isEnd = false;

    public BaseAdapter mBaseAdapter;

    public AbsListView.OnScrollListener mOnScrollListener;

    public List mDataList = new ArrayList();

    /**
     * Last page read by loadMoreLocal; its size tells loadMore whether a full page was available
     * locally.
     */
    List tmpList = null;

    /**
     * A field instead of a local so onResopnseFinished can check the size of the same reply.
     */
    List list = new ArrayList();

    /**
     * Set when a reply has rows; loadMoreLocal then ends the pull refresh and clears the flag.
     */
    boolean isHasData = false;

    /**
     * 必须调用
     */
    protected void initListView()
    {
        // The footer is removed when history runs out and added back after a refresh that brings
        // rows.
        loadMoreView = getLayoutInflater().inflate(R.layout.menu_more, null);
        footer_more_textview = (TextView) loadMoreView.findViewById(R.id.footer_more_textview);
        listView.addFooterView(loadMoreView);
        footer_more_textview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadMore();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Without a network the pull gesture is closed at once with a toast, so the header
                // does not stay in its refreshing state.
                if(!Utils.isHasNetworkInfo(AppHistoryAbstractActivity.this)){
                    Toast.makeText(AppHistoryAbstractActivity.this,  
                    		AppHistoryAbstractActivity.this.getString(R.string.refresh_no_net_alert), 0).show();
                    listView.onRefreshComplete();
                }else{
                    refreshDataTask();
                }
            }
        });
        setOnScrollListener();
    }

    protected void setOnScrollListener()
    {
        mOnScrollListener = new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // For example, firstVisibleItem 3 and visibleItemCount 9 give 3 + 9 - 2 = 10 in
                // onScroll, which equals an adapter count of 10 and triggers loadMore.
                int itemsLastIndex = mBaseAdapter.getCount();
                // Idle and fling both load, so a fling that reaches the bottom starts loading
                // before the list stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && mVisibleLastIndex == itemsLastIndex)
                {
                    loadMore();
                }
                else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                        && mVisibleLastIndex == itemsLastIndex)
                {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount)
            {
                mVisibleItemCount = visibleItemCount;
                mVisibleLastIndex = firstVisibleItem + visibleItemCount - 2;
            }
        };
        listView.setOnScrollListener(mOnScrollListener);

    }

    /**
     * 必须调用
     */
    protected void loadData()
    {
        // Stored rows are shown first, then the server is asked for newer ones.
        loadMore();
        refreshDataTask();
    }

    protected void loadMore()
    {
        // tmpList is null on the first call and otherwise holds the previous page. A short page
        // (say 4 of 10 rows) asks the server for older rows unless isEnd is set; a full page only
        // closes the pull refresh.
        int count = loadMoreLocal(tmpList);
        if (count < getPageCount())
        {
            if (!isEnd)
            {
                moreLetterDataTask();
            }
        }
        else
        {
            listView.onRefreshComplete();
        }
    }

    /**
     * Receives every page read from the database before it is appended to mDataList.
     */
    protected abstract void initSubItemData(List list);

    protected abstract AbstractModel getListItemModel();

    /**
     * Column used both for descending order and for the "<?" filter against lastTime.
     */
    protected abstract String getLastTimeFiledName();

    /**
     * Must return that column's value, because it becomes the bound argument of the next query.
     */
    protected abstract String getLastTimeValue(AbstractModel model);

    protected int loadMoreLocal(List list)
    {
        if (list != null && list.size() > 0)
        {
            // TodayGeneralSituationBean rows skip the database: the passed list itself becomes the
            // page. For other rows the list only signals that a page should be read.
            if (list.get(0).getClass() != TodayGeneralSituationBean.class)
            {
                if (StringUtils.isBlank(lastTime))
                {
                    // Without a cursor the query takes the newest getPageCount() rows.
                    tmpList =
                            getListItemModel().queryAll(getUserDb(), null, null,
                                    getLastTimeFiledName() + " desc", getPageCount(), 1);
                }
                else
                {
                    // With a cursor only rows strictly below lastTime are read: after a page
                    // ending at 100 the next page starts below 100, and rows equal to the cursor
                    // are not returned again.
                    tmpList =
                            getListItemModel().queryAll(getUserDb(),
                                    getLastTimeFiledName() + "<?  ", new String[] { lastTime },
                                    getLastTimeFiledName() + " desc", getPageCount(), 1);
                }

                // A null result becomes an empty list, so the size checks and the final return
                // still work.
                if (tmpList == null) tmpList = new ArrayList();
                initSubItemData(tmpList);
                // The cursor moves to the last row of this page, the oldest in descending order.
                if (tmpList != null && tmpList.size() > 0) lastTime =
                        getLastTimeValue((AbstractModel) tmpList.get(tmpList.size() - 1));
            }
            else
            {
                tmpList = list;
                lastTime = getLastTimeValue((AbstractModel) tmpList.get(tmpList.size() - 1));
            }
        }
        else if (tmpList == null)
        {
            // Reached only when no rows were passed; once tmpList exists, nothing is read and
            // tmpList is left as it was.
            if (StringUtils.isBlank(lastTime))
            {
                tmpList =
                        getListItemModel().queryAll(getUserDb(), null, null,
                                getLastTimeFiledName() + " desc", getPageCount(), 1);
            }
            else
            {
                tmpList =
                        getListItemModel().queryAll(getUserDb(),
                                getLastTimeFiledName() + "<?  ", new String[] { lastTime },
                                getLastTimeFiledName() + " desc", getPageCount(), 1);
            }
            if (tmpList == null) tmpList = new ArrayList();
            initSubItemData(tmpList);
            if (tmpList != null && tmpList.size() > 0) lastTime =
                    getLastTimeValue((AbstractModel) tmpList.get(tmpList.size() - 1));
        }

        if (tmpList != null && tmpList.size() > 0 && tmpList.get(0) != null)
        {
            // TodayGeneralSituationBean pages are merged so that a date already in mDataList is
            // not shown twice; other pages are appended as they are.
            if (tmpList.get(0).getClass() == TodayGeneralSituationBean.class)
            {
                rmvDuplicateElementFor2ListThenMerge(mDataList, tmpList);
            }
            else
            {
                mDataList.addAll(tmpList);
            }
        }
        // Notified every time, even when nothing was added.
        mBaseAdapter.notifyDataSetChanged();
        if (isHasData)
        {
            listView.onRefreshComplete();
            isHasData = false;
        }
        // The count that loadMore compares with the page size.
        return tmpList.size();
    }

    /**
     * Removes from tmpList2 each bean whose currentDate matches an entry already in mDataList2,
     * then appends the rest; duplicates within tmpList2 itself stay. Existing dates A, B and new
     * dates A, C give A, B, C.
     */
    private void rmvDuplicateElementFor2ListThenMerge(List mDataList2, List tmpList2)
    {
        if (tmpList2 == null || mDataList2 == null)
        {
            return;
        }
        int size = mDataList2.size();
        for (int k = 0; k < tmpList2.size(); k++)

        {
            TodayGeneralSituationBean b2 = (TodayGeneralSituationBean) tmpList2.get(k);
            for (int v = size - 1; v >= 0; v--)
            {
                TodayGeneralSituationBean b1 = (TodayGeneralSituationBean) mDataList2.get(v);
                if (isSameTodayGeneralSituationBean(b1, b2))
                {
                    // Stepping k back keeps the loop on the element that slid into position k.
                    tmpList2.remove(k);
                    k--;
                    break;
                }
            }
        }
        mDataList2.addAll(tmpList2);
        return;
    }

    boolean isSameTodayGeneralSituationBean(TodayGeneralSituationBean b1, TodayGeneralSituationBean b2)
    {
        // Compared with equals, so b1.currentDate must not be null.
        return b1.currentDate.equals(b2.currentDate);
    }

    protected abstract AppProtocal getNewProtocal();

    protected abstract AppProtocal getHistoryProtocal();

    protected abstract Map getNewProtocalMap();

    protected abstract Map getHistoryProtocalMap();

    protected void refreshDataTask()
    {
        // Asks for rows newer than those shown. A reply with rows clears the list and the cursor
        // and rebuilds from the first page, restoring the footer if history had ended.
        NetTask task = new NetTask(getNewProtocal(), getNewProtocalMap())
        {
            @Override
            protected void onResponse(NetTask netTask, Object data)
            {
                list = (List) data;
                if (list.size() > 0)
                {
                    isHasData = true;
                    // Stores 1 under KEY_NEED_REFRESH_INDEX_READ_STATUS in the app preferences
                    // whenever new rows arrive.
                    CacheManager.getInstance().getApplicationHelper()
                            .pushIntToPrefs("KEY_NEED_REFRESH_INDEX_READ_STATUS", 1);
                    mDataList.clear();
                    if (isEnd)
                    {
                        listView.addFooterView(loadMoreView);
                    }
                    isEnd = false;
                    lastTime = null;
                    // With lastTime null, loadMoreLocal reads again from the newest row.
                    loadMoreLocal(list);
                    onResponseCallback(netTask, data);
                }
                else if (!isFirstRefresh && !isResume)
                {
                    // Shown only for a refresh that is neither the first one nor the first one
                    // after a resume.
                    Toast.makeText(AppHistoryAbstractActivity.this,  AppHistoryAbstractActivity.this.getString(R.string.refresh_no_new_message_alert), Toast.LENGTH_SHORT).show();
                }
                isFirstRefresh = false;
                isResume = false;
            }

            @Override
            protected void onResopnseFinished(int respCode, Object obj)
            {
                super.onResopnseFinished(respCode, obj);
                // On code 1 with rows, loadMoreLocal closes the pull refresh through isHasData.
                // Any other code, or an empty reply, closes it here.
                if (respCode != 1 || list == null || list.size() == 0)
                {
                    listView.onRefreshComplete();
                }
                // For MomentCardActivity a "visible_alert" broadcast with visible false and module
                // "moment" follows every refresh reply, whatever its code.
                if (AppHistoryAbstractActivity.this instanceof MomentCardActivity)
                {
                    Intent itent = new Intent("visible_alert");
                    itent.putExtra("visible", false);
                    itent.putExtra("module", "moment");
                    sendBroadcast(itent);
                }
                onResopnseFinishedCallback(respCode, obj);
            }
        };
        sendTask(task, false);
    }

    protected void onResponseCallback(NetTask netTask, Object data)
    {
    }

    protected void onResopnseFinishedCallback(int respCode, Object obj)
    {
    }

    protected void moreLetterDataTask()
    {
        Map map = getHistoryProtocalMap();
        if (map == null)
        {// 子类未提供map时，使用默认参数
            // The default map has one entry, the cursor of the last local row.
            map = new HashMap();
            map.put("lastTime", lastTime);
        }
        NetTask task = new NetTask(getHistoryProtocal(), map)
        {
            @Override
            protected void onResponse(NetTask netTask, Object data)
            {
                List tp;
                if (data != null)
                {
                    tp = (List) data;
                    // Older rows lead to the next database page; an empty reply sets isEnd and
                    // removes the footer, so loadMore stops sending history requests.
                    if (tp.size() > 0)
                    {
                        isHasData = true;
                        loadMoreLocal(tp);
                    }
                    else
                    {
                        isEnd = true;
                        listView.removeFooterView(loadMoreView);
                    }
                }
            }

            @Override
            protected void onResopnseFinished(int respCode, Object obj)
            {
                super.onResopnseFinished(respCode, obj);
                // Only code 1 closes the pull refresh here.
                if (respCode == 1)
                {
                    listView.onRefreshComplete();
                }
            }
        };
        sendTask(task, false);
    }

    protected int getPageCount()
    {
        return PAGE_COUNT;
    }

    public SQLiteDatabase getUserDb()
    {
        // Every query uses the writable database held by CacheManager.
        return CacheManager.getInstance().getWritableDatabase();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Set after the base resume, so the refresh that follows is treated as resume-triggered.
        isResume = true;
    }
}
