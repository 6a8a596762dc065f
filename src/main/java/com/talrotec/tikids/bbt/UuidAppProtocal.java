/*
 * Base protocol for the session-free authentLogin.action request on the URL_IBBS server, used to
 * obtain a uuid, with PID 0.
 */
package com.talrotec.tikids.bbt;

import com.framework.protocal.AbstractAppProtocal;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;

/** 用于获取uuid的应用协议，不需要会话 */
public abstract class UuidAppProtocal extends AbstractAppProtocal {

	@Override
	public String getUrl() {
		return CacheManagerApp.URL_IBBS + "authentLogin.action";
	}

	@Override
	public boolean isNeedsSession() {
		return false;
	}

	@Override
	public int getPID() {
		return 0;
	}
}
