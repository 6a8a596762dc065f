/*
 * Public-field model of one pulled message, as parsed from the "result" list of the pull-message
 * response.
 */
package com.talrotec.tikids.bbt.pullMessage.bean;

import com.framework.model.AbstractModel;

public class PullMessageBean extends AbstractModel {
	public int fdId;
	public String fdMsgType;
	public String fdUserId;
	public String fdEquipmentType;
	public String fdContent;
	public String fdUuId;
	public String fdCanSendFlg;
	public String fdCreateDate;

}
