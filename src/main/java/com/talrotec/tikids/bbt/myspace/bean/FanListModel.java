/*
 * Holds one fan record; parseData lets the base class parse first, then turns imagePath into a
 * full address using AttentionProtocal's URL.
 */
package com.talrotec.tikids.bbt.myspace.bean;

import com.framework.model.AbstractModel;
import com.framework.protocal.PParse;
import com.talrotec.tikids.bbt.myspace.protocal.AttentionProtocal;

import java.io.File;

public class FanListModel extends AbstractModel{
	public String fdUuId;
	public String nickname;
	public String fansId;
	public String imagePath;
	public String type;
	public int operateCRUD;
	
	@Override
	public void parseData(PParse data) {
		super.parseData(data);
		AttentionProtocal ppto = new AttentionProtocal();
		String basePath = ppto.getUrl();
		// All "mobisync" occurrences are removed from the URL, then File.separator and the stored
		// relative path are appended.
		imagePath = basePath.replace("mobisync", "") + File.separator
				+ imagePath;
	
	}

}
