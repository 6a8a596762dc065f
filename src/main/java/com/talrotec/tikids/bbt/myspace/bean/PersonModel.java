/*
 * Holds one letter-group entry with its last letter's content and time; parseData runs the base
 * parse and then expands imagePath using AttentionProtocal's URL.
 */
package com.talrotec.tikids.bbt.myspace.bean;

import com.framework.model.AbstractModel;
import com.framework.protocal.PParse;
import com.talrotec.tikids.bbt.myspace.protocal.AttentionProtocal;

import java.io.File;

public class PersonModel extends AbstractModel {
	public String userId;
	public String nickname;
	public String fdUuId;
	public String lastLetterContent;
	public String lastLetterTime;
	public String imagePath;
	public String type;
	public int operateCRUD;

	
	
	@Override
	public void parseData(PParse data) {
		super.parseData(data);
		AttentionProtocal ppto = new AttentionProtocal();
		String basePath = ppto.getUrl();
		// The base URL loses every "mobisync" substring and is joined to the relative path with
		// File.separator; calling this twice would prepend the base twice.
		imagePath = basePath.replace("mobisync", "") + File.separator
				+ imagePath;
	
	}
}
