/*
 * Model for one day's summary: a date plus nested entries, each with a teacher message, time and
 * content.
 */
package com.talrotec.tikids.bbt.myBaby.todayGeneralSituation.bean;

import com.framework.model.AbstractModel;

import java.util.ArrayList;

public class TodayGeneralSituationBean extends AbstractModel {
	public String fdUuId;
	public String currentDate;
	
	public ArrayList<TodayGeneralSituationBean> situations; //列表内容
	public String teacherMessage;	
	public String currentTime;
	public String content;
}
