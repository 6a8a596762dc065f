/*
 * Holds one meal record, stored through AbstractModel. imagePath holds image URLs joined by "@",
 * which MenuDetailGridviewAdapter splits.
 */
package com.talrotec.tikids.bbt.myBaby.menu.bean;

import com.framework.model.AbstractModel;

/**
 *菜谱表
 */
public class MenuBean extends AbstractModel {

	public String fdUuId;        // "uuid"
	public String mealDate;	     // "mealDate"
	public String mealType;      // "mealType"
	public String mealContent;   // "mealContent"
    public String imagePath;     // "imagePath"
	
}
