/*
 * Shows the current user's own posts in a pull-to-refresh list, read newest first by fdCreateDate
 * from the local table behind TieZiListModel. loadData fills the shared list from that table.
 * onResume and a pull gesture send a MyTieProtocal request, and a non-null response triggers a
 * fresh read of the same table instead of using the response object. The anonymous adapter renders
 * the list entries, and a tap opens MyTieDetail with the tapped post's fields. The list field is
 * the one store that loading, rendering and clicks all share.
 */
package com.talrotec.tikids.bbt.myspace.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.activity.AbstractActivity;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.PullToRefreshListView;
import com.talrotec.tikids.bbt.myspace.bean.TieZiListModel;
import com.talrotec.tikids.bbt.myspace.protocal.MyTieProtocal;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 我的发帖列表
 */
public class SendTieList extends AbstractActivity implements AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    /**
     * Holds TieZiListModel rows and is only ever cleared and refilled in place, never reassigned,
     * so the adapter created in ensureUI always sees the current contents.
     */
    private List list=new ArrayList();
    private int lastItem;
    @Override
    public void ensureUI(Bundle savedInstanceState) {
        setContentView(R.layout.fatiespace);
        listView=(PullToRefreshListView)findViewById(R.id.fatielistView111);
        listView.setDivider(getResources().getDrawable(R.drawable.xuxian));
        adapter=new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh row is inflated on every call and convertView is not used, so each
                // ViewHolder lives only for this one call.
                LayoutInflater lay=LayoutInflater.from(SendTieList.this);
                LinearLayout l=(LinearLayout)lay.inflate(R.layout.fatielist, null);
                ViewHolder holder=new ViewHolder();
                holder.name=(TextView)l.findViewById(R.id.fatiename);
                holder.content=(TextView)l.findViewById(R.id.contentfatie);
                holder.time=(TextView)l.findViewById(R.id.fatietime);
                holder.times=(TextView)l.findViewById(R.id.fatiecount);
                holder.icon=(ImageView)l.findViewById(R.id.imageView1);
                holder.pic=(ImageView)l.findViewById(R.id.babyphfatie);
                TieZiListModel data=(TieZiListModel)list.get(position);
                // Every row shows the logged-in user's nickname from the cached user bean, not a
                // name stored with the post.
                holder.name.setText(((MyInfoBean) CacheManager.getInstance().getUserBean()).nickname);
                String fdContent=data.fdContent;
                if(StringUtils.isNotBlank(fdContent)){
                    // Text over 20 characters is cut to its first 19 plus "...": a 25-character
                    // post shows 19 characters and the ellipsis, while one of exactly 20 is shown
                    // whole. Blank content leaves the view with the text it was inflated with.
                    holder.content.setText(fdContent.length()>20?fdContent.substring(0, 19)+"...":fdContent);
                }
                String timecre=data.fdCreateDate;
                // fdCreateDate is parsed as yyyy-MM-dd HH:mm:ss and shown as MM-dd HH:mm, dropping
                // the year and the seconds. A string in another format throws ParseException,
                // which is only logged, so the time view keeps its inflated text.
                SimpleDateFormat  sd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date=sd.parse(timecre);
                    SimpleDateFormat  sd1=new SimpleDateFormat("MM-dd HH:mm");
                    String parse = sd1.format(date);
                    holder.time.setText(parse);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Appending an empty string turns the reply count into a String for setText.
                holder.times.setText(data.fdReplyCount+"");
                // Every row loads the same head image file from storage, once per getView call. If
                // no bitmap comes back, the row keeps the picture from its layout.
                String imgPath=CacheManagerApp.FILE_PATH+CacheManagerApp.HEAD_IMAGE_NAME;
                Bitmap bitmap = Utils.getImageFromSD(imgPath);
                if(bitmap!=null){
                    holder.pic.setImageBitmap(bitmap);
                }
                 return l;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return list==null?0:list.size();
            }
        };
        listView.setOnItemClickListener(this);
        // A pull reloads through addLoad, and the refresh indicator is closed in
        // handleResopnseFinished.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                addLoad();
            }
        });
        listView.setAdapter(adapter);
        
    }
    
    @Override
    public void fillData() {
    }

    @Override
    public void loadData(Intent intent) {
        TieZiListModel model=new TieZiListModel();
        // Reads all rows newest first and swaps them into list in place. refreshUI runs only when
        // at least one row was found, so an empty result leaves the adapter unnotified.
        ArrayList listdata=model.queryAll(CacheManager.getInstance().getReadableDatabase(), null, null, "fdCreateDate desc");
        list.clear();
        list.addAll(listdata);
        if(list!=null && list.size()>0){
            refreshUI();
        }
    }

    @Override
    public void refreshUI() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshUI(Object obj) {
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(this,MyTieDetail.class);
        // Position counts the list view's header row, so tapping the first post gives position 1
        // and reads index 0.
        TieZiListModel data=(TieZiListModel) list.get(position-1);//从1开始
        intent.putExtra("fduuis11",data.fdUuId);
        intent.putExtra("conutn",data.fdReplyCount);
        intent.putExtra("content",data.fdContent);
        intent.putExtra("date",data.fdCreateDate);
        intent.putExtra("imgpath",data.fdImagePath);
        startActivity(intent);
    }

    @Override
    public void handleResopnseFinished(int protocolId, Object obj) {
        // protocolId is not checked, so this closes the refresh indicator and redraws for
        // whichever request finished.
        listView.onRefreshComplete();
        adapter.notifyDataSetChanged();
    }
    private void addLoad(){
        MyTieProtocal yepro = new MyTieProtocal();
        HashMap map = new HashMap();
        // Both paging values are sent as 0, in addLoad and refrshAddload alike.
        map.put("reqPageNo", 0);
        map.put("reqPageCount", 0);
        NetTask task = new NetTask(yepro, map){

            @Override
            protected void onResponse(NetTask netTask, Object data) {
                // A non-null response is used only as a signal: the rows shown come from a new
                // read of the local table, not from data.
                if(data!=null){
                    TieZiListModel model=new TieZiListModel();
                    ArrayList listdata=model.queryAll(CacheManager.getInstance().getReadableDatabase(), null, null, "fdCreateDate desc");
                    list.clear();
                    list.addAll(listdata);
                    if(list!=null && list.size()>0){
                        refreshUI();
                    }
                }
                
            }
        };
        sendTask(task, false);
    }
    @Override
    protected void onResume() {
        // An empty list, for example on first display or after a read that found nothing, goes
        // through addLoad. Otherwise refrshAddload sends the same request with the same response
        // handling.
        if (list == null || list.size() == 0) {
            addLoad();
        }else{
            refrshAddload();
        }
        super.onResume();
    }
    private void refrshAddload(){
        MyTieProtocal yepro = new MyTieProtocal();
        HashMap map = new HashMap();
        map.put("reqPageNo", 0);
        map.put("reqPageCount", 0);
        NetTask task = new NetTask(yepro, map){
            
            @Override
            protected void onResponse(NetTask netTask, Object data) {
                if(data!=null){
                    TieZiListModel model=new TieZiListModel();
                    ArrayList listdata=model.queryAll(CacheManager.getInstance().getReadableDatabase(), null, null, "fdCreateDate desc");
                    list.clear();
                    list.addAll(listdata);
                    if(list!=null && list.size()>0){
                        refreshUI();
                    }
                }
                
            }
        };
        sendTask(task, false);
    }
    
    /**
     * Holds the views found in one inflated fatielist row, filled and used within a single getView
     * call.
     */
    class ViewHolder{
        TextView name;
        TextView content;
        TextView time;
        TextView times;
        ImageView icon;
        ImageView pic;
    }

}
