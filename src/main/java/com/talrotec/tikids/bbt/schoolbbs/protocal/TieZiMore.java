/*
 * Loads more topics for one board and keeps the local cache in step. packData sends board type, a
 * last time and class ids. parseData may clear the board's cached topics, then records the board's
 * last-visit time and caches each returned topic stamped with the board type. fdType and lastTime
 * from packData steer parseData, so both calls must use one instance.
 */
package com.talrotec.tikids.bbt.schoolbbs.protocal;

import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.framework.utils.KBMCLog;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.schoolbbs.bean.LastTimeModel;
import com.talrotec.tikids.bbt.schoolbbs.bean.TieZiModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 异步帖子操作
 */
public class TieZiMore extends AppProtocal
{   

    int fdType = 0;
    
    String lastTime = "";
    
    String classIds = "";

    @Override
    public int getPID()
    {
        return 0x7015;
    }

    @Override
    public String packData(Object userData)
    {
        if (userData instanceof HashMap)
        {
            HashMap map = (HashMap) userData;
                          
            fdType = (Integer) map.get("fdType");
            pack.pushInt("fdType", fdType);
            
            lastTime = (String) map.get("lastTime");
            pack.pushStr("lastTime", lastTime);

            classIds = (String) map.get("classIds");
            pack.pushStr("classIds", classIds);
            
        }
        return pack.getData();
    }

    @Override
    public Object parseData()
    {
      
        // An empty lastTime deletes every cached topic of this board first, so the reply replaces
        // the cache. A null lastTime from the map skips the delete. A non-HashMap argument leaves
        // it empty, so the delete runs. fdType is quoted because it is stored as text.
        if("".equals(lastTime))
        {
            String sql="delete from TieZiModel where fdType = '"+fdType+"'";
            KBMCLog.e("11111111111", sql);
            CacheManager.getInstance().getWritableDatabase().execSQL(sql);
        }

        HashMap<String, Object> checkMap = new HashMap<String, Object>();
     
        LastTimeModel lt = new LastTimeModel();
        // Only boards 0 and 1 pop lastVisitorTime. Using the type label as _id gives one last-time
        // row per board.
        if(fdType==0){
            lt.type = "XIAOYUAN";
            lt._id = lt.type;               
            String lastVisitorTime = parse.popString("lastVisitorTime");
            lt.lasttime = lastVisitorTime; 
            CacheManager.getInstance().syncUpdateDatabase(CacheManager.getInstance().getWritableDatabase(), parse, lt);
        }else if(fdType==1){
            lt.type = "BANJI";
            lt._id = lt.type;
            String   lastVisitorTime = parse.popString("lastVisitorTime");
            lt.lasttime =lastVisitorTime; 
            CacheManager.getInstance().syncUpdateDatabase(CacheManager.getInstance().getWritableDatabase(), parse, lt);
        }
        
        ArrayList<TieZiModel> tieziList = parse.parseList("topicList", new IParseObject()
        {

            @Override
            public Object parseObject(PParse parse)
            {
  
                TieZiModel tz = new TieZiModel();
                tz.parseData(parse);
                tz._id = tz.fdUuId;
                // Stamping fdType as text is what the delete above matches on in a later call.
                tz.fdType = fdType+"";  // 保存当期数据的类型
                CacheManager.getInstance().syncUpdateDatabase(CacheManager.getInstance().getWritableDatabase(), parse, tz);
                return tz;
            }
        });
        return tieziList;
    }
}
