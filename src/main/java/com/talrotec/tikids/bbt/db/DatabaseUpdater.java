/*
 * Base for chained database upgrades: mUpdater links one upgrade step to another, so a subclass
 * can run an earlier step before its own.
 */
package com.talrotec.tikids.bbt.db;

/** 
 * 数据库升级的接口   
 */

public abstract class DatabaseUpdater {
	
	public DatabaseUpdater mUpdater;
	
	public abstract void update();
	
	public DatabaseUpdater getmUpdater() {
		return mUpdater;
	}
	
	public void setmUpdater(DatabaseUpdater mUpdater) {
		this.mUpdater = mUpdater;
	}
}
