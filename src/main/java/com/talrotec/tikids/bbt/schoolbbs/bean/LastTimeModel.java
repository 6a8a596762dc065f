/*
 * Last-visit time per board kind; TieZiMore keys each row by type.
 */
package com.talrotec.tikids.bbt.schoolbbs.bean;

import com.framework.model.AbstractModel;

public class LastTimeModel extends AbstractModel
{
    public String lasttime;
    public String type;
}
