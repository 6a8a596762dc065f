/*
 * Base for sync protocols: by default a request goes to SHOOLE_URL plus "/mobisync", needs a
 * session, reports PID 0, and takes the concrete class's simple name as its sync table name.
 */
package com.talrotec.tikids.bbt;

import com.framework.protocal.AbstractAppProtocal;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;

/**
 * 应用相关的公用协议
 *
 *
 */
public abstract class AppProtocal extends AbstractAppProtocal{
	
	protected String syncTableName;
    
	public AppProtocal() {
		// getSyncTableName can be overridden, and the override runs here before the subclass's own
		// field initializers, so it must not depend on them.
		this.syncTableName = this.getSyncTableName();
	}
	
	public String getUrl() {
		return CacheManagerApp.SHOOLE_URL+"/mobisync";
	}


	@Override
	public boolean isNeedsSession() {
        return true;
	}
    
	public int getPID() {
		return 0;
	}

	public String getSyncTableName() {
		return this.getClass().getSimpleName();
	}
}
