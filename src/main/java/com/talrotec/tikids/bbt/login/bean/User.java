package com.talrotec.tikids.bbt.login.bean;

import com.framework.model.AbstractModel;

/**
 * The login user: LoginUuidProtocol fills uuid, token and rtnCode, and the login protocols send
 * it back to the servers.
 */
public class User extends AbstractModel {

	public String uuid;
	public String token;
	public String fdPsw;
	public String loginType;
	public int rtnCode;
}
