/*
 * Plain field holder for a question entry with content, title, creator, creation time, answer
 * count, type and ids. isRead starts at 0, and packing and parsing are inherited from
 * AbstractModel.
 */
package com.talrotec.tikids.bbt.expertquestion.bean;

import com.framework.model.AbstractModel;

public class AuthorityModel extends AbstractModel {
	/**
	 * 专家回答问题
	 */
	private static final long serialVersionUID = 1L;
	public String fdContent;
	public String fdCreateTime;
	public String fdCreator;
	public String fdTitle;
	/**
	 * 专家回答问题数目
	 */
	public String fdAnswerCount;
	public String fdId;
	public String fdType;
	public String fdUserId;
	public String mineFlag;
	public int isRead = 0;

}
