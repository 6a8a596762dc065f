/*
 * Model for one moment as parsed from the server. It holds the text or voice content, the shooting
 * details, the image paths and the video metadata. It implements the download-flag contract by
 * reading and writing the videoFlag field. Parsing sets that flag to the not-begun state for each
 * new moment.
 */
package com.talrotec.tikids.bbt.myBaby.splendidMoments.bean;

import com.framework.model.AbstractModel;
import com.talrotec.tikids.bbt.utils.download.IDownLoadFlag;

public class SplendidMomentsBean extends AbstractModel implements
		IDownLoadFlag {

	public String content;
	/**
	 * "0" - 文本内容； "1"- 声音
	 */
	public String contentType;
	public String name;
	public String shootPlace;
	public String shootTime;
	public String imagePath;
	public int isParentMoment;
	public String fdUuId;
	public String voiceUrl;
	public String voiceTime;
	/**
	 * 视频id
	 */
	public String ccVideoId;
	/**
	 * 视频长度
	 */
	public String ccVideoLen;
	/**
	 * 视频截图
	 */
	public String ccVideoScreen;
	/**
	 * 公共地址
	 */
	public String commonPath;
	/**
	 * 视频地址
	 */
	public String videoPath;
	/**
	 * 视频截图
	 */
	public String thumbnail;

	/**
	 * 视频下载标识
	 */
	public String videoFlag;

	/**
	 * The flag is stored only in videoFlag, so the interface accessors and direct field access
	 * read the same value.
	 */
	@Override
	public String getDownLoadFlag() {
		return videoFlag;
	}

	@Override
	public void setDownLoadFlag(String downLoadFlag) {
		videoFlag = downLoadFlag;
	}

}
