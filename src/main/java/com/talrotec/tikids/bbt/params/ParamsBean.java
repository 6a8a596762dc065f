/*
 * Model for parameter rows synced by ParamsProtocal, which stores each row with fdUuId as its _id.
 */
package com.talrotec.tikids.bbt.params;

import com.framework.model.AbstractModel;

public class ParamsBean extends AbstractModel {

	public String fdUuId;
	public String fdTypeId;
	public String fdSubTypeId;
	public String fdName;
}
