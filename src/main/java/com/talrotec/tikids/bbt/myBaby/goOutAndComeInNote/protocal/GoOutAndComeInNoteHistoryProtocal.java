/*
 * Requests older attendance records. packData sends the lastTime string taken from the request
 * map. parseData turns each entry of "attendanceList" into a GoOutAndComeInBean, writes that bean
 * to the local database as soon as it is parsed, and returns all of them as a list.
 */
package com.talrotec.tikids.bbt.myBaby.goOutAndComeInNote.protocal;

import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.myBaby.goOutAndComeInNote.bean.GoOutAndComeInBean;

import java.util.ArrayList;
import java.util.HashMap;

public class GoOutAndComeInNoteHistoryProtocal extends AppProtocal {

    @Override
    public String packData(Object objValue) {
        // If objValue is not a HashMap, no lastTime is pushed and only what pack already holds is
        // sent.
        if (objValue instanceof HashMap) {
            HashMap in = (HashMap) objValue;
            String lastTime = (String) in.get("lastTime");
            pack.pushStr("lastTime", lastTime);
        }

        return pack.getData();
    }

    @Override
    public Object parseData() {

        ArrayList goOutAndComeInBeansList = parse.parseList("attendanceList", new IParseObject() {
            @Override
            public Object parseObject(PParse parse) {
                // 创建考勤条目实例
                GoOutAndComeInBean goOutAndComeInBean = new GoOutAndComeInBean();
                // 填充实例数据
                goOutAndComeInBean.parseData(parse);
                // _id is copied from fdUuId before syncUpdateDatabase runs, so the stored row is
                // keyed by the record's own id.
                goOutAndComeInBean._id = goOutAndComeInBean.fdUuId;
                // 将一条实例数据save到本地数据库DataBase
                CacheManager.getInstance().syncUpdateDatabase(CacheManager.getInstance().getWritableDatabase(),parse, goOutAndComeInBean);

                return goOutAndComeInBean;

            }
        });

        return goOutAndComeInBeansList;
    }

    @Override
    public int getPID() {
        return 24613;
    }

}
