/*
 * Single no-argument callback, stored by OffLineMainBean as its upload task.
 */
package ftp.upload;

/**
 * 当文件上传完毕时操作
 * 
 */
public interface IUploadFileCallBack {

	public void callback();
}
