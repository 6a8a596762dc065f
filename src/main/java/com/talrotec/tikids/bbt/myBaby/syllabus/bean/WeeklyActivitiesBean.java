/*
 * Model for one week's activity group; its monday value also serves as the group's row id.
 */
package com.talrotec.tikids.bbt.myBaby.syllabus.bean;

import com.framework.model.AbstractModel;

import java.util.List;

public class WeeklyActivitiesBean extends AbstractModel {
	public String title;// 标题
    public String monday;//周一
    public List subBeanList;//子记录对象
}
