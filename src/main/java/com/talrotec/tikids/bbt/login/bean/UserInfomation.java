/*
 * Data holder for a user's uuid, nickname, head image and image date.
 */
package com.talrotec.tikids.bbt.login.bean;

import com.framework.model.AbstractModel;

public class UserInfomation extends AbstractModel{

	public String uuids;
	public String nickNames;
	public String headImages;
	public String headImageDate;
}
