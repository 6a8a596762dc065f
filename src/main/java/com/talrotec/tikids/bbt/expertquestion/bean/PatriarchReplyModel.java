/*
 * Request model for a follow-up message on a question. packData pushes the user id, question uuId,
 * content, public flag and recipient id as strings.
 */
package com.talrotec.tikids.bbt.expertquestion.bean;

import com.framework.model.AbstractModel;
import com.framework.protocal.PPack;

/**
 * 追问.
 */
public class PatriarchReplyModel extends AbstractModel {

	private static final long serialVersionUID = -3174855369939596962L;
	public String fdUserId;
	// 问题UUID
	public String uuId;
	// 追问内容
	public String content;
	// 是否公开 1 公开，0 不公开
	public String fdIsOpen;
	// 回复谁的ID
	public String fdReciverUser;

	@Override
	public void packData(PPack data) {
		data.pushStr("fdUserId", fdUserId);
		data.pushStr("uuId", uuId);
		data.pushStr("content", content);
		data.pushStr("fdUserId", fdUserId);
		data.pushStr("fdIsOpen", fdIsOpen);
		data.pushStr("fdReciverUser", fdReciverUser);
		// Runs last, so anything the base class pushes comes after these keys in the pack.
		super.packData(data);
	}

}
