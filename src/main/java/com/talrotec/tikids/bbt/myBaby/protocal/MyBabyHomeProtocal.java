/*
 * Fetches the home-page item list incrementally: packData sends the sync time last stored for the
 * MyBabyHomeBean table as "updateTime". parseData turns the reply's "itemList" into beans and
 * writes each one to the local database. It then saves the reply's own "updateTime" as that
 * table's new sync time, so the next packData call sends the time from this reply.
 */
package com.talrotec.tikids.bbt.myBaby.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.myBaby.bean.MyBabyHomeBean;

import java.util.ArrayList;

public class MyBabyHomeProtocal extends AppProtocal {
    
    /**
     * The table name comes from a throwaway bean, so packData and parseData read and save the sync
     * time under the same key.
     */
    String syncTableName=new MyBabyHomeBean().getTableName();
    
    @Override
    public int getPID() {
        return 24601;
    }

    @Override
    public String packData(Object param) {
        String updateTime=CacheManager.getInstance().getSyncUpdateTime(CacheManager.getInstance().getReadableDatabase(), syncTableName);
        pack.pushStr("updateTime",updateTime);
        return pack.getData();
    }

    @Override
    public Object parseData() {
        ArrayList<MyBabyHomeBean> lists = parse.parseList("itemList",
                new IParseObject() {
                    @Override
                    public Object parseObject(PParse parse) {
                        MyBabyHomeBean tm = new MyBabyHomeBean();
                        tm.parseData(parse);
                        // _id takes the fdType value, so items of the same type share one _id.
                        tm._id=tm.fdType;
                        tm.readStatus="0";
                        tm.sortDate=tm.fdUpdateDate;
                        if(tm.fdType.equals("6")) {
                            tm.isTop=1; //置顶
                        }
                        // Each item is written inside the parse callback, before the sync time
                        // below is saved.
                        CacheManager.getInstance().syncUpdateDatabase(CacheManager.getInstance().getWritableDatabase(), parse,tm);
                        return tm;
                    }
                });
        String updateTime=parse.popString("updateTime");
        SyncTimeStampTableBean tm=new SyncTimeStampTableBean();
        tm.fdTableName=syncTableName;
        tm.updateTime=updateTime;
        CacheManager.getInstance().saveSyncUpdateTime(CacheManager.getInstance().getWritableDatabase(), tm);
        return lists;
    }

}
