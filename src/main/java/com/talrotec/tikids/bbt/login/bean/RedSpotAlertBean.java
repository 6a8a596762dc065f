/*
 * Data holder for a count paired with a numeric type.
 */
package com.talrotec.tikids.bbt.login.bean;

import com.framework.model.AbstractModel;

public class RedSpotAlertBean extends AbstractModel{

	public int fdType;
	public int fdCount;
}
