/*
 * Row type for one media file of a moment. It holds the file path, whether it is an image or a
 * video, the owning moment id and the month key in "yyyyMM" form that groups it.
 */
package com.talrotec.tikids.bbt.myBaby.splendidMoments.bean;

import com.framework.model.AbstractModel;

public class MomentImagesBean extends AbstractModel {

	public static final int MOMENT_TYPE_MY = 0;
	public static final int MOMENT_TYPE_OTHER = 1;

	public static final int FILE_TYPE_IMAGE = 0;
	public static final int FILE_TYPE_VIDEO = 1;

	public String fdCommonPath;
	public String fdFilePath;
	public String fdDateTime;
	public int fdFileType;
	public String fdMomentId;
	public int fdMomentType;
	public String fdYearAndMonth;

}
