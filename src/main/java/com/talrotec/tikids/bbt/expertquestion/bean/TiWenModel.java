/*
 * Request model for submitting a new question. packData pushes all ten fields, including vip, as
 * named strings and does not call super.packData, so unlike the reply models nothing from the base
 * class is added. SendMes fills this model and sends it through TiWenProtocal.
 */
package com.talrotec.tikids.bbt.expertquestion.bean;

import com.framework.model.AbstractModel;
import com.framework.protocal.PPack;

/**
 * 专家咨询接口.
 */
public class TiWenModel extends AbstractModel {
	public String fdUserId;
	public String fdUuId;
	public String fdUserPic;
	public String fdTitle;
	public String fdCreator;
	public String fdQContent;
	public String fdCreateTime;
	public String fdType;
	public String fdIsOpen;
	public String vip;

	@Override
	public void packData(PPack pPack) {
		pPack.pushStr("fdUserId", fdUserId);
		pPack.pushStr("fdUuId", fdUuId);
		pPack.pushStr("fdUserPic", fdUserPic);
		pPack.pushStr("fdTitle", fdTitle);
		pPack.pushStr("fdCreator", fdCreator);
		pPack.pushStr("fdQContent", fdQContent);
		pPack.pushStr("fdCreateTime", fdCreateTime);
		pPack.pushStr("fdType", fdType);
		pPack.pushStr("fdIsOpen", fdIsOpen);
		pPack.pushStr("vip", vip);
	}
}
