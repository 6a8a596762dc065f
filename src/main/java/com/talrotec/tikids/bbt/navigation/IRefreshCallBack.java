/*
 * Receives one String result when a refreshData request reports back.
 */
package com.talrotec.tikids.bbt.navigation;

public interface IRefreshCallBack {
	public void callBack(String obj);
}
