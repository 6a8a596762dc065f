/*
 * Requests the newest attendance records incrementally. packData sends the paging values together
 * with the sync time last saved for the bean's table. parseData first saves the sync time returned
 * by the server for that table, so the next request starts from it. It then parses
 * "attendanceList", writes each record to the local database as it is parsed, and returns the
 * list.
 */
package com.talrotec.tikids.bbt.myBaby.goOutAndComeInNote.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.myBaby.goOutAndComeInNote.bean.GoOutAndComeInBean;

import java.util.ArrayList;
import java.util.HashMap;

public class GoOutAndComeInNoteProtocal extends AppProtocal {

    int reqPageNo;
    int reqPageCount;
    /**
     * The table name is taken once from a throwaway bean, so the sync time is saved under the same
     * name that packData later reads.
     */
    String syncTableName = new GoOutAndComeInBean().getTableName();

    @Override
    public String packData(Object objValue) {

        if (objValue instanceof HashMap) {
            HashMap in = (HashMap) objValue;
            // The (Integer) casts need Integer values under both keys; a missing key makes
            // unboxing throw NullPointerException.
            reqPageNo = (Integer) in.get("reqPageNo");
            pack.pushInt("reqPageNo", reqPageNo);
            reqPageCount = (Integer) in.get("reqPageCount");
            pack.pushInt("reqPageCount", reqPageCount);
        }

        // The stored sync time is sent on every request, whether or not objValue was a HashMap.
        String updateTime = CacheManager.getInstance().getSyncUpdateTime(CacheManager.getInstance().getReadableDatabase(), syncTableName);
        pack.pushStr("updateTime", updateTime);

        return pack.getData();
    }

    @Override
    public Object parseData() {

        String updateTime = parse.popString("updateTime");
        SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
        tm.fdTableName = syncTableName;
        tm.updateTime = updateTime;

        // The new sync time is saved before the record list is parsed.
        CacheManager.getInstance().saveSyncUpdateTime(CacheManager.getInstance().getWritableDatabase(), tm);

        ArrayList goOutAndComeInBeansList = parse.parseList("attendanceList", new IParseObject() {
            @Override
            public Object parseObject(PParse parse) {
                // 创建考勤条目实例
                GoOutAndComeInBean goOutAndComeInBean = new GoOutAndComeInBean();
                // 填充实例数据
                goOutAndComeInBean.parseData(parse);
                goOutAndComeInBean._id = goOutAndComeInBean.fdUuId; // 得把主键设上
                // 将一条实例数据save到本地数据库DataBase
                CacheManager.getInstance().syncUpdateDatabase(CacheManager.getInstance().getWritableDatabase(),parse, goOutAndComeInBean);
                return goOutAndComeInBean;

            }
        });

        return goOutAndComeInBeansList;
    }

    @Override
    public int getPID() {
        return 24579;
    }

}
