/*
 * Holds one attendance record: the record id, the date, the in and out times, and a leave flag
 * that marks leave when it equals 1.
 */
package com.talrotec.tikids.bbt.myBaby.goOutAndComeInNote.bean;

import com.framework.model.AbstractModel;

public class GoOutAndComeInBean extends AbstractModel {

	public String	fdUuId; // 条目编号
	public String	currentDate; // 考勤日期
	public String	outTime; // 出时间
	public String	inTime; // 入时间
	public int		absence; // 是否请假

	public String	fdUpdateDate;

}
