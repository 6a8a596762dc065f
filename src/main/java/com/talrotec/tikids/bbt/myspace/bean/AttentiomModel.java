/*
 * Holds one followed-user record; once AbstractModel.parseData has run, parseData rewrites
 * imagePath from a relative path into a full address built from AttentionProtocal's URL.
 */
package com.talrotec.tikids.bbt.myspace.bean;

import com.framework.model.AbstractModel;
import com.framework.protocal.PParse;
import com.talrotec.tikids.bbt.myspace.protocal.AttentionProtocal;

import java.io.File;

public class AttentiomModel extends AbstractModel{
	public String	nickname;
	public String	fdUuId;
	public String	imagePath;
	public String	type;
	public int	   operateCRUD;
	public String	followId;//关注者ID
	
	
	
	@Override
	public void parseData(PParse data) {
		super.parseData(data);
		AttentionProtocal ppto = new AttentionProtocal();
		String basePath = ppto.getUrl();
		// Every "mobisync" substring is removed from the URL before the separator and old path are
		// appended, so a second call on the same instance would prefix the address again.
		imagePath = basePath.replace("mobisync", "") + File.separator
				+ imagePath;
	}
	

}
