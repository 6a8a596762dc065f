package com.talrotec.tikids.bbt.myspace.bean;

import com.framework.model.AbstractModel;

/**
 * Plain record of nickname, userId, imagePath and type; unlike its sibling models it adds no
 * parseData step, so imagePath is not rewritten here.
 */
public class SouSuoModel extends AbstractModel {

	public String	nickname;
	public String	userId;
	public String	imagePath;
	public String	type;

}
