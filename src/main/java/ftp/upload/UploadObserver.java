/*
 * Called with the manager each time AbstractUploadManager.notifyObservers runs.
 */
package ftp.upload;

/** 
 * 根据上传的变化而变化
 *  
 */
public  interface UploadObserver {
	public void onUploadChanged(AbstractUploadManager uploadManager);
}
