/*
 * One topic record, cached by TieZiProtocal, FaTieProtocal and TieZiMore, which each set _id from
 * fdUuId. parseData turns the two image paths into full addresses.
 */
package com.talrotec.tikids.bbt.schoolbbs.bean;

import com.framework.model.AbstractModel;
import com.framework.protocal.PParse;
import com.talrotec.tikids.bbt.schoolbbs.protocal.TieZiProtocal;

import java.io.File;

public class TieZiModel extends AbstractModel
{
    public String fdUuId;

    public String userId;

    public String fdType;

    public String fdTitle;

    public String fdContent;

    public String fdCreateDate;

    public int fdReadCount; // 浏览量

    public int fdReplyCount; // 回复数

    public String fdImagePath; // 若有相片，显示该相片url

    public String imagePath; // 用户头像

    public String nickname; // 昵称

    public int ishaveFollow;

    public int pageCount;// 总页数

    public String updateTime;// 更新时间

    public String type;

    public int operateCRUD;
    @Override
    public void parseData(PParse parse)
    {
        super.parseData(parse);
        // The prefix is the TieZiProtocal address with each mobisync removed, plus File.separator.
        // Each call prepends again, so it must run only once per record.
        imagePath = new TieZiProtocal().getUrl().replace("mobisync", "") + File.separator + imagePath;
        fdImagePath = new TieZiProtocal().getUrl().replace("mobisync", "") + File.separator + fdImagePath;
    }
}
