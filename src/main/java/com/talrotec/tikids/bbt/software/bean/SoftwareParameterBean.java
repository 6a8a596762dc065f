/*
 * Software category record; SoftwareMainActivity loads these by status and uses fdid as the tag
 * that links a button to its tab.
 */
package com.talrotec.tikids.bbt.software.bean;

import com.framework.model.AbstractModel;

/***
 * 我的软件的类型bean
 */
public class SoftwareParameterBean extends AbstractModel {

	public String fdid;
	public String name;
	public String type;
	public String status;

}
