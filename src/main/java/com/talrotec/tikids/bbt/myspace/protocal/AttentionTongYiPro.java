/*
 * Sends the login token with a list of uuid and headImageDate pairs to the getUsers.action URL,
 * and parses the user list only when rtnCode is 1. For each user it writes any Base64 head image
 * to a file, falls back to the stored image path when there is none, and saves the record to the
 * database.
 */
package com.talrotec.tikids.bbt.myspace.protocal;

import com.framework.protocal.IPackObject;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PPack;
import com.framework.protocal.PParse;
import com.framework.utils.Base64;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.UuidAppProtocal;
import com.talrotec.tikids.bbt.login.bean.UserInfomation;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttentionTongYiPro extends UuidAppProtocal {

	public AttentionTongYiPro() {
	}

	@Override
	public String getUrl() {

		return CacheManagerApp.URL_IBBS + "getUsers.action";
	}

	@Override
	public int getPID() {

		// This request is addressed by getUrl, and the PID returned here is 0.
		return 0;
	}

	@Override
	public String packData(Object data) {
		// The data must be a List of maps holding "uuid" and "headImageDate"; anything that is not
		// a List fails this cast.
		@SuppressWarnings("unchecked")
		List<HashMap<String, String>> tmplist = (List<HashMap<String, String>>) data;
		pack.pushStr("token", CacheManagerApp.LOGIN_TOKEN);
		pack.packList("userlist", tmplist, new IPackObject() {
			@Override
			public void packObject(Object obj, PPack pack) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> temp = (HashMap<String, String>) obj;
				String uuid = temp.get("uuid");
				pack.pushStr("uuid", uuid);
				String headImageDate = temp.get("headImageDate");
				pack.pushStr("headImageDate", headImageDate);
			}
		});
		return pack.getData();
	}

	@Override
	public Object parseData() {

		// An rtnCode other than 1 returns this empty list rather than null, and nothing is written
		// to the database.
		ArrayList<Object> uuidList = new ArrayList<Object>();
		int dataType = parse.popInt("rtnCode");
		if(dataType==1){
			uuidList = parse.parseList("userlist", new IParseObject() {
				@Override
				public Object parseObject(PParse parse) {
					UserInfomation fm = new UserInfomation();
					fm.parseData(parse);
					fm._id = fm.uuids;
					// Base64 image data is written to <kbmc path><uuid>_icon.jpg and the field
					// then holds that path; on IOException it is cleared so the stored path is kept.
					if (StringUtils.isNotBlank(fm.headImages)) {
						try {
							byte[] decode = Base64.decode(fm.headImages);
							// This path matches the file that saveImage writes, since both join
							// the kbmc path, the uuid and "_icon.jpg".
							String imgPath = CacheManager.getInstance()
									.getAbsoluteKbmcPath(false)
									+ fm._id
									+ "_icon.jpg";
							saveImage(fm._id + "_icon.jpg", decode);
							fm.headImages = imgPath;
						} catch (IOException e) {
							e.printStackTrace();
							fm.headImages = null;
						}
					}
					// The row already stored under this uuid is loaded so that its image path
					// survives when the response sends no image or the write failed.
					UserInfomation tmpInfo = new UserInfomation();
					tmpInfo.query(CacheManager.getInstance()
							.getReadableDatabase(), fm._id);
					if (StringUtils.isBlank(fm.headImages)) {
						fm.headImages = tmpInfo.headImages;
					}
					// Every parsed user is saved, whether or not a new image arrived.
					fm.saveToDB(CacheManager.getInstance().getWritableDatabase());
					return fm;
				}
			});
		} 
		return uuidList;
	}

	/**
	 * 保存图片
	 * 
	 * @param imagePath
	 *            文件名
	 * @param buffer
	 *            byte数组
	 */
	public static void saveImage(String imagePath, byte[] buffer)
			throws IOException {
		// The file name is appended to the base path without adding a separator.
		String basePath = CacheManager.getInstance().getAbsoluteKbmcPath(false);
		File file = new File(basePath + imagePath);
		String rootPath = "/";
		file = new File(rootPath, basePath);
		if (!file.exists()) {
			// mkdir creates only the last directory level, so parent directories must already
			// exist.
			file.mkdir();
		}
		file = new File(file, imagePath);
		File target = new File(basePath + imagePath);
		String baseCanonical = new File(basePath).getCanonicalPath();
		// The separator is appended so that a base of "/a/kbmc" does not also accept a target such
		// as "/a/kbmcX/f".
		if (!baseCanonical.endsWith(File.separator)) {
			baseCanonical = baseCanonical + File.separator;
		}
		// A name whose canonical path leaves the base directory, such as one containing "..",
		// raises IOException, which parseData catches and turns into a null headImages.
		if (!target.getCanonicalPath().startsWith(baseCanonical)) {
			throw new IOException("Invalid image path: " + imagePath);
		}
		FileOutputStream fos = new FileOutputStream(target);
		try {
			fos.write(buffer);
			fos.flush();
		} finally {
			// The stream is closed even when write or flush throws, and that exception still
			// reaches the caller.
			fos.close();
		}
	}

}
