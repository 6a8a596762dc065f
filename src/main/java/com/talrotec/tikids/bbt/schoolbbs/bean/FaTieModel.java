/*
 * Topic record for posting. FaTieProtocal uses only its table name, as the key of the stored sync
 * time, while the parsed topics become TieZiModel objects.
 */
package com.talrotec.tikids.bbt.schoolbbs.bean;

import com.framework.model.AbstractModel;

public class FaTieModel extends AbstractModel
{
    public String fdUuId;

    public String userId;

    public String fdTitle;

    public String fdContent;

    public String fdCreateDate;

    public int fdReadCount; // 浏览量

    public int fdReplyCount; // 回复数

    public String fdImagePath; // 若有相片，显示该相片url

    public int ishaveFollow = 0;

    public int pageCount;// 总页数

    public String updateTime;// 更新时间

    public int operateCRUD;

    public String userName;

}
