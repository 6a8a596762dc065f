/*
 * Serializable holder for one image's path, uri, size, id, display name, thumbnail path, album and
 * other descriptive fields, with an int selection flag isSecect exposed through a getter and
 * setter.
 */
package com.talrotec.tikids.bbt.myBaby.camera.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 要取的图片信息.
 */
public class ImageInfo implements Serializable{
	/**
	 * 图片的路径
	 */
	public String	path;
	public int ringtoneID;
	/**
	 * 图片的uri
	 */
	public String	uri;
	/**
	 * 图片的大小
	 */
	public int		size;
	/**
	 * 图片的id
	 */
	public int		id;
	public String displayName;
	public String picturecount;
	public String thumbPath;
	public List tag;
	public String fileType;
	public String album;
	
	public int isSecect;	
	public int getIsSecect() {
		return isSecect;
	}
	public void setIsSecect(int isSecect) {
		this.isSecect = isSecect;
	}	
	
}
