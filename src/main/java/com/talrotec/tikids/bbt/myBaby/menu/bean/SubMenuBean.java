/*
 * Holds one day of a week menu. parentId is the owning week's monday, week is the weekMap key for
 * the day label, and the five content fields hold that day's meal text.
 */
package com.talrotec.tikids.bbt.myBaby.menu.bean;

import com.framework.model.AbstractModel;

/**
 * 一周菜谱子Bean
 */
public class SubMenuBean extends AbstractModel {
	public String parentId;
	public String uuid;
	public int week;
	public String date;
	public String zaocanContent;
	public String zaojiacanContent;
	public String wucanContent;
	public String wujiacanContent;
	public String wancanContent;
	public String fdUpdateDate;
}
