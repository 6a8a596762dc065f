/*
 * Lets a screen be asked to reload its data and report back through an IRefreshCallBack.
 */
package com.talrotec.tikids.bbt.navigation;

public interface IRefresh {
	public void refreshData(IRefreshCallBack callback);
}
