/*
 * Field holder for one expert's name, description, post, labels, picture and background addresses,
 * and id, with no behaviour of its own.
 */
package com.talrotec.tikids.bbt.expertquestion.bean;

import com.framework.model.AbstractModel;

/**
 *
 * 专家信息bean 用于展示专家列表
 */
public class ExpertsBean extends AbstractModel{

	public String fdName;
	public String fdDesc;
	public String fdPicUrl;
	public String fdBGUrl;
	public String fdLabels;
	public String fdId;
	public String fdPost;

}
