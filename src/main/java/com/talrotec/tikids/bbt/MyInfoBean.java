/*
 * User profile bean for the IUserBean interface: pack writes the profile fields into a PPack under
 * string keys, and pars reads them back from a PParse into a given bean. photoPath is only set and
 * read locally; neither pack nor pars touches it.
 */
package com.talrotec.tikids.bbt;

import com.framework.model.imodel.IUserBean;
import com.framework.protocal.PPack;
import com.framework.protocal.PParse;
import com.framework.utils.StringUtils;

public class MyInfoBean implements IUserBean {

	public String userId; //用户Id
	public String uuid;	//设备uuid
	public String username; //用户名

	public String phonenum; //手机号码
	public String email; //邮箱地址
	
	private String photoPath;//头像图片地址

	public String nickname;	//昵称


	public String headimage;	//头像ID

	public void pack(PPack pack)	{
		pack.pushStr("userId", userId);
		pack.pushStr("uuid", uuid);
		pack.pushStr("username", username);
		
		pack.pushStr("phonenum", phonenum);
		pack.pushStr("email", email);

		pack.pushStr("nickname", nickname);

		pack.pushStr("headimage", headimage);
	}

	/**
	 * Fills and returns the passed tempUserBean, not this; a blank username is replaced by userId,
	 * so username "" with userId "42" gives "42".
	 */
	public MyInfoBean pars(PParse pp, MyInfoBean tempUserBean) {
		tempUserBean.userId = pp.popString("userId");
		tempUserBean.uuid = pp.popString("uuid");
		tempUserBean.username = pp.popString("username");
		//如果用户名为空，就用userId代替
		if(StringUtils.isBlank(tempUserBean.username)) {
			tempUserBean.username = tempUserBean.userId;
		}
		tempUserBean.phonenum = pp.popString("phonenum");
		tempUserBean.email = pp.popString("email");
		tempUserBean.nickname = pp.popString("nickname");
		// Reads key "headImage", while pack writes "headimage".
		tempUserBean.headimage = pp.popString("headImage");

		return tempUserBean;
	}



	@Override
	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}



	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public String getUserName() {
		// Returns userId, not the username field.
		return userId;
	}

	public String getUUID() {
		return uuid;
	}


}
