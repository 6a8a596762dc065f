/*
 * Plain data holder for a cc account's user id and callback address.
 */
package com.talrotec.tikids.bbt.cc.model;

import com.framework.model.AbstractModel;

/**
 * cc账号信息
 */
public class CcUser extends AbstractModel {
    public String userId;//用户id
    public String notifyUrl;	//cc回调地址
}
