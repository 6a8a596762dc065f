/*
 * Data model for one school notice, filled from server responses by the notice protocols and
 * stored locally; its _id is copied from fdUuId during parsing.
 */
package com.talrotec.tikids.bbt.myBaby.schoolInform.bean;

import com.framework.model.AbstractModel;

public class SchoolInformBean extends AbstractModel {
    public String fdUuId;
    public String className;      //班级名字
    public int type;              //1班级,3班级活动，4老师感悟，6班级课表，7班级菜谱,8班级班级
    public String title;          //标题
    public String readStatus;
    public String createDate;
    public String imagePath;
    public String content;        //通知内容
    public String commonPath;
    public String informTypeName;
    public String affixFileName;  //附件名称
    public String affixPathName;
    public String affixFileType;
    public String affixLength;
}
