/*
 * Fetches one page of replies to a topic and caches them. packData sends page number, page size,
 * topic id and that topic's stored sync time. parseData saves the new sync time and writes each
 * reply to the local database. fdTopicId stays on the instance between the two calls, so the same
 * object must pack and then parse.
 */
package com.talrotec.tikids.bbt.schoolbbs.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.schoolbbs.bean.CommentModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 帖子评论
 */
public class CommentProtocal extends AppProtocal
{
    private String tag = "";

    // 用于保存同步的更新时间
    String syncTableName = new CommentModel().getTableName();

    /** 当前页码数 */
    int reqPageNo = 0;

    /** 传输的每页的信息条数 */
    int reqPageCount = 0;

    String fdTopicId = "";

    @Override
    public int getPID()
    {
        return 0x7003;
    }

    @Override
    public String packData(Object userData)
    {
        if (userData instanceof HashMap)
        {
            HashMap map = (HashMap) userData;
            // reqPageNo and reqPageCount must be Integer values in the map. A missing key unboxes
            // null and throws NullPointerException.
            reqPageNo = (Integer) map.get("reqPageNo");
            pack.pushInt("reqPageNo", reqPageNo);

            reqPageCount = (Integer) map.get("reqPageCount");
            pack.pushInt("reqPageCount", reqPageCount);

            fdTopicId = (String) map.get("fdTopicId");
            pack.pushStr("fdTopicId", fdTopicId);
        }

        // 获取同步时间标识
        String updateTime = CacheManager.getInstance().getSyncUpdateTime(CacheManager.getInstance().getGlobalReadableDatabase(),
                syncTableName, fdTopicId);
        // The sync time is looked up per topic id, so each topic keeps its own timestamp. Without
        // a HashMap argument, the key is the empty id.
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
        // Saved under the same table and topic key that packData reads, so the next request for
        // this topic sends this value.
        tm.fdOtherKey = fdTopicId;
        CacheManager.getInstance().saveSyncUpdateTime(CacheManager.getInstance().getGlobalWritableDatabase(), tm);
        ArrayList<CommentModel> commentList = parse.parseList("replyList", new IParseObject()
        {

            @Override
            public Object parseObject(PParse parse)
            {
                // 将返回的数据集合存入到本地sqlite数据库中
                CommentModel fm = new CommentModel();
                fm.parseData(parse);
                // _id takes fdUuId so the record is keyed by its server id, and each reply is
                // tagged with the requested topic.
                fm._id = fm.fdUuId;
                fm.fdTopicId = fdTopicId;
                CacheManager.getInstance().syncUpdateDatabase(CacheManager.getInstance().getWritableDatabase(), parse, fm);
                return fm;
            }
        });

        return commentList;
    }
}
