/*
 * Posts a new topic with optional picture data and caches the topic list in the reply. packData
 * sends title, text, board type, picture string, file name and a sync time. parseData stores the
 * returned sync time and writes each entry of topicList to the local database as a TieZiModel.
 */
package com.talrotec.tikids.bbt.schoolbbs.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.schoolbbs.bean.FaTieModel;
import com.talrotec.tikids.bbt.schoolbbs.bean.TieZiModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 帖子发帖
 */
public class FaTieProtocal extends AppProtocal
{
    private String tag = "";

    // 用于保存同步的更新时间
    String syncTableName = new FaTieModel().getTableName();

    String fdTitle = "";

    String fdContent = "";

    int fdType = 0;
    
    String fileData = "";
    
    String fileName = "";

    @Override
    public int getPID()
    {
        return 0x7002;
    }

    @Override
    public String packData(Object userData)
    {
        if (userData instanceof HashMap)
        {
            HashMap map = (HashMap) userData;
            // tag is only kept on the instance and is not sent. fdType must be an Integer in the
            // map, since it is unboxed.
            tag = (String) map.get("tag");

            fdTitle = (String) map.get("fdTitle");
            pack.pushStr("fdTitle", fdTitle);

            fdContent = (String) map.get("fdContent");
            pack.pushStr("fdContent", fdContent);

            fdType = (Integer) map.get("fdType");
            pack.pushInt("fdType", fdType);
            
            fileData = (String) map.get("fileData");
            pack.pushStr("fileData", fileData);
            
            fileName = (String) map.get("fileName");
            pack.pushStr("fileName", fileName);
        }

        // 获取同步时间标识
        String updateTime = CacheManager.getInstance().getSyncUpdateTime(CacheManager.getInstance().getGlobalReadableDatabase(),
                syncTableName);
        // The sync time is keyed by FaTieModel's table name alone, with no board type, so both
        // boards share one value. TieZiProtocal, by contrast, also keys by fdType.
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
        // Saved under the same single key that packData reads.
        CacheManager.getInstance().saveSyncUpdateTime(CacheManager.getInstance().getGlobalWritableDatabase(), tm);
        ArrayList<TieZiModel> fatieList = parse.parseList("topicList", new IParseObject()
        {

            @Override
            public Object parseObject(PParse parse)
            {
                // 将返回的数据集合存入到本地sqlite数据库中
                
                TieZiModel fm = new TieZiModel();
                fm.parseData(parse);
                // Unlike TieZiProtocal and TieZiMore, fdType on these rows is left as parsed
                // rather than stamped from the request.
                fm._id = fm.fdUuId;
                CacheManager.getInstance().syncUpdateDatabase(CacheManager.getInstance().getWritableDatabase(), parse, fm);
              
                return fm;
            }
        });

        return fatieList;
    }
}
