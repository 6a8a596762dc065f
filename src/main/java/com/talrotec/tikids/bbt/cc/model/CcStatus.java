/*
 * Holds one video's id and visibility flag for local storage and polling.
 */
package com.talrotec.tikids.bbt.cc.model;

import com.framework.model.AbstractModel;

public class CcStatus extends AbstractModel {

	public String videoId;// 视频编号
	public String isVisible;// 视频是否可见

}
