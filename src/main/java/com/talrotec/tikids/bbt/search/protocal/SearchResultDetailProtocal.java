/*
 * Fetches the detail record for one clicked search hit and builds the model that matches its type.
 * packData sends tables and id, and also stores tables in a field. parseData later branches on
 * that field, so packData must run first on the same instance with a tables entry. Each branch
 * pops named string fields from the reply and copies them into a YuErModel, MyQuestionModel or
 * SoftwareBean, which it stores under "model".
 */
package com.talrotec.tikids.bbt.search.protocal;

import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.AppBbtmProtocal;
import com.talrotec.tikids.bbt.childcare.bean.YuErModel;
import com.talrotec.tikids.bbt.expertquestion.bean.MyQuestionModel;
import com.talrotec.tikids.bbt.search.bean.SearchBean;
import com.talrotec.tikids.bbt.software.bean.SoftwareBean;

import java.io.File;
import java.util.HashMap;

/**
 * 点击查询结果显示的数据。
 *
 */
public class SearchResultDetailProtocal extends AppBbtmProtocal {
	/**
	 * The type key of the current request, which chooses the fields parseData reads; it stays null
	 * until packData receives a HashMap.
	 */
	private String tables;
	
	@Override
	public int getPID() {
		return 12311;
	}

	@Override
	public String packData(Object value) {
		// Any value that is not a HashMap pushes nothing and leaves tables unchanged.
		if (value instanceof HashMap) {
			HashMap<String, Object> map = (HashMap<String, Object>) value;

			this.tables = (String) map.get("tables");
			pack.pushStr("tables", tables);

			String id = (String) map.get("id");
			pack.pushStr("id", id);

		}
		return pack.getData();
	}

	@Override
	public Object parseData() {
		HashMap<String, Object> map = new HashMap<String, Object>();

		// parse return code
		String rtnCode = parse.popString("rtnCode");
		// rtnCode is stored before the branching, so it is present even when no model is built.
		map.put("rtnCode", rtnCode);

		// If tables is null, this equals call throws. If tables matches none of the constants, the
		// map holds only rtnCode.
		if(tables.equals(SearchBean.TYPE_INFORMATION)){
			// 育儿学堂information
			YuErModel yuErModel = new YuErModel();

			// 文章标题
			String fdTitle = parse.popString("fdTitle");

			// 文章副标题
			String fdSubhead = parse.popString("fdSubhead");

			// 文章添加时间
			String fdPublishDate = parse.popString("fdPublishDate");

			// 文章图片名称
			String fdTitleImageNanme = parse.popString("fdTitleImageNanme");

			// 文章图片路径
			String fdTitleImagePath = parse.popString("fdTitleImagePath");

			// 文章简介
			String fdInfo = parse.popString("fdInfo");

			// 作者
			String fdAuthor = parse.popString("fdAuthor");

			// 内容
			String fdContent = parse.popString("fdContent");
			
			//资讯添加时间
			String fdCreateTime = parse.popString("fdCreateTime");
			
			// A blank image path is kept as it is. Otherwise it is appended, after File.separator
			// (which is "/" on Android), to the protocol URL with every occurrence of "mobisync"
			// removed.
			yuErModel.fdTitle = fdTitle;
			// The path is relative to the BBTM host, as YuErModel.parseData reads it.
			yuErModel.fdTitleImagePath = StringUtils.isNotBlank(fdTitleImagePath)
					? getUrl().replace("mobisync", "") + File.separator + fdTitleImagePath : fdTitleImagePath;
			yuErModel.fdTitleImageName = fdTitleImageNanme;
			yuErModel.fdSubhead =fdSubhead;
			yuErModel.fdContent = fdContent;
			yuErModel.fdInfo = fdInfo;
			yuErModel.fdAuthor = fdAuthor;
			yuErModel.fdPublishDate =fdPublishDate;
			yuErModel.fdCreateTime = fdCreateTime;
			
			map.put("model", yuErModel);
			
		}else if(tables.equals(SearchBean.TYPE_QUESTION)){
			// 专家问题
			MyQuestionModel myQuestionModel = new MyQuestionModel();
			
			// All these reply fields are popped in the order listed. The values of fdSubhead,
			// fdPublishDate, fdTitleImageName, fdIsUse and fdUserType are discarded, and only the
			// rest reach the model.
			String fdTitle = parse.popString("fdTitle");
			parse.popString("fdSubhead");
			parse.popString("fdPublishDate");
			String fdCreateTime = parse.popString("fdCreateTime");
			parse.popString("fdTitleImageName");
			String fdCreator = parse.popString("fdCreator");
			String fdAnswer = parse.popString("fdAnswer");
			String fdQContent = parse.popString("fdQContent");
			String fdAnswerTime = parse.popString("fdAnswerTime");
			String fdUserId = parse.popString("fdUserId");
			String fdExpertId = parse.popString("fdExpertId");
			String fdType = parse.popString("fdType");
			String fdIsOpen = parse.popString("fdIsOpen");
			parse.popString("fdIsUse");
			String fdAContent = parse.popString("fdAContent");
			String fdIsAnswer = parse.popString("fdIsAnswer");
			parse.popString("fdUserType");
			String fdUserPic = parse.popString("fdUserPic");
			String fdExpertPic = parse.popString("fdExpertPic");
			
			myQuestionModel.fdTitle = fdTitle;
			myQuestionModel.fdCreator = fdCreator;
			myQuestionModel.fdAnswer = fdAnswer;
			myQuestionModel.fdQContent = fdQContent;
			myQuestionModel.fdUserPic = fdUserPic;
			myQuestionModel.fdExpertPic = fdExpertPic;
			myQuestionModel.fdCreateTime = fdCreateTime;
			myQuestionModel.fdAnswerTime = fdAnswerTime;
			myQuestionModel.fdUserId = fdUserId;
			myQuestionModel.fdExpertId = fdExpertId;
			myQuestionModel.fdType = fdType;
			myQuestionModel.fdIsOpen = fdIsOpen;
			myQuestionModel.fdAContent = fdAContent;
			myQuestionModel.fdIsAnswer = fdIsAnswer;
			map.put("model", myQuestionModel);
			
		}else if(tables.equals(SearchBean.TYPE_SOFTWARE)){
			// 教育软件
			SoftwareBean softwareBean = new SoftwareBean();
			// All fifteen popped values are copied into the bean, and the reply's fdId goes into
			// the bean's fdid field.
			String fdId = parse.popString("fdId");
			String name = parse.popString("name");
			String titImg = parse.popString("titImg");
			String image = parse.popString("image");
			String addTime = parse.popString("addTime");
			String summary = parse.popString("summary");
			String integral = parse.popString("integral");
			String score = parse.popString("score");
			String remark = parse.popString("remark");
			String url = parse.popString("url");
			String imgUrl = parse.popString("imgUrl");
			String type = parse.popString("type");
			String fileSize = parse.popString("fileSize");
			String money = parse.popString("money");
			String symbol = parse.popString("symbol");
			softwareBean.fdid = fdId;
			softwareBean.name = name;
			softwareBean.titImg = titImg;
			softwareBean.type = type;
			softwareBean.image = image;
			softwareBean.addTime = addTime;
			softwareBean.summary =summary;
			softwareBean.fileSize = fileSize;
			softwareBean.integral = integral;
			softwareBean.score = score;
			softwareBean.remark = remark;
			softwareBean.url = url;
			softwareBean.imgUrl = imgUrl;
			softwareBean.money = money;
			softwareBean.symbol = symbol;
			map.put("model", softwareBean);
		}
		// The caller gets the model under "model" with a concrete type chosen by tables, so it
		// must cast according to the same key it sent.
		return map;
	}
}
