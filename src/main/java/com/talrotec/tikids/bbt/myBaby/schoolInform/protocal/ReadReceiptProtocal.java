/*
 * Builds a read-receipt request carrying one notice id under "objectIds" and returns the server's
 * integer rtnCode. The argument must be a String, otherwise the cast throws.
 */
package com.talrotec.tikids.bbt.myBaby.schoolInform.protocal;

import com.talrotec.tikids.bbt.AppProtocal;

public class ReadReceiptProtocal extends AppProtocal {

    @Override
    public int getPID() {
        return 0x6014;
    }

    @Override
    public String packData(Object bean) {
        String _id = (String) bean;
        pack.pushStr("objectIds", _id);
        return pack.getData();
    }

    @Override
    public Object parseData() {
        int rtnCode = parse.popInt("rtnCode");
        return rtnCode;
    }

}
