/*
 * Holds one article row, stored in the local database and filled by protocol parsing. parseData
 * keys the row by the server fdUuId and turns a relative title-image path into a full address.
 */
package com.talrotec.tikids.bbt.childcare.bean;

import android.util.Log;

import com.framework.model.AbstractModel;
import com.framework.protocal.PParse;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.childcare.protocal.YuErProtocal;

import java.io.File;

public class YuErModel extends AbstractModel{
	public String	fdUuId;
	public String	fdTitle;//标题
	public int clickIndex = 0;//是不是点击过
	public String	fdSubhead;
	public String	fdTitleImageName;
	public String	fdTitleImagePath;
	public String	fdAuthor;
	public String	fdInfo;//简介
	public String	fdContent;
	public String	fdPublishDate;//发布日期
	public String fdCreateTime;//服务器添加时间
	public String fdType;
	
	
	@Override
	public void parseData(PParse parse) {
		super.parseData(parse);
		this._id = fdUuId; 
		if (StringUtils.isNotBlank(fdTitleImagePath)) {
			// The prefix is the protocol URL with "mobisync" removed, joined by the file
			// separator. So "a.jpg" becomes that prefix, a slash, then "a.jpg".
			fdTitleImagePath = new YuErProtocal().getUrl().replace("mobisync", "")+File.separator+fdTitleImagePath;
			Log.i("lujing", fdTitleImagePath);
		}
	}
	
}
