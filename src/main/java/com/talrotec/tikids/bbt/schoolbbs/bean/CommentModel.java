/*
 * One comment record from a reply list. CommentProtocal and FaCommentProtocal set _id from fdUuId
 * and overwrite fdTopicId with the requested topic.
 */
package com.talrotec.tikids.bbt.schoolbbs.bean;

import com.framework.model.AbstractModel;

public class CommentModel extends AbstractModel
{
    public String fdUuId;

    public String userId;

    public String type;

    public String fdTopicId;

    public String fdTitle;

    public String fdContent;

    public String fdCreateDate;

    public int ishaveFollow;

    public int operateCRUD;

    public String nickname;

    public String imagePath;

}
