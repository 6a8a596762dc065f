/*
 * Callback that hands one untyped data object to its implementer.
 */
package com.framework.model.imodel;

public interface IAsyncGetDataCallBack {
	public void dataCallBack(Object data);
}
