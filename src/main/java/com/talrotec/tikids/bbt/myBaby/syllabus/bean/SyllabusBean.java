/*
 * Model for one schedule day: weekday, morning, afternoon and all-day content, with id and date
 * strings.
 */
package com.talrotec.tikids.bbt.myBaby.syllabus.bean;

import com.framework.model.AbstractModel;

public class SyllabusBean extends AbstractModel {
	public String fdUuId;
	public String weekday;// 周
	public String amContent;// 上午
	public String pmContent;// 下午
	public String content;// 全天
	public String actionDate;
}
