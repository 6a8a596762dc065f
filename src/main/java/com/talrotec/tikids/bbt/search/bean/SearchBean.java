/*
 * Holds one search hit. The constants name the three tables a hit can come from, and the public
 * fields carry its id, title, type, date and summary.
 */
package com.talrotec.tikids.bbt.search.bean;

import com.framework.model.AbstractModel;

public class SearchBean extends AbstractModel {
	/**
	 * 资讯
	 */
	public static final String TYPE_INFORMATION = "tbinformation";
	/**
	 * 问题
	 */
	public static final String TYPE_QUESTION = "tbquestion";
	/**
	 * 智慧
	 */
	public static final String TYPE_SOFTWARE = "tbwisdom";
	
	public String id;
	public String title;
	public String category1;
	public String date;
	public String summary;
}
