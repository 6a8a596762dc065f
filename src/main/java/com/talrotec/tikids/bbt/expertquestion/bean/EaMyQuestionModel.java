/*
 * Field holder for a question entry with title, content, creation time, answer count, type and
 * ids. isRead defaults to 0, and all packing and parsing comes from AbstractModel.
 */
package com.talrotec.tikids.bbt.expertquestion.bean;

import com.framework.model.AbstractModel;

/**
 * 我的问题列表项
 */
public class EaMyQuestionModel extends AbstractModel{
	/**
	 * 我的问题
	 */
	private static final long serialVersionUID = 1L;
	public String fdAnswerCount;
	public String fdContent;
	public String fdCreateTime;
	public String fdId;
	public String fdTitle;
	public String fdType;
	public String fdUserId;
	
	public String mineFlag;
	public int isRead = 0;
}
