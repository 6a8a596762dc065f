/*
 * Performs incremental sync of school notices. packData sends the last stored sync time for the
 * notice table. parseData parses the notice list, writing each item to the local database as
 * unread, then stores the server's returned updateTime. That saved time becomes the next request's
 * updateTime, so each call only asks for what changed since the previous successful parse.
 */
package com.talrotec.tikids.bbt.myBaby.schoolInform.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.myBaby.schoolInform.bean.SchoolInformBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;

import java.util.HashMap;
import java.util.List;

public class SchoolInformProtocal extends AppProtocal {
    int reqPageNo;
    int reqPageCount;

    /**
     * Taken from a fresh bean so the sync timestamp is keyed by the same table the notices are
     * stored in.
     */
    String syncTableName;

    public SchoolInformProtocal() {
        syncTableName = new SchoolInformBean().getTableName();
    }

    @Override
    public int getPID() {
        return 0x6007;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public String packData(Object bean) {
        if (bean instanceof HashMap) {
            HashMap map = (HashMap) bean;
        }
        String updateTime = CacheManager.getInstance().getSyncUpdateTime(
                CacheManager.getInstance().getReadableDatabase(), syncTableName);
        pack.pushStr("updateTime", updateTime);
        return pack.getData();
    }

    @Override
    public Object parseData() {
        List schoolInformList = selfParse();
        // Read after the list is parsed; saving it here is what advances the timestamp that
        // packData sends next time.
        String updateTime = parse.popString("updateTime");
        SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
        tm.fdTableName = syncTableName;
        tm.updateTime = updateTime;
        CacheManager.getInstance().saveSyncUpdateTime(
                CacheManager.getInstance().getWritableDatabase(), tm);
        return schoolInformList;
    }

    /**
     * Shared with the history subclass; every parsed item gets its _id from fdUuId, is forced to
     * unread, and is synced to the database as it is parsed.
     */
    protected List selfParse() {
        List schoolInformList = parse.parseList("schoolInformList",
                new IParseObject() {
                    public Object parseObject(PParse parse) {
                        SchoolInformBean schoolInformBean = new SchoolInformBean();
                        schoolInformBean.parseData(parse);
                        schoolInformBean._id = schoolInformBean.fdUuId;
                        schoolInformBean.readStatus = CacheManagerApp.SCHOOL_INFORM_UNREAD;
                        CacheManager.getInstance().syncUpdateDatabase(
                                CacheManager.getInstance().getWritableDatabase(), parse, schoolInformBean);
                        return schoolInformBean;
                    }
                });
        return schoolInformList;
    }
}
