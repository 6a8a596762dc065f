/*
 * Receives task events; AbstractUploadTaskBean calls uploadEnded and uploadCanceled on it.
 */
package ftp.upload;

import ftp.IUploadTaskBean;

public interface UploadJobListener {
	public abstract void uploadStarted();
	public abstract void uploadEnded(IUploadTaskBean job);
	public abstract void uploadCanceled(IUploadTaskBean job);
}
