/*
 * Receives the saved photo's absolute path, or null if saving failed.
 */
package com.talrotec.tikids.bbt.myBaby.camera.view;

public interface ISaveCallBack {
	public void imageLoaded(String path);
}
