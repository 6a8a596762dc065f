/*
 * Row type for one month bucket of moment media, keyed by its "yyyyMM" id with the year and month
 * split out.
 */
package com.talrotec.tikids.bbt.myBaby.splendidMoments.bean;

import com.framework.model.AbstractModel;

import java.util.List;

public class MomentImagesMonthBean extends AbstractModel {

	public String fdYear;
	public String fdMonth;

	public int imageCount;

	public int videoCount;

	public List imageList;

}
