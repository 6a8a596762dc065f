/*
 * Exchanges a username, password and login type for a uuid and token, and returns them in a new
 * User with the reply's rtnCode. The reply message is not returned but stored in a static field
 * for the login screen.
 */
package com.talrotec.tikids.bbt.login.protocal;

import com.talrotec.tikids.bbt.UuidAppProtocal;
import com.talrotec.tikids.bbt.login.bean.User;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;

public class LoginUuidProtocol extends UuidAppProtocal {
    @Override
    public int getPID() {
        return 0;
    }

    @Override
    public String packData(Object obj) {
        // The User's uuid goes out as "username" and fdPsw as "password".
        User u = (User) obj;
        pack.pushStr("username",u.uuid);
        pack.pushStr("password",u.fdPsw);
        pack.pushStr("loginType", u.loginType);
        return pack.getData();
    }

    @Override
    public Object parseData() {
        User u = new User();
        u.uuid = parse.popString("uuid");
        u.token = parse.popString("token");
        u.rtnCode = parse.popInt("rtnCode");
        CacheManagerApp.loginFailMsg = parse.popString("msg");
        return u;
    }
}
