/*
 * Shared constants: integer protocol IDs that select a server request, the 1 and 0 success and
 * failure flags, and the response keys for the return code and the message. IDs are grouped by
 * their high hex digit (0x1xxx, 0x2xxx, 0x3xxx, 0x6xxx, 0x7xxx, 0x8xxx, 0x9xxx, 0xAxxx). Several
 * names share one value, so code that receives only the number cannot tell those names apart.
 */
package com.talrotec.tikids.bbt;

/**
 * 协议
 */
public class AppProtocalCommon {
	/**
	 * 首页面请求参数
	 */
	public static final int PARAMS_PID = 0x3001;//12289
	/**
	 * 首页面大家都在问等栏目
	 */
	public static final int YUERDAQUAN = 0x1001;
	/**
	 * The 0x100x IDs run in sequence after YUERDAQUAN at 0x1001.
	 */
	public static final int YUERGENGDUO = 0x1002;
	public static final int YUERXIALA = 0x1003;
	/**
	 * 提问
	 */
	public static final int TI_QUESTION = 0x2002;//8194
	/**
	 * 达人圈
	 */
	public static final int EA_PATRIARCH_MAKE_REPLY = 0x2009;// 家长发表回复接口 more
	/**
	 * 达人列表
	 */
	public static final int FIND_EXPERTS = 0x2005;// 找达人前5条数据 8197
	/**
	 * 针对某个专家的问题回复列表 8200
	 */
	public static final int EA_SPECIFIC_ANSWER_QUESTION_LSIT = 0x2008;// 
	/**
	 * 最新问题前10条列表 8198
	 */
	public static final int EA_NEW_ALL_QUESTION_LSIT = 0x2006;//
	/**
	 * 家长删除回复我 8208
	 */
	public static final int EA_PATRIARCH_DELETE_HIS_REPLY = 0x2010;//家长删除回复我
	/**
	 * 成功标志
	 */
	public static final int SUCCESS_FLAG = 1;
	/**
	 * 失败标志
	 */
	public static final int FAILUR_FLAG = 0;
	/**
	 * The 0x7xxx IDs below are in declaration order, not value order; before adding one, check the
	 * whole class for a free value, since equal values cannot both be case labels in one switch.
	 */
	public static final int TIEZILIEBIAO=0x7001;
	public static final int YIJIAN=0x3014;
	public static final int TUIGUANG=0x3015;
	public static final int SOUSUO=0x7014;
	public static final int TIZMORE=0x7015;
	public static final int BBSHEAD=0x7016;
	public static final int SCGOOLURL=0x3008;
	public static final int FTIE=0x7002;
	public static final int PERSONALZU=0x7011;
	public static final int PERSONLIST=0x7012;
	public static final int SENDPERSONAL=0x7013;
	public static final int LOGIN=0x7010;
	public static final int QUXIAOGUANZHU=0x7006;
	public static final int JIAGUANZHU=0x7005;
	public static final int  TIEZI_LIST=0x7007;
	/**
	 * 软件相关协议编号
	 */
	public static final int SOFTWARE_PARAMETER_PID = 0x3010;//12304
	/**
	 * The software IDs 0x3011 and 0x3012 follow SOFTWARE_PARAMETER_PID at 0x3010, while
	 * READ_RECEIPT_PID sits in the 0x6xxx range among the others here.
	 */
	public static final int SOFTWARE_LIST_PID = 0x3011;//
	public static final int SOFTWARE_DOWNLOAD_PID = 0x3012;//
	public static final int READ_RECEIPT_PID = 0x6014;    //消息已读回执接口
	public static final int VERSION = 0x3013;//
	/**
	 * 关注列表接口
	 */
	public static final int GUANZHU_LIST = 0x7008;//
	public static final int COMMENT_LIST= 0x7003;//
	public static final int COMMENT= 0x7004;//
	public static final int FANS_LIST= 0x7009;//
	  /** 获取验证码协议编号  下发验证码(ID) */
    public final static int SEND_AUTH_CODE_PID = 0x8001;//32769
    /** 验证验证码协议编号 */
    public final static int VERIFY_AUTH_CODE_PID = 0x8002;//32770
    /** 消息推送服务注册协议编号 */
    public final static int REGISTER_PUSH_SERVICE = 0x9001;// 注册推送服务address ID (client)
    /**
     * PULL_MESSAGE_PID and PROMOTE_LIST_PID both equal 0x9002, so a switch on the number can have
     * only one of them as a case label.
     */
    public final static int PULL_MESSAGE_PID = 0x9002; //获取消息
    public final static int PROMOTE_MORE_PID = 0x9003; //首页推荐
    /**
     * Same value, 0x9003, as PROMOTE_MORE_PID.
     */
    public final static int PUSH_ON_OFF = 0x9003;      //消息推送开关状态
    public final static int PUSH_MESSAGE_SWITCH = 0x9004;
    public final static int PROMOTE_LIST_PID = 0x9002; //首页推荐
	/**
	 * Same value, 0x2006, as EA_NEW_ALL_QUESTION_LSIT; the uppercase X in the literal does not
	 * change the value.
	 */
	public final static int ALL_QUESTION=0X2006;//公共接口，全部问题
	/**
	 * 红点提醒
	 */
	public final static int RED_SPOT_ALERT_PID = 0xA001;//红点提醒协议
	/**微评接口*/
    public static final int DAJIAMORE =0x2004;
	/**我的问题*/
	public static final int MY_QUESTION = 0x2001; 
	
	/**二级菜单协议*/
	public static final int MENU_PID = 0x6005;//24581
	/**今日概况*/
	public static final int TODAY_GENERALSITUATION_PID = 0x6009;//  24585
	/**精彩瞬间*/
	public static final int SPLENDID_MOMENTS_PID = 0x6006;//  24582
	/**校园公告*/
	public static final int CAMPUS_NOTICE_PID = 0x6007;//   24583
	
	 
	/**一级菜单*/
	public static final int NEW_MENU_PID = 0x6022;//  24610
	/**
	 * Sits between MY_BABY_HOME_PID at 0x6019 and the history IDs that start at 0x6021.
	 */
	public static final int WEEKLY_ACTIVITIES_PID=0x6020;
	/**通知*/
	public static final int GO_OUT_AND_COME_IN_NOTE_PID = 0x6003;
	 
	/**返回码*/
	public static final String RETUREN_CODE_KEY="rtnCode";
	/**返回信息数据*/
	public static final String RETUREN_MSG_KEY="msg";
	/** 我的宝宝等 所有接口*/
	public static final int MY_BABY_HOME_PID=0x6019;//24601
	/**我的宝宝历史浏览*/
	public static final int WEEKLY_ACTIVITIES_HISTORY_PID=0x6021;//   24609
	/**进出校园历史记录*/
	public static final int GO_OUT_AND_COME_IN_NOTE_HISTORY_PID=0x6025;//24613
	/**精彩瞬间历史记录*/
	public static final int SPLENDID_MOMENTS_HISTORY_PID=0x6024;//24612
	/**二级菜单历史记录*/
	public static final int MENU_HISTORY_PID=0x6023;//24611
	
	/** CC认领老师 */
	public static final int CC_HANDLE_STATUS = 0x6031;//24625
	
	/**校园公告历史记录*/
	public static final int CAMPUS_NOTICE_HISTORY_PID=0x6026;
	/**论坛历史记录*/
	public static final int FORUM_HISTORY_PID=0x7017;// 28695
	
	/**黑板搜索*/
	public static final int SEARCH_PID=0x3016;// 12310
	/**黑板搜索详情*/
	public static final int SEARCH_RESUlT_DETAIL_PID=0x3017;// 12311
	
}
