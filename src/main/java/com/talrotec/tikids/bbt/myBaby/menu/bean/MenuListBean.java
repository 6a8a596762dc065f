/*
 * Holds one week's menu, keyed by its monday string. getSubBeanList returns only what setList
 * stored; the protocols here save the days in their own table, linked by parentId.
 */
package com.talrotec.tikids.bbt.myBaby.menu.bean;

import com.framework.model.AbstractModel;

import java.util.List;

/**
 * 一周菜谱Bean
 */
public class MenuListBean extends AbstractModel {
	public String id;
	public String title;
	public String monday;	
	public String updateTime;
	public List<SubMenuBean> list;

	public void setList(List<SubMenuBean> list) {
		this.list = list;
	}
	
	public List<SubMenuBean> getSubBeanList(){
		return list;
	}
	
}
