/*
 * Exposes the UploadRecordBean behind each entry from IUploadTaskBean.getUploadRecordBeans.
 */
package ftp;

import ftp.bean.UploadRecordBean;

public interface IUploadRecordBean {
	public UploadRecordBean getUploadRecordBean();
}
