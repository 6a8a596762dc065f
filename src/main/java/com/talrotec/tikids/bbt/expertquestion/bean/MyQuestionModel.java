/*
 * Question record whose outgoing pack holds only fdUserId. After the inherited parse fills the
 * fields, it uses fdUuId as the model's _id and turns the relative fdExpertPic into a full address
 * built from the MyQuestionProtocal URL.
 */
package com.talrotec.tikids.bbt.expertquestion.bean;

import com.framework.model.AbstractModel;
import com.framework.protocal.PPack;
import com.framework.protocal.PParse;
import com.talrotec.tikids.bbt.expertquestion.protocal.MyQuestionProtocal;

import java.io.File;

public class MyQuestionModel extends AbstractModel {
	public String fdAnswer;
	public String fdAContent;
	public String fdAnswerTime;
	public String fdCreateTime;
	public String fdCreator;
	public String fdExpertId;
	public String fdExpertPic;
	public String fdIsAnswer;
	public String fdIsOpen;
	public String fdQContent;
	public String fdTitle;
	public String fdType;
	public String fdUserId;
	public String fdUserPic;
	public String fdUuId;
	public int clic = 0;

	@Override
	public void packData(PPack pPack) {
		pPack.pushStr("fdUserId", fdUserId);
	}

	@Override
	public void parseData(PParse pParse) {
		super.parseData(pParse);
		// Runs after super.parseData so that _id takes the freshly parsed fdUuId.
		_id = fdUuId;
		MyQuestionProtocal pro = new MyQuestionProtocal();
		// The base is the protocol URL with every "mobisync" removed, and File.separator, which is
		// "/" on Android, joins it to the picture path.
		String res = pro.getUrl().replace("mobisync", "");
		fdExpertPic = res+File.separator+fdExpertPic;
	}
}
