package com.talrotec.tikids.bbt.myBaby.bean;

import com.framework.model.AbstractModel;

/**
 * One home-list entry. The type picks the row's icon and layout, and a read status of "1" means
 * read.
 */
public class MyBabyHomeBean extends AbstractModel
{
	public String fdUuId;  //主键
	public String fdType;  //栏目类型
	public String fdLabel; //班级通知细项类型
	public String readStatus; //未读状态
	public String fdTitle; //标题
	public String fdContent; //内容
	public String fdCreateDate; //生成日期
	public String fdUpdateDate; //最新修改日期
	public String fdLoseDate; //过期失效日期
	public int isTop;   //置顶
	public int operateCRUD; //增删改标识
	public String sortDate; //排序日期
}
