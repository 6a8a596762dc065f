/*
 * Searches for a user by the mobile number typed into the page and shows the match in a list
 * driven by SouSuoAdapater. The list and usermap fields are handed to the adapter by reference, so
 * the adapter renders whatever this screen clears and refills once refreshUI runs. A search first
 * sends SuoSouProtocal. When the match is a platform user (type "0"), a second AttentionTongYiPro
 * request follows, and its response rebuilds usermap from the local UserInfomation table so the
 * row can show that user's picture and nickname. Searching for one's own number is refused with a
 * toast before any request is sent.
 */
package com.talrotec.tikids.bbt.myspace.act;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.activity.AbstractActivity;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.login.bean.UserInfomation;
import com.talrotec.tikids.bbt.myspace.bean.SouSuoModel;
import com.talrotec.tikids.bbt.myspace.protocal.AttentionTongYiPro;
import com.talrotec.tikids.bbt.myspace.protocal.SuoSouProtocal;
import com.talrotec.tikids.unicom.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索页面
 */
public class SouSuo extends AbstractActivity {
    private EditText pnum;
    private ListView listView;
    private SouSuoAdapater adapter;
    /**
     * Maps uuids to UserInfomation rows. It is shared with the adapter, which reads platform
     * users' pictures and names from it.
     */
    HashMap usermap=new HashMap();
    private List list=new ArrayList();
    @Override
    public void ensureUI(Bundle savedInstanceState) {
        setContentView(R.layout.sousuo);
        Button tiwen = (Button) findViewById(R.id.title_btn_right);
        tiwen.setVisibility(View.GONE);
        findViewById(R.id.refresh_image).setVisibility(View.GONE);//标题上的刷新图片的隐藏
        TextView titlename=(TextView)findViewById(R.id.title_name);//搜索title
        titlename.setText(getResources().getString(R.string.sousuo));
        pnum=(EditText)findViewById(R.id.sousuocontent);//手机号码
        listView=(ListView)findViewById(R.id.listViewsousuo);
        listView.setDivider(getResources().getDrawable(R.drawable.xuxian));//虚线
        adapter=new SouSuoAdapater(list,this,listView,usermap);
        listView.setAdapter(adapter);
        Button button=(Button)findViewById(R.id.sousuotijiao);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                SuoSouProtocal sspro=new SuoSouProtocal();
                HashMap map=new HashMap();
                map.put("mobile", pnum.getText().toString());
                // The typed text is compared exactly with the cached phonenum, so an entry with
                // extra spaces is not seen as one's own number and is sent.
                if(!pnum.getText().toString().equals(((MyInfoBean)CacheManager.getInstance().getUserBean()).phonenum)){
                    NetTask task=new NetTask(sspro, map){

                        @Override
                        protected void onResponse(NetTask netTask, Object data) {
                            // The list is cleared before the check so that a failed or empty
                            // search leaves no old result behind. At most one entry is ever added.
                            list.clear();
                            if(data!=null){
                                list.add((SouSuoModel)data);
                            }
                            // A result counts as found only if its userId is non-blank; otherwise
                            // the list is hidden and a toast is shown.
                            if(!list.isEmpty() && StringUtils.isNotBlank(((SouSuoModel) list.get(0)).userId)){
                                listView.setVisibility(View.VISIBLE);
                                refreshUI();
                                UserInfomation  userinfo=new UserInfomation();
                                ArrayList userList = new ArrayList<>();
                                if(((SouSuoModel) list.get(0)).type.equals("0")){//平台用户
                                    HashMap map=new HashMap();
                                    // The userId is quoted with sqlEscapeString before it goes
                                    // into the where clause, so any quotes in it stay part of the
                                    // value.
                                    userinfo.query(CacheManager.getInstance().getWritableDatabase(), "uuids = "+DatabaseUtils.sqlEscapeString(((SouSuoModel) list.get(0)).userId));
                                    map.put("uuid", ((SouSuoModel) list.get(0)).userId);
                                    // The request carries a one-element list holding the found
                                    // uuid and the headImageDate read from userinfo after the
                                    // query.
                                    map.put("headImageDate", userinfo.headImageDate);
                                    userList.add(map);
                                    AttentionTongYiPro typro = new AttentionTongYiPro();
                                    NetTask task=new NetTask(typro, userList) {
                                        
                                        @Override
                                        protected void onResponse(NetTask netTask, Object data) {
                                            // usermap is rebuilt from every UserInfomation row in
                                            // the local table, not only the searched user, keyed
                                            // by uuids. The inner list variable shadows the
                                            // activity's list field here.
                                            usermap.clear();
                                            UserInfomation user=new UserInfomation();
                                            ArrayList list=user.queryAll(CacheManager.getInstance().getReadableDatabase());
                                            for(int i=0;i<list.size();i++){
                                                UserInfomation user1=(UserInfomation)list.get(i);
                                                usermap.put(user1.uuids, user1);
                                            }
                                            refreshUI();
                                        }
                                    };
                                    sendTask(task, false);
                                }
                            }else{//没有搜到
                                listView.setVisibility(View.INVISIBLE);
                                showToast(getResources().getString(R.string.meiyousoudao), 0);
                            }
                            
                        }
                    };
                    sendTask(task, false);
                }else{//自己
                    showToast(getResources().getString(R.string.bunengziji), 0);
                }
            }
        });
    }

    @Override
    public void fillData() {
    }

    @Override
    public void loadData(Intent intent) {
    }

    @Override
    public void refreshUI() {
        adapter.notifyDataSetChanged();
        
    }

    @Override
    public void refreshUI(Object obj) {
    }

}
