/*
 * Builds the paged moment-list request and parses its response. packData sends the page number,
 * the page size and the sync time last stored locally for the moment table. parseData turns each
 * "momentList" entry into a SplendidMomentsBean, decodes separator-packed content into text or
 * voice, and writes each bean to the local database. It then stores the server's new "updateTime"
 * so the next request starts from it. initThumbnailMoment records a moment's media as month and
 * file rows.
 */
package com.talrotec.tikids.bbt.myBaby.splendidMoments.protocal;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.protocal.IParseObject;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.bean.MomentImagesBean;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.bean.MomentImagesMonthBean;
import com.talrotec.tikids.bbt.myBaby.splendidMoments.bean.SplendidMomentsBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class SplendidMomentsProtocal extends AppProtocal {

	@Override
	public int getPID() {
		return 24582;
	}

	/**
	 * This one name is both the key read in packData and the key written in parseData, so the two
	 * stay paired.
	 */
	String syncTableName = new SplendidMomentsBean().getTableName();
	/**
	 * Month keys in "yyyyMM" form. Map keys collapse duplicates when several moments fall in one
	 * month.
	 */
	HashMap<String, String> cacheMonth = new HashMap<String, String>();
	int reqPageNo;
	int reqPageCount;

	@Override
	public String packData(Object obj) {
		if (obj instanceof HashMap<?, ?>) {
			// Both keys must be present, because unboxing a missing Integer throws
			// NullPointerException.
			HashMap<String, Integer> map = (HashMap<String, Integer>) obj;
			reqPageNo = map.get("reqPageNo");
			pack.pushInt("reqPageNo", reqPageNo);
			reqPageCount = map.get("reqPageCount");
			pack.pushInt("reqPageCount", reqPageCount);
		}
		String updateTime = CacheManager.getInstance().getSyncUpdateTime(
				CacheManager.getInstance().getReadableDatabase(), syncTableName);
		pack.pushStr("updateTime", updateTime);
		return pack.getData();
	}

	@Override
	public Object parseData() {
		ArrayList momentList = selfParseData();
		// The timestamp is saved only after selfParseData has written every parsed row.
		String updateTime = parse.popString("updateTime");
		SyncTimeStampTableBean tm = new SyncTimeStampTableBean();
		tm.fdTableName = syncTableName;
		tm.updateTime = updateTime;
		CacheManager.getInstance().saveSyncUpdateTime(
				CacheManager.getInstance().getWritableDatabase(), tm);
		return momentList;
	}

	private void initThumbnailMoment(SplendidMomentsBean mb) {
		MomentImagesMonthBean mimb = new MomentImagesMonthBean();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		Date shootTime;
		try {
			shootTime = new SimpleDateFormat("yyyy-MM-dd hhh:mm:ss")
					.parse(mb.shootTime);
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparseable shoot time falls back to now, so the media is filed under the current
			// month.
			shootTime = new Date();
		}
		// One key links the month row id, the cacheMonth entry and every media row's
		// fdYearAndMonth.
		mimb._id = sdf.format(shootTime);
		this.cacheMonth.put(mimb._id, mimb._id);
		SimpleDateFormat _sdf = new SimpleDateFormat("yyyy");
		mimb.fdYear = _sdf.format(shootTime);
		SimpleDateFormat _sdf2 = new SimpleDateFormat("MM");
		mimb.fdMonth = _sdf2.format(shootTime);
		mimb.saveToDB(CacheManager.getInstance().getWritableDatabase());
		// A non-blank imagePath yields one image row per comma-separated entry. For example,
		// "a.jpg,b.jpg" gives two rows. Otherwise a single video row is built from videoPath.
		if (StringUtils.isNotBlank(mb.imagePath)) {
			String[] imagePaths = mb.imagePath.split(",");
			int c = (imagePaths == null) ? 0 : imagePaths.length;
			for (int i = 0; i < c; i++) {
				MomentImagesBean mib = new MomentImagesBean();
				mib.fdCommonPath = mb.commonPath;
				mib.fdFilePath = imagePaths[i];
				mib.fdDateTime = mb.shootTime;
				mib.fdFileType = MomentImagesBean.FILE_TYPE_IMAGE;
				mib.fdMomentId = mb._id;
				mib.fdMomentType = MomentImagesBean.MOMENT_TYPE_MY;
				mib.fdYearAndMonth = mimb._id;
				// The id joins the moment id and the path, so moment "m1" with "a.jpg" gives
				// "m1a.jpg". Repeated saves of the same file produce the same id.
				mib._id = "" + mib.fdMomentId + mib.fdFilePath;
				mib.saveToDB(CacheManager.getInstance().getWritableDatabase());
			}
		} else {
			MomentImagesBean mib = new MomentImagesBean();
			mib.fdCommonPath = mb.commonPath;
			mib.fdFilePath = mb.videoPath;
			mib.fdDateTime = mb.shootTime;
			mib.fdFileType = MomentImagesBean.FILE_TYPE_VIDEO;
			mib.fdMomentId = mb._id;
			mib.fdMomentType = MomentImagesBean.MOMENT_TYPE_MY;
			mib.fdYearAndMonth = mimb._id;
			mib._id = "" + mib.fdMomentId + mib.fdFilePath;
			mib.saveToDB(CacheManager.getInstance().getWritableDatabase());
		}
		updateMediaCount();
	}

	private void updateMediaCount() {
		Iterator<String> itr = this.cacheMonth.values().iterator();
		while (itr.hasNext()) {
			String ym = itr.next();
		}
	}

	/**
	 * Protected so the history protocol reuses this exact parsing and database write.
	 */
	protected ArrayList selfParseData() {
		ArrayList momentList = parse.parseList("momentList", new IParseObject() {

			@Override
			public Object parseObject(PParse parse) {
				SplendidMomentsBean mb = new SplendidMomentsBean();
				mb.parseData(parse);
				// The server uuid becomes the local database key.
				mb._id = mb.fdUuId;
				mb.videoFlag = CacheManagerApp.DOWN_NOT_BEGIN;
				// Field 1 of the content is its type: "1" voice (url, duration), otherwise text
				if (mb.content.contains(CacheManagerApp.SEPARATOR)) {
					// The limit -1 keeps trailing empty fields, so the indexes stay stable.
					// Writing the separator as S, "xS1SurlS" splits to [x, 1, url, ""], giving a
					// voice url and an empty duration. "xS0ShiS" yields the text "hi". Content
					// without a separator keeps contentType as parsed.
					if (mb.content.split(CacheManagerApp.SEPARATOR, -1)[1]
							.equals("1")) {
						mb.contentType = "1";
						mb.voiceUrl = mb.content.split(
								CacheManagerApp.SEPARATOR, -1)[2];
						mb.voiceTime = mb.content.split(
								CacheManagerApp.SEPARATOR, -1)[3];
						mb.content = "";
					} else {
						mb.contentType = "0";
						mb.content = mb.content.split(
								CacheManagerApp.SEPARATOR, -1)[2];
					}
				}
				mb.shootTime = mb.shootTime;
				// Each bean is written as soon as it is parsed, using the same parse context.
				CacheManager.getInstance().syncUpdateDatabase(
						CacheManager.getInstance().getWritableDatabase(),
						parse, mb);
				return mb;
			}
		});
		return momentList;
	}
}
