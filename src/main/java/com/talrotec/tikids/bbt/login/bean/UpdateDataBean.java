/*
 * Data holder for an update status code, message text and link.
 */
package com.talrotec.tikids.bbt.login.bean;

import com.framework.model.AbstractModel;

public class UpdateDataBean extends AbstractModel{

	public int updateStatus;
	public String updateText;
	public String updateUrl;
}
