package com.talrotec.tikids.bbt.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.framework.activity.IBaseActivity;
import com.framework.base.BaseActivity;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.framework.utils.CustomToast;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.login.act.LoginActivity;
import com.talrotec.tikids.bbt.login.bean.UpdateDataBean;
import com.talrotec.tikids.bbt.login.bean.User;
import com.talrotec.tikids.bbt.login.protocal.LoginProtocal;
import com.talrotec.tikids.bbt.login.protocal.RedSpotAlertProtocal;
import com.talrotec.tikids.bbt.myspace.setting.protocal.GetUserInfoProtocal;
import com.talrotec.tikids.bbt.navigation.MainNavigationActivity;
import com.talrotec.tikids.bbt.setting.pro.RegisterPushServiceProtocal;
import com.talrotec.tikids.bbt.utils.service.PullMessageService;
import com.talrotec.tikids.unicom.R;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class CacheManagerApp {
	
	public static final String SHARED_PREFERENCES_NAME = "3iKids";
	private static CacheManagerApp instance;
	public static final String SD_PATH = Environment
		.getExternalStorageDirectory().getAbsolutePath();
	public static String FILE_CAMERA_PATH;
	public static String FILE_PATH;
	public static String SOFTWARE_DOWNLOAD_PATH;
	public static String SOFTWARE_AV_DOWNLOAD_PATH;
	public static String GET_AV_FILE_FROM_SD_PATH;
	public static String VOICE_PATH;
	public static final String  FOLDER_SCHOOL_INFORM;
	public static final String FOLDER_SOFTWARE_DETAIL = "software";
	public static final String FOLDER_SPLENDID_MOMENT_DETAIL = "splendid";
	public static final String AUDIO_VIDEO_ID = "43490F1D45CE54C9E24B893291157A50";
	public static final String FOLDER_MENU = "menu";
	public static final String FOLDER_SAVE = "3iKids";
	/**校园信息模块的文件夹名称*/
	public static final String FOLDER_SCHOOL_NOTICE = "notice";
	
	public static final String SCHOOL_NOTICE_TYPE_ID_NOTICE = "1";//通知
	public static final String SCHOOL_NOTICE_TYPE_ID_INFORMATION = "2";//资讯
	public static final String SCHOOL_NOTICE_TYPE_ID_ACTIVITY = "3";//活动
	public static final String SCHOOL_NOTICE_TYPE_ID_SHARE = "4";//分享
	public static final String SCHOOL_NOTICE_TYPE_ID_ASSIGNMENT = "5";//任务
	
	
	public static final String VERSION_COMMON = "0";
	public static final String VERSION_ADVANCED = "1";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	
	/**发音文件上传关键字*/
	public static String  VOICE_UPLOAD_OP;
	
	/**发音文件下载*/
	public static String  VOICE_DOWN_PATH;
	public static String VOICE_URL;
	/**
	 * 教育资源地址
	 */
	public static String EDUCATION_RESOURCE_URL;
	public static String ONLINECAMERAURL;
	public static String FTP_FILE_URL;
	public static String SHOOLE_URL;
	public static String PINPAI_URL;
	public static String HUODONG_URL;
	public static String NOTIFY_URL;
	public static String YUER_URL;
	public static String WO_URL;
	public static String URL_BBTM = "http://member.portal.example/bbtm/mobisync";
	public static String URL_IBBS = "http://ibss.portal.example:8180/ibss/";
	public static String versionName; // 客户端版本号
	public static String versionCode; // 客户端版本编码
	/**下载相关常量*/
	public static String DOWN_NOT_BEGIN = "0";
	public static String DOWN_COMPLETE = "-1";
	public static String DOWN_ERROR = "-2";
	
    public static int WIDTH_PIXELS; //设备宽度
    public static String SCHOOLE_ID; //学校ID
    public static String TEARCHER_ID; //老师ID
    public static String TEARCHER_NAME; //老师姓名
    public static String UUID; //用户ID
    public static String USER_SCHOOL_NAME; //用户学校名称
    public static String USER_CLASS_NAME; //用户班级名称
    public static String USER_INTEGRAL;//用户积分
    public static String SCHOOL_INFORM_UNREAD = "0";//校园资讯未读
    public static String SCHOOL_INFORM_READ = "1";//校园资讯已读
    public static String STUDENT_ID; //学生ID
    public static String USER_VERSION_TYPE = "0";//存放版本类型
    public static int TITLE_BAR_HEIGHT; //标题部分高度
    public static String ACTION_DATE;
    public static String END_DATE;
    public static int LOGIN = 0;//用户判断是否登录
    public static int CURRENT_TAB = 0;//当前底部选中的标签
    public static int LOGINFOREXIT = 0;//用于判断是否是用户退出登录跳转登录界面
    public static String HEAD_IMAGE_NAME;//头像名称
	public static String LOGIN_TOKEN;
	public static User USER;
	public static String REMARK;
	public static String PRESIDENT_ID ;
	public static String PASSWORD = "0";
	public static HashMap<String,String> weekMap;
	static HashMap<String,String> paramMap;
	static MyInfoBean myInfoBean;
	public static boolean ISSHOW = true;
	public static boolean ISTEST;
	public static String USER_NAME;
	public static String loginFailMsg = "";
	public static int isUpdateHead = 0;
	public static String SEPARATOR = String.valueOf('\u0001');
	public static boolean isLogout = false;
	public static String FTP_PWD;
	public static String FTP_ACROSS;
	public static String GENERAL_FTP_PWD;
	public static String GENERAL_FTP_ACROSS;
	public static String V_TAB_TODAY = "tab1";
	public static String V_TAB_COME_OUT = "tab2";
	public static String V_TAB_SCHOOL_INFO = "tab3";
	public static String V_TAB_MOMENT = "tab4";
	public static String V_TAB_GROW = "tab5";
	public static String V_TAB_SYLLABUS = "tab6";
	public static String V_TAB_MENU = "tab7";
	public static String V_TAB_NULL= "tab8";
	
	  public static String getPath(){ 
		  String path = "";
		  try {
			  path=SD_PATH+CacheManager.getInstance().getSdPhotoPath();
		  }catch (Exception e) {
			  path=SD_PATH;
		  }
		  return path;
	  }
	
	static {
		FILE_CAMERA_PATH = CacheManager.getInstance()
				.getRootPath()
				+ File.separator
				+ "DCIM" + File.separator + "Camera" + File.separator;
		FILE_PATH = CacheManager.getInstance()
				.getAbsoluteKbmcPath(false)
				+ "download/";
		
		SOFTWARE_DOWNLOAD_PATH = CacheManager.getInstance()
				.getSdPhotoPath()
				+ "/download/";
		
		SOFTWARE_AV_DOWNLOAD_PATH = CacheManager.getInstance()
				.getSdPhotoPath()
				+ "/download/av/";	
		
		GET_AV_FILE_FROM_SD_PATH = CacheManager.getInstance()
				.getAbsoluteKbmcPath(false)
				+ "download/av/";
		VOICE_PATH = CacheManager.getInstance()
		.getAbsoluteKbmcPath(false)
		+ "voice/";
		FOLDER_SCHOOL_INFORM = CacheManager.getInstance()
				.getAbsoluteKbmcPath(false)
				+ "schoolInform_affix/";
	}
	
	public CacheManagerApp() {
		paramMap=new HashMap<String, String>();
		Application aap = CacheManager.getInstance().getApplication();
		paramMap.put("jiaoyu", aap.getString(R.string.Information_0));
		paramMap.put("BAOJIAN", aap.getString(R.string.Information_1));
		paramMap.put("XINLI", aap.getString(R.string.Information_2));
		paramMap.put("YINGYANG", aap.getString(R.string.Information_3));
		paramMap.put("ZAOJIAO", aap.getString(R.string.Information_4));
		paramMap.put("ZAOJIAOLEI", aap.getString(R.string.Question_0));
		paramMap.put("XINLILEI", aap.getString(R.string.Question_1));
		paramMap.put("JIANGKANGLEI", aap.getString(R.string.Question_2));
		paramMap.put("060F005A7F7E7996F0A6954B9A3CFE30", aap.getString(R.string.soft_audiobook));
		paramMap.put("711537B286FC90AFB19B89796EEB611E", aap.getString(R.string.soft_games));
		paramMap.put("43490F1D45CE54C9E24B893291157A50", aap.getString(R.string.soft_aduio_video));
		
		weekMap = new HashMap<String, String>();
		weekMap.put("1", aap.getString(R.string.week_monday));
		weekMap.put("2", aap.getString(R.string.week_tuesday));
		weekMap.put("3", aap.getString(R.string.week_wednesday));
		weekMap.put("4", aap.getString(R.string.week_tursday));
		weekMap.put("5", aap.getString(R.string.week_friday));
		weekMap.put("6", aap.getString(R.string.week_saturday));
		weekMap.put("7", aap.getString(R.string.week_sunday));
	}

	public static CacheManagerApp getInstance() {
		if (instance == null) {
			instance = new CacheManagerApp();
		}
		return instance;
	}
	
	public  static String getParamValue(String key,String defalutStr){
		String value=paramMap.get(key);
		if(value==null||value.equals("")){
			value=defalutStr;
		}
		return value;
	}
	/** 判断是否存在SDcard*/
	public static boolean getSdCard() {
		boolean flag = false;
		String sdcard = Environment.getExternalStorageState();
		if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}
	
	public static void getUserInfoAndSave(final boolean isShowdlg, final Activity ac,final boolean isLogin,final 
			String mes,final String userPassword,final String userName,final int savePwFlag,final boolean 
				isAutoLogin,final boolean isJpush){
		//获取个人信息
		GetUserInfoProtocal getUserInfoProtocal = new GetUserInfoProtocal();
		NetTask netTask = new NetTask(getUserInfoProtocal,
				CacheManagerApp.LOGIN_TOKEN) {
			@Override
			protected void onResponse(NetTask task, Object obj) {
				if(ISSHOW){
					HashMap<String, Object> map = (HashMap<String, Object>) obj;
					myInfoBean = new MyInfoBean();
					int rtnCode = (Integer) map.get("rtnCode");
					if (rtnCode != 1) {
						((BaseActivity)ac).showToast(ac.getResources().getString(R.string.huoqushibai), 1);
					} else {
						myInfoBean = (MyInfoBean) map.get("tempUserBean");
						CacheManager.getInstance().setUser(myInfoBean);
						JPushInterface.setAlias(ac, myInfoBean.uuid, null);
						//登陆工具类
						LoginProtocal lopro = new LoginProtocal();
						NetTask task2 = new NetTask(lopro, USER){
							@Override
							protected void onResponse(NetTask arg0, Object data) {
								HashMap<String, Object> map = (HashMap<String, Object>)data;
								if ((Integer) map.get("rtnCode") == 1) {
									String updateUrl = (String) map.get("updateUrl");
									
									RegisterPushServiceProtocal pushServiceProtocal = new RegisterPushServiceProtocal();
									NetTask nt=new NetTask(pushServiceProtocal,((MyInfoBean) CacheManager.getInstance().getUserBean()).uuid) {
										
										@Override
										protected void onResponse(NetTask task, Object obj) {
										}
									};
									((BaseActivity)ac).sendTask(nt, isShowdlg);
									if (ac instanceof LoginActivity) {
										// 登录后为用户开启推送消息
										HashMap<String, String> pushMap = new HashMap<String, String>();
										pushMap.put("fdUserId", ((MyInfoBean) CacheManager.getInstance().getUserBean()).getUserId());
										pushMap.put("fdCanSendFlg", "1");//默认开启
										((LoginActivity) ac).switchPushMessageSestting(pushMap);
									}
										if (isLogin) {
											 
											CacheManagerApp.deleteLetterDate();
											
											CacheManagerApp.LOGIN = 1;
											if (mes != null && !mes.equals("")) {
												((BaseActivity)(ac)).showToast(mes, 1);
											}
											
											//用户登录成功后，存储用户名和密码信息
											SharedPreferences sharedPreferences = ac.getSharedPreferences(
													SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
											//存入数据
											SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
											if (CacheManagerApp.ISTEST) {
												editor.putInt("flag", 0);
												editor.commit();
											} else {
												//保存相关用户名和密码信息
												editor.putString("password", userPassword);
												editor.putString("username", userName);
												editor.putString("userid", myInfoBean.uuid);
												editor.putInt("flag", savePwFlag);
												editor.commit();
											}
											// The pull messages start once logged in; the service then sets its daily alarms.
											PullMessageService.startAction(ac);
											
											ac.setResult(Activity.RESULT_OK);
											if (isShowdlg) {
												((BaseActivity)(ac)).showToast(ac.getResources().getString(R.string.denglucehnggong), 0);
											}
											TIKidsApp.isExit = false;
											if (ISSHOW) {
												if (!isAutoLogin) {
													Intent intent = new Intent(
															ac,
															MainNavigationActivity.class);
													ac.startActivity(intent);
													ac.finish();
												} else {
													if(isJpush){
														ac.finish();
													}
													Intent intent = new Intent(
															ac,
															MainNavigationActivity.class);
													if(updateUrl!=null&&!"".equals(updateUrl)){
														intent.putExtra("updateUrl", updateUrl);
													}
													ac.startActivity(intent);
													ac.finish();
													
													Intent intent1 = new Intent();
													intent1.setAction("AutoLogin");
													ac.sendBroadcast(intent1);
												}
											}
										}
										String version = null;
										
										/**得到当前版本号并传给服务器**/
										try {
											PackageInfo pi = ac.getPackageManager().getPackageInfo(ac.getPackageName(),
											        PackageManager.GET_ACTIVITIES);
											version = pi.versionName;
										} catch (PackageManager.NameNotFoundException e) {
											e.printStackTrace();
										} 
									
										ISSHOW = true;
										RedSpotAlertProtocal protocal = new RedSpotAlertProtocal();
										HashMap<String, Object> hashMap = new HashMap<String, Object>();
										hashMap.put("userId", UUID);
										hashMap.put("schoolId", SCHOOLE_ID);
										hashMap.put("version", version);

										NetTask task = new NetTask(protocal, hashMap) {

											@Override
											protected void onResponse(NetTask task, Object obj) {
	
												UpdateDataBean updateDataBean = (UpdateDataBean) obj;
												Intent itent = new Intent("visible_alert");
												
												if(updateDataBean!=null&&updateDataBean.updateStatus!=0){
													if(updateDataBean.updateStatus==1){
														itent.putExtra("visible", true);
													}else
													if(updateDataBean.updateStatus==2){
														itent.putExtra("visible", false);
													}
												}else{
													itent.putExtra("visible",true);
												}
												itent.putExtra("module","updateAppSoft");
												itent.putExtra("updateData", updateDataBean);
												ac.sendBroadcast(itent);
											}
	
										};
	
										((IBaseActivity) ac).sendTask(task, false);
								}
							}
							protected void onResopnseFinished(int respCode, Object obj) {
								if (respCode == 0) {
									CustomToast ct = new CustomToast(ac);
									ct.show(ac.getString(
											R.string.shcool_can_not_link));
								}
							}
						};
						((IBaseActivity)ac).sendTask(task2, isShowdlg);
						//头像
						String headimageStr = myInfoBean.headimage;
						//转换字符串为bitmap
						Bitmap bitmap = Utils.stringToBitmap(headimageStr);
						try {
							HEAD_IMAGE_NAME = CacheManager.getInstance()
									.getUserBean().getUserName()
									+ ".jpg";
							//保存头像
							Utils.saveImageFile(ac, bitmap,
									HEAD_IMAGE_NAME);
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
				}
				ISSHOW = true;
			}
		};
		((BaseActivity)ac).sendTask(netTask, isShowdlg);
	}
	
	public static void loginByProtocal(final Activity ac,final User user){
		//登陆工具类
		LoginProtocal lopro = new LoginProtocal();
		NetTask task2 = new NetTask(lopro, user){
			@Override
			protected void onResponse(NetTask task, Object data2) {
				HashMap<String, Object> map = (HashMap<String, Object>)data2;
				if ((Integer) map.get("rtnCode") == 1) {
					RegisterPushServiceProtocal pushServiceProtocal = new RegisterPushServiceProtocal();
					NetTask nt=new NetTask(pushServiceProtocal,((MyInfoBean) CacheManager.getInstance().getUserBean()).uuid) {
						
						@Override
						protected void onResponse(NetTask task, Object obj) {
						}
					};
					((BaseActivity)ac).sendTask(nt, false);
				}
			}
			protected void onResopnseFinished(int respCode, Object obj) {
				if (respCode == 0) {
					CustomToast ct = new CustomToast(ac);
					ct.show(ac.getString(
							R.string.shcool_can_not_link));
				}
			}
		};
		((IBaseActivity)ac).sendTask(task2, false);
	}
	
	/**
	 * 根据图片地址，获得文件路径名
	 * @param imageUrl 图片url
	 * @param isGlobal 是否保存在全局
	 * @param folderPath 文件夹路径
	 * @param isHide 是否隐藏文件名后缀
	 * @return 文件路径名
	 */
    public static String getFilePathByUrl(String imageUrl,boolean isGlobal,String folderPath,boolean isHide) { 
    	String folderPathName = null;
    	if(folderPath == null){
    		folderPathName = "";
    	}else{
    		folderPathName = folderPath+File.separator;
    	}
    	String filePathname = null;
    	URL myFileUrl = null;   
	    try {   
	       myFileUrl = new URL(imageUrl);
	       String photoname = myFileUrl.getFile(); //获取url的特定路径
	       
	       String[] split = photoname.split(File.separator);
	       int length=0;
	       if(split!=null){
	    	   length=split.length;  
	       }
	       if(length>0){
	    	   photoname=split[length-1];
	    	   if(isHide){//是否将文件名称后缀隐藏
	    		   int dotIndex = photoname.lastIndexOf(".");
	    		   if(dotIndex >= 0){
	    			   photoname = photoname.substring(0,dotIndex);
	    		   }
	    	   }
	       }
	       filePathname = CacheManager.getInstance().getAbsoluteKbmcPath(isGlobal)+folderPathName+photoname;
	    }catch (MalformedURLException e) {   
	       e.printStackTrace();   
	    }  
		return filePathname;
    }

	static void deleteLetterDate() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, - 1); // 减1是上个月
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String lastMonthDate = sf.format(c.getTime());
		
		SQLiteDatabase db = CacheManager.getInstance().getWritableDatabase();
		/**将私信放入垃圾箱**/
		String letterSql = " update   PersonalDetailModel  set state=2 "+
			 " where state=1 " ;
		
		db.execSQL(letterSql);
		
		/**删除超过一个月且在垃圾箱的私信**/
		letterSql=	" delete " +
					" from  PersonalDetailModel   where state=2 " +
					" and createDate < '"+ lastMonthDate +"'"; 
		
		db.execSQL(letterSql);
	}
     
	
	public static String DOWNURL ;

}
