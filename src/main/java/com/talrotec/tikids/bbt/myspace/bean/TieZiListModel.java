package com.talrotec.tikids.bbt.myspace.bean;

import com.framework.model.AbstractModel;
import com.framework.protocal.PParse;
import com.talrotec.tikids.bbt.myspace.protocal.MyTieProtocal;

import java.io.File;

/**
 * Holds one topic with read and reply counts; parseData runs the base parse, then expands
 * fdImagePath using MyTieProtocal's URL.
 */
public class TieZiListModel extends AbstractModel {

	public String fdUuId;
	public String userId;
	public String userName;
	public int fdReadCount;
	public int fdReplyCount;
	public String fdCreateDate;
	public String fdImagePath;
	public String fdTitle;
	public String fdContent;
	public int operateCRUD;
	public int pageCount;

	@Override
	public void parseData(PParse data) {
		super.parseData(data);
		MyTieProtocal ppto = new MyTieProtocal();
		String basePath = ppto.getUrl();
		// Each "mobisync" substring is cut from the URL before File.separator and the relative
		// path are appended; a repeated call would prefix the path again.
		fdImagePath = basePath.replace("mobisync", "") + File.separator
				+ fdImagePath;
	

	}

}
