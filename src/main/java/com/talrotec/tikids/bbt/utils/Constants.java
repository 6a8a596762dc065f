/*
 * Holds app-wide numeric limits and one flag key: three pixel-count ceilings and the page sizes
 * used by each paged list screen.
 */
package com.talrotec.tikids.bbt.utils;

/**
 * The pixel limits store the product, not the dimensions: 100*100 gives 10000 pixels, 640*480
 * gives 307200 and 1024*640 gives 655360. The page counts are plain item counts per page.
 */
public class Constants {
    /**100*100大小**/
    public static final int MAXNUMOFPIXELS_100_100 = 100 * 100;
    /**640*480大小**/
    public static final int MAXNUMOFPIXELS_640_480 = 640 * 480;
    /**1024*640大小**/
    public static final int MAXNUMOFPIXELS_1024_640 = 1024 * 640;
    /**Notice公告页面的分页数**/
    public static final int PAGE_COUNT_NOTICE = 5;
    /**Activity活动页面的分页数**/
    public static final int PAGE_COUNT_ACTIVITY = 2;
    /**Moment页面的分页数**/
    public static final int PAGE_COUNT_MOMENT = 5;
    /**Menu页面的分页数**/
    public static final int PAGE_COUNT_MENU = 2;
    /**ToTeacher页面的分页数**/
    public static final int PAGE_COUNT_TO_TEACHER = 10;
    /**ToPresidentViewpager页面的分页数**/
    public static final int PAGE_COUNT_TO_PRESIDENT = 10;
    /**Promote页面的分页数**/
    public static final int PAGE_COUNT_PROMOTE = 5;
    /**ComeIn页面的分页数**/
    public static final int PAGE_COUNT_COME_IN = 10;
    /**Situation页面的分页数**/
    public static final int PAGE_COUNT_SITUATION = 10;
    
    /**是否需要更新首页的未读消息**/
    public static final String KEY_NEED_REFRESH_INDEX_READ_STATUS = "KEY_NEED_REFRESH_INDEX_READ_STATUS";
}
