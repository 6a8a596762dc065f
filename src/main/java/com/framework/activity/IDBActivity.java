/*
 * Single callback for handing loaded data to an implementer to refresh its UI.
 */
package com.framework.activity;

public interface IDBActivity {

	/**
	 * 根据loadData从DB加载数据后刷新UI
	 * 如果有ViewHandler的数据管理 那么ListView的刷新就在ViewHandler里进行了。
	 *
	 *
	 */
	public void refreshUI(final Object result);

}
