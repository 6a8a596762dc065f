/*
 * Field holder for a question entry with title, content, creator, creation time, answer count,
 * public flag, type and user picture. isRead defaults to 0, and no packing or parsing is
 * overridden.
 */
package com.talrotec.tikids.bbt.expertquestion.bean;

import com.framework.model.AbstractModel;

/**
 * 我的问题列表
 */
public class EaMyAnswerModel extends AbstractModel{
	/**
	 * 专家最新回答
	 */
	private static final long serialVersionUID = 1L;
	public String fdAnswerCount;
	public String fdContent;
	public String fdCreateTime;
	public String fdCreator;
	public String fdId;
	public String fdIsOpen;
	public String fdTitle;
	public String fdType;
	public String fdUserId;
	public String fdUserPic;
	public String mineFlag;
	public int isRead = 0;
}
