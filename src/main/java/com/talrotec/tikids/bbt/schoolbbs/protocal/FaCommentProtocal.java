/*
 * Posts a reply to a topic and caches the reply list the server returns. packData sends the topic
 * id, the reply text and that topic's stored sync time. parseData stores the new time and each
 * reply exactly as CommentProtocal does. Pack and parse must run on the same instance, because
 * fdTopicId links them.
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
 * 帖子发表评论
 */
public class FaCommentProtocal extends AppProtocal
{

    // 用于保存同步的更新时间
    String syncTableName = new CommentModel().getTableName();

    String fdTopicId = "";

    String fdContent = "";

    @Override
    public int getPID()
    {
        return 0x7004;
    }

    @Override
    public String packData(Object userData)
    {
        if (userData instanceof HashMap)
        {
            HashMap map = (HashMap) userData;

            // Map values must be String or null. Without a HashMap argument, both stay empty and
            // the sync time is looked up for the empty topic id.
            fdTopicId = (String) map.get("fdTopicId");
            pack.pushStr("fdTopicId", fdTopicId);

            fdContent = (String) map.get("fdContent");
            pack.pushStr("fdContent", fdContent);
        }

        // 获取同步时间标识
        String updateTime = CacheManager.getInstance().getSyncUpdateTime(CacheManager.getInstance().getGlobalReadableDatabase(),
                syncTableName, fdTopicId);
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
        // Keyed by topic under CommentModel's table name, the same key CommentProtocal uses. A
        // post and a page fetch for one topic therefore read and advance the same timestamp.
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
                fm._id = fm.fdUuId;
                fm.fdTopicId = fdTopicId;
                CacheManager.getInstance().syncUpdateDatabase(CacheManager.getInstance().getWritableDatabase(), parse, fm);
                return fm;
            }
        });

        return commentList;
    }
}
