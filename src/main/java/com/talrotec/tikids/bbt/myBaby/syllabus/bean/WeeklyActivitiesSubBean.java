/*
 * Model for one day's entry inside a weekly activity group: its text, weekday number and date, up
 * to two image attachments, and a parentId linking it to its group.
 */
package com.talrotec.tikids.bbt.myBaby.syllabus.bean;

import com.framework.model.AbstractModel;

public class WeeklyActivitiesSubBean extends AbstractModel {
    public String uuid;
    public String classId;
    public String commonPath;
    public String fdUpdateDate;
    public String content;// 文字内容
    /**
     * Converted to a string and used as the key into CacheManagerApp.weekMap for the row label.
     */
    public int week;// 星期几
    public String date;// 星期几的日期
    public String affixPathName;// 图片路径名
    public String affixLength;// 图片大小
    public String affixFileType;// 图片类型
    public String affixFileName;// 图片名
	public String affixPathName2;// 图片路径名
    public String affixLength2;// 图片大小
    public String affixFileType2;// 图片类型
    public String affixFileName2;// 图片名
    public String parentId;//父表id
}
