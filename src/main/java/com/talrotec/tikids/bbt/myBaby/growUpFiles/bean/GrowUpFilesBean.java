/*
 * Holds one growth-record entry (time label, video path and download flag) and exposes videoFlag
 * through IDownLoadFlag so download code can read and set its state.
 */
package com.talrotec.tikids.bbt.myBaby.growUpFiles.bean;

import com.framework.model.AbstractModel;
import com.talrotec.tikids.bbt.utils.download.IDownLoadFlag;

public class GrowUpFilesBean extends AbstractModel implements IDownLoadFlag {
	public String growTime;
	public String videoPath;
	public String videoFlag;
	@Override
	public String getDownLoadFlag() {
		return videoFlag;
	}

	@Override
	public void setDownLoadFlag(String downLoadFlag) {
		videoFlag=downLoadFlag;
		
	}

}
