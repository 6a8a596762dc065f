/*
 * Base for requests sent without a session to CacheManagerApp.URL_BBTM; everything else is
 * inherited from AppProtocal.
 */
package com.talrotec.tikids.bbt;

import com.talrotec.tikids.bbt.utils.CacheManagerApp;

/**
 * 应用相关的公用协议
 *
 */
public abstract class AppBbtmProtocal extends AppProtocal{

	@Override
	public boolean isNeedsSession() {
		return false;
	}

    /**
     * URL_BBTM is read at each call, so reassigning it takes effect on the next request.
     */
    public String getUrl() {
        return CacheManagerApp.URL_BBTM;
    }
}
