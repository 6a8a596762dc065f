/*
 * Fills DisplayMetrics from the activity's default display and prints a size line built from a
 * string resource plus width "X" height. The resource is read through CacheManager's Application,
 * which must be set first.
 */
package com.framework.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.framework.R;

/**
 * @ClassName: DisplayUtils
 * 
 * @Description: 显示相关的类
 */
public class DisplayUtils {

	/**
	 * 获取显示屏幕数据
	 */
	public static DisplayMetrics getDisplayMetrics(Activity cxt) {
		DisplayMetrics dm = new DisplayMetrics();
		cxt.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int displayHeight = dm.heightPixels;
		int displayWidth = dm.widthPixels;
		String tipsText = CacheManager.getInstance().getApplication().getResources().getString(R.string.kbmc_utils_displaymetrics) + displayWidth + "X" + displayHeight;
		
		System.out.println(tipsText);
		return dm;
	}
}
