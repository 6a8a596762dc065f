/*
 * Holds one private letter, with sender, receiver, content and voice details, and is saved by the
 * letter-detail and history requests; parseData expands imagePath using PersonDetailProtocal's URL
 * instead of the attention URL.
 */
package com.talrotec.tikids.bbt.myspace.bean;

import com.framework.model.AbstractModel;
import com.framework.protocal.PParse;
import com.talrotec.tikids.bbt.myspace.protocal.PersonDetailProtocal;

import java.io.File;

public class PersonalDetailModel extends AbstractModel {
	public String types;
	public String groupId;
	public String nickname;
	public String fdUuId;
	public String imagePath;
	public String createDate;
	public String type;
	public String senderId;
	public String receiverId;
	public String content;
	public String duration;
	public int letterType;
	public int state;// 发送状态
	public int isAnonymity;
	public int isShowTime;
	public String voiceFilePath;
	public String localId;

	/**
	 * Sets _id, localId and fdUuId to the same value, so a letter created on the device has its
	 * database key and both id fields in step.
	 */
	public void setLocalUuid(String id) {
		_id = id;
		localId = _id;
		fdUuId = _id;
	}

	@Override
	public void parseData(PParse data) {
		super.parseData(data);
		PersonDetailProtocal pdp = new PersonDetailProtocal();
		String basePath = pdp.getUrl();
		// The "mobisync" text is removed from the protocol URL and the relative image path is
		// appended after File.separator.
		imagePath = basePath.replace("mobisync", "") + File.separator
				+ imagePath;
	}

}
