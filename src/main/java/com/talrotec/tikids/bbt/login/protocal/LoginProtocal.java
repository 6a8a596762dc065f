/*
 * Logs a user in with a uuid and token, then spreads the reply across the app's shared state.
 * packData sends the stored sync time for this user, and parseData later writes the reply's new
 * time under the same key, so both must run on one instance in that order. parseData copies scalar
 * reply fields into static CacheManagerApp fields, saves parameter rows and the chat user to the
 * local database, and returns only rtnCode, msg and updateUrl to the caller. Any screen reading
 * CacheManagerApp after login sees the values from the most recent reply.
 */
package com.talrotec.tikids.bbt.login.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.cc.model.CcUser;
import com.talrotec.tikids.bbt.login.bean.LoginParameterBean;
import com.talrotec.tikids.bbt.login.bean.User;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;

import java.util.HashMap;
import java.util.Map;

public class LoginProtocal extends AppProtocal {

	/**
	 * Kept from packData so the user sent in the request stays reachable from this instance.
	 */
	private User u;

	@Override
	public int getPID() {
		return 28688;
	}

	/**
	 * Set in packData to the user's uuid and reused in parseData, so each user has a separate sync
	 * timestamp.
	 */
	String syncTableName;

	@Override
	public String packData(Object obj) {
		// The caller must pass a User; any other type throws ClassCastException here.
		u = (User) obj;
		pack.pushStr("uuid", u.uuid);
		pack.pushStr("token", u.token);
		syncTableName = u.uuid;
		// Read from the global database with the uuid as key, so the server can return only what
		// changed since the last login of this user.
		String updateTime = CacheManager.getInstance().getSyncUpdateTime(
				CacheManager.getInstance().getGlobalReadableDatabase(),
				syncTableName);
		pack.pushStr("updateTime", updateTime);
		pack.pushStr("translation", "Android");
		// App version name and code come from static fields, so they must be filled before the
		// first login request.
		pack.pushStr("version", CacheManagerApp.versionName);
		pack.pushStr("versionNo", CacheManagerApp.versionCode);
		return pack.getData();
	}

	@Override
	public Object parseData() {
		Map<String, Object> map = new HashMap<String, Object>();
		int rtnCode = parse.popInt("rtnCode");
		String msg = parse.popString("msg");
		String updateUrl = parse.popString("updateUrl");
		String url = parse.popString("url");
		// The file server URL and the fields after it are written to static fields as they are
		// read, so later code reads them from CacheManagerApp instead of from the returned map.
		CacheManagerApp.FTP_FILE_URL = url;
		CacheManagerApp.TEARCHER_ID = parse.popString("classAdviserId");
		CacheManagerApp.PRESIDENT_ID = parse.popString("presidentId");
		CacheManagerApp.SCHOOLE_ID = parse.popString("schoolId"); // 学校ID
		CacheManagerApp.USER_INTEGRAL = parse.popString("userScore");
		CacheManagerApp.VOICE_URL = parse.popString("voiceServerUrl");
		CacheManagerApp.VOICE_DOWN_PATH = parse.popString("voiceDownPath");
		CacheManagerApp.VOICE_UPLOAD_OP = parse.popString("voiceUploadOp");
		CacheManagerApp.USER_NAME = parse.popString("fdStudentName");
		CacheManagerApp.USER_SCHOOL_NAME = parse.popString("schoolName");
		CacheManagerApp.USER_CLASS_NAME = parse.popString("fdClassName");
		CacheManagerApp.TEARCHER_NAME = parse.popString("classAdviserName");
		CacheManagerApp.ONLINECAMERAURL = parse.popString("onlineCameraUrl"); // 在线视频参数
		CacheManagerApp.EDUCATION_RESOURCE_URL = parse.popString("educationResourceUrl"); // 教育资源
		CacheManagerApp.WO_URL = parse.popString("woUrl"); // 我的
		CacheManagerApp.WO_URL = parse.popString("woUrl"); // 我的
		CacheManagerApp.PINPAI_URL = parse.popString("brandResourcesUrl"); // 品牌
		CacheManagerApp.YUER_URL = parse.popString("parentingTipsUrl"); // 育儿
		CacheManagerApp.HUODONG_URL = parse.popString("melviTixActivitiesUrl"); // 活动
		String ftpAcross = parse.popString("ftpAcross");
		String generalFtpAcross = parse.popString("generalFtpAcross");
		CacheManagerApp.STUDENT_ID = parse.popString("fdStudentId");
		// The account string is split on "@": "a@b" gives account "a" and password "b", and
		// "a@b@c" still gives "a" and "b". A blank value or one without "@" leaves the earlier
		// static values in place.
		if (StringUtils.isNotBlank(ftpAcross)) {
			String[] tmp = ftpAcross.split("@");
			if (tmp.length > 1) {
				CacheManagerApp.FTP_ACROSS = tmp[0];
				CacheManagerApp.FTP_PWD = tmp[1];
			}
		}
		// Same "@" split as above, for the general file server account.
		if (StringUtils.isNotBlank(generalFtpAcross)) {
			String[] tmp = generalFtpAcross.split("@");
			if (tmp.length > 1) {
				CacheManagerApp.GENERAL_FTP_ACROSS = tmp[0];
				CacheManagerApp.GENERAL_FTP_PWD = tmp[1];
			}
		}
		// Each parameter row is keyed by its own id and written to the writable database as it is
		// parsed.
		parse.parseList("parameterList", new IParseObject() {
			public Object parseObject(PParse parse) {
				LoginParameterBean loginParameterBean = new LoginParameterBean();
				loginParameterBean.parseData(parse);
				loginParameterBean._id = loginParameterBean.id;
				CacheManager.getInstance().syncUpdateDatabase(
						CacheManager.getInstance().getWritableDatabase(), parse,
						loginParameterBean);
				return loginParameterBean;
			}
		});
		// The chat user is saved with its userId as row key, and its notifyUrl is copied to a
		// static field during parsing.
		CcUser user = (CcUser) parse.parseObject("ccUser",
				new IParseObject() {
					public Object parseObject(PParse parse) {
						CcUser ccUser = new CcUser();
						ccUser.parseData(parse);
						CacheManagerApp.NOTIFY_URL  = ccUser.notifyUrl;
						ccUser._id = ccUser.userId;
						ccUser.saveToDB(CacheManager.getInstance()
								.getWritableDatabase());
						return ccUser;
					}
				});
		map.put("rtnCode", rtnCode);
		map.put("msg", msg);
		map.put("updateUrl", updateUrl);
		// The new timestamp is stored under the uuid key from packData in the global database,
		// matching the database read in packData.
		String updateTime = parse.popString("updateTime");
		SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
		tm.fdTableName = this.syncTableName;
		tm.updateTime = updateTime;
		CacheManager.getInstance().saveSyncUpdateTime(
				CacheManager.getInstance().getGlobalWritableDatabase(), tm);
		return map;
	}

	@Override
	public boolean isNeedsSession() {
		return false;
	}

}
