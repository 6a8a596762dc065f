/*
 * Fetches a page of topics for one board and caches them. packData sends page number, page size,
 * board type and the board's stored sync time. parseData stores the returned sync time and writes
 * each topic to the local database, stamped with the board type. fdType links the two calls, so
 * pack and parse need the same instance.
 */
package com.talrotec.tikids.bbt.schoolbbs.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.schoolbbs.bean.TieZiModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取帖子数据的协议
 */
public class TieZiProtocal extends AppProtocal
{
    private String tag = "";

    // 用于保存同步的更新时间
    String syncTableName = new TieZiModel().getTableName();

    /** 当前页码数 */
    int reqPageNo = 0;

    /** 传输的每页的信息条数 */
    int reqPageCount = 0;

    /** 帖子类型 0，1 */
    int fdType = 0;
    
    @Override
    public int getPID()
    {
        return 0x7001;
    }

    @Override
    public String packData(Object userData)
    {
        if (userData instanceof HashMap)
        {
            HashMap map = (HashMap) userData;
            tag = (String) map.get("tag");

            // reqPageNo, reqPageCount and fdType must be Integer values in the map, as they are
            // unboxed. tag is kept but not sent.
            reqPageNo = (Integer) map.get("reqPageNo");
            pack.pushInt("reqPageNo", reqPageNo);

            reqPageCount = (Integer) map.get("reqPageCount");
            pack.pushInt("reqPageCount", reqPageCount);

            fdType = (Integer) map.get("fdType");
            pack.pushInt("fdType", fdType);
        }

        // 获取同步时间标识
        String updateTime = CacheManager.getInstance().getSyncUpdateTime(CacheManager.getInstance().getGlobalReadableDatabase(),
                syncTableName,fdType+"");
        // The sync time is keyed by table and by board type as text, so each board syncs
        // separately. For example, fdType 1 reads the timestamp stored under key 1.
        pack.pushStr("updateTime", updateTime);
        return pack.getData();
    }

    @Override
    public Object parseData()
    {
        String updateTime = parse.popString("updateTime");
        SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
        tm.fdTableName = syncTableName;
        tm.updateTime = updateTime;
        tm.fdOtherKey = fdType+""; 
        CacheManager.getInstance().saveSyncUpdateTime(CacheManager.getInstance().getGlobalWritableDatabase(), tm);
        ArrayList<TieZiModel> tieziList = parse.parseList("topicList", new IParseObject()
        {

            @Override
            public Object parseObject(PParse parse)
            {
                // 将返回的数据集合存入到本地sqlite数据库中

                TieZiModel tz = new TieZiModel();
                tz.parseData(parse);
                tz._id = tz.fdUuId;
                // TieZiMore's delete by fdType matches on this same text value, so these rows are
                // cleared with that board's cache.
                tz.fdType = fdType+"";  // 保存当期数据的类型
                CacheManager.getInstance().syncUpdateDatabase(CacheManager.getInstance().getWritableDatabase(), parse, tz);
                return tz;
            }
        });

        return tieziList;
    }
}
