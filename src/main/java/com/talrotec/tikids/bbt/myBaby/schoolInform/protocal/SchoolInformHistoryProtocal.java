/*
 * Requests older notices: it sends the caller's "updateTime" map entry as "lastTime" and reuses
 * the parent's item parsing, but unlike the parent it stores no sync timestamp. A non-HashMap
 * argument sends no lastTime.
 */
package com.talrotec.tikids.bbt.myBaby.schoolInform.protocal;

import java.util.HashMap;
import java.util.List;

public class SchoolInformHistoryProtocal extends SchoolInformProtocal {
    @Override
    public int getPID() {
        return 0x6026;
    }

    @Override
    public String packData(Object bean) {
        if (bean instanceof HashMap) {
            HashMap map = (HashMap) bean;
            String lastTime = (String) map.get("updateTime");
            pack.pushStr("lastTime", lastTime);
        }
        return pack.getData();
    }

    @Override
    public Object parseData() {
        List schoolInformList = selfParse();
        return schoolInformList;
    }

}
