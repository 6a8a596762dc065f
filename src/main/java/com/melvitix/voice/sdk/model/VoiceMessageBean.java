package com.melvitix.voice.sdk.model;

/**
 * Public-field holder; size and dates are kept as strings, count and length as ints.
 */
public class VoiceMessageBean {
	public  String id;
	public String  fdVoiceFileName;//文件名称
	public String  fdUrl;//文件地址
	public String  fdExpireDate;//下载截止日期
	public String  fdSize;//文件大小字符串
	public String fdCreateDate;//上传文件时间
	public int fdDownloadCount;//下载次数
	public int fdLen;//录音长度
}
