/*
 * Public-field model of one promotion item; the protocols copy Id into the inherited _id before
 * storing it.
 */
package com.talrotec.tikids.bbt.promote.bean;

import com.framework.model.AbstractModel;

public class PromoteBean extends AbstractModel {
	public String Id;
	public String title;
	public String content;
	public String createName;
	public String sendDate;
	public String coverImgUrl;
	public String htmlUrl;
	public String linkUrl;
	public String remark;
	public int checkFlag;
	
}
