package com.talrotec.tikids.bbt.myBaby.camera.bean;

/**
 * An entry whose filePath is the text "null" is the grid's add-more placeholder.
 */
public class MediaFileBean {
	public int fileType;//6-IMAGE, 4-VEDIO
	public boolean fileSelected;// true:选中  false：没选中
	public String filePath;// voice:arrayindex   image  vedio：path
}
