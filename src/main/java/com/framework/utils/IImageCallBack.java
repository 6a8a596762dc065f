package com.framework.utils;

import android.graphics.Bitmap;

/**
 * @ClassName: IImageCallBack
 * @Description: (动态获取图片数据时使用到的指定接口)
 */
public interface IImageCallBack {
	/**
	 * @Description: (图片下载完成后指定的方法)
	 * 
	 * @param imageUrl
	 *            动态加载的图片给予的一个唯一词变量,通过它与已存在的值比对
	 * @param image
	 *            待显示的BitMap对象
	 */
	public void imageLoaded(String imageUrl, Bitmap image);
}
