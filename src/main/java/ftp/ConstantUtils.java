/*
 * Holds app-wide values: a lazily created singleton wraps an in-memory key-to-object map and two
 * private SharedPreferences files, next to static FTP path prefixes, user-type codes and count
 * strings. Callers store values with a push method and read them back with the matching pop method
 * or a URL getter, so each key must be read with the type it was stored as. The constructor reads
 * the Application from CacheManager, so that must be ready before the first getInstance call.
 * Flags in the autoUpdate file survive restarts; the map does not.
 */
package ftp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.framework.utils.CacheManager;

import ftp.upload.UploadObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConstantUtils {

	public static int LETTERGROUPCOUNT;
	
	// 教师身份
	public final static int USER_TYPE_TEACHER = 0x00000001; // 教师
	// 学生（家长）身份
	public final static int USER_TYPE_STUDENT = 0x00000000; // 学生（家长）
	
	
	//课程表
	public final static String FTP_PATH_COURSE = "course/";
	//食谱
	public final static String FTP_PATH_RECIPE = "recipe/";
	//学校通知
	public final static String FTP_PATH_SCHOOLINFORM = "schoolInform/";
	//成长
	public final static String FTP_PATH_GROW = "grow/";
	//美篇
	public final static String FTP_PATH_MOMENT = "moment/";
	
	public static final String KEY_URL_BBTS = "KEY_URL_BBTS";
	public static final String KEY_URL_BBTM = "KEY_URL_BBTM";
	public static final String KEY_URL_IBSS = "KEY_URL_IBSS";
	
	public static UploadObserver historyActivityInstance;
	public static String alias = "";
	//教学情景计数
	public static String situationSet = "";
	//课程表计数
	public static String syllabusSet = "";
	//食谱计数
	public static String recipeSet = "";
	//美篇计数
	public static String momentSet = "";
	//校园信息计数
	public static String schoolInfoSet = "";
	//班级圈计数
	public static String classInfoSet = "";
	//	模板计数
	public static String situationTemplateSet = "";
	
	public static boolean isGoToMain;

	private static ConstantUtils instance = null;

	private SharedPreferences mPrefs;

	private SharedPreferences autoUpdate;
	
	private Map constants;
	
	public List selectStuList = new ArrayList<>();
	
	public static final String VOICDOWNPATH = "voicDownPath";
	public static final String VOICURL = "voicUrl";
	public static final String VOICUPLOADOP= "voicUploadOp";
	
	private ConstantUtils() {
		mPrefs = CacheManager.getInstance().getApplication().getSharedPreferences("_ConstantUtils", Context.MODE_PRIVATE);
		 autoUpdate = CacheManager.getInstance().getApplication().getSharedPreferences("autoUpdate", Activity.MODE_PRIVATE);
		constants = new HashMap();
	}

	/**
	 * Creates the single instance on the first call and returns that same one afterwards.
	 */
	public static ConstantUtils getInstance() {

		if (instance == null) {
			instance = new ConstantUtils();
		}

		return instance;
	}

	public void pushObject(String key, Object object) {

		constants.put(key, object);
	}

	public void pushStr(String key, String str) {

		constants.put(key, str);
	}
	
	public void pushInt(String key, int i) {

		constants.put(key, i);
	}

	public void pushBoolean(String key, boolean b) {

		constants.put(key, b);
	}

	public Object popObject(String key) {

		return constants.get(key);
	}

	/**
	 * Casts the stored value, so a key holding an Integer or other non-String throws
	 * ClassCastException; a missing key gives null.
	 */
	public String popString(String key) {

		return (String) constants.get(key);
	}
	
	/**
	 * Reads the stored value as an Android string resource id through popInt, so a missing or
	 * non-numeric key returns an empty string.
	 */
	public String getResourcesString(String key) {
		String str = "";
		int vint = popInt(key);
		if(vint != -1)
			str = CacheManager.getInstance().getApplication().getResources().getString(vint);
		return str;
	}

	/**
	 * String and Integer values parse; a missing or non-numeric key yields -1.
	 */
	public int popInt(String key) {
		int ret = -1;
		try{
			// String.valueOf renders either type as text, so a stored "42" and a stored 42 both
			// give 42; a null becomes the text "null", which fails parsing.
			ret = Integer.parseInt(String.valueOf(constants.get(key)));
		}catch(Exception e)
		{
			
		}
		return ret;
	}
	
	/**
	 * Unboxes the stored value, so the key must hold a Boolean; a missing key throws
	 * NullPointerException.
	 */
	public boolean popBoolean(String key) {

		return (Boolean) constants.get(key);
	}

	public String getUrlBbts() {
		return (String) constants.get(KEY_URL_BBTS);
	}
	
	public String getUrlBbtm() {
		return (String) constants.get(KEY_URL_BBTM);
	}
	
	public String getUrlIbss() {
		return (String) constants.get(KEY_URL_IBSS);
	}


	/**
	 * 设置是否自动更新 0是自动更新 1是一直更新
	 * 
	 * @param udateSatate
	 */
	public void setIsUpdate(String mcid, int udateSatate)
	{
		SharedPreferences.Editor edit=autoUpdate.edit();  
		edit.putInt(mcid, udateSatate);
		// commit writes synchronously before returning.
		edit.commit();
	}
	public int getIsUpdate(String mcid)
	{
		//是否一直更新  0自动  1 一直 
		int  isupdate = 0;
		// A mcid never set reads as 0.
		if(autoUpdate.contains(mcid))
			isupdate = autoUpdate.getInt(mcid, 0);
		
		return isupdate;
	}

}
