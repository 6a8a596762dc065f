/*
 * Field holder for one follow-up entry tied to a question through fdId, with sender, recipient,
 * content, creation time, public flag, head image, operation type and an expert-or-parent marker;
 * no packing is overridden.
 */
package com.talrotec.tikids.bbt.expertquestion.bean;

import com.framework.model.AbstractModel;

/**
 * 追问.
 */
public class SpecificQuestionAnswerModel extends AbstractModel {

	public String uuId;
	// 问题ID
	public String fdId;
	public String fdCreator;
	public String fdCreateTime;
	public String fdUserId;
	public String fdReciverUser;
	// 操作类型
	public String operateCRUD;

	public String fdContent;

	public String fdIsOpen;

	// 头像
	public String fdHeadImage;

	// '1'是专家0是家长
	public String fdIsExpert;

}
