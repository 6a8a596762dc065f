/*
 * A persistent model for one media download record. Its identity comes from fdid alone, and its
 * download progress is exposed through the IDownLoadFlag accessors.
 */
package com.talrotec.tikids.bbt.software.myMediaLibrary.bean;

import com.framework.model.AbstractModel;
import com.talrotec.tikids.bbt.utils.download.IDownLoadFlag;

public class MediaLibraryBean extends AbstractModel implements IDownLoadFlag{

	public String url;
	public String summary;
	public String name;
	public String fileSize;
	public String imgUrl;
	public String titImg;
	
	public String downloadStatus;
	public String percent;
	public String fdid;
	/**
	 * The progress percentage as a string. The adapter treats "100" as complete and null as not
	 * started.
	 */
	public String downLoadFlag;
	public long downId;
	//文件名称
	public String fileName;
	//文件扩展名
	public String fileExtension;
	
	@Override
	public String getDownLoadFlag() {
		return downLoadFlag;
	}

	@Override
	public void setDownLoadFlag(String downLoadFlag) {
		this.downLoadFlag = downLoadFlag;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fdid == null) ? 0 : fdid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MediaLibraryBean other = (MediaLibraryBean) obj;
		if (fdid == null) {
			if (other.fdid != null)
				return false;
		} else if (!fdid.equals(other.fdid))
			return false;
		return true;
	}
	
}
