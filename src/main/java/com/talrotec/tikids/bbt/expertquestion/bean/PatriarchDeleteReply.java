/*
 * Request model that packs the user id and the question's uuId as strings, then adds whatever
 * AbstractModel.packData pushes.
 */
package com.talrotec.tikids.bbt.expertquestion.bean;

import com.framework.model.AbstractModel;
import com.framework.protocal.PPack;

public class PatriarchDeleteReply extends AbstractModel {

	private static final long serialVersionUID = 1L;
	public String fdUserId;
	// 问题UUID
	public String uuId;

	@Override
	public void packData(PPack data) {
		data.pushStr("fdUserId", fdUserId);
		data.pushStr("uuId", uuId);
		super.packData(data);
	}

}
