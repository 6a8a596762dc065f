/*
 * Protocol handlers of the stand-in servers (see StubServers), one line or a few each, keyed by endpoint
 * (BBTM, IBSS, SCHOOL) and protocolID (IBSS: the action name, e.g. "authentLogin.action").
 *
 * To add one: in the constructor, put(SCHOOL, 0x6xxx, r -> ...). r.in is the request JSON, r.out the reply
 * (rtnCode 1 and msg "" preset; r.error(msg) makes it rtnCode 0), r.user the account of the school session.
 * Tables are the JSON arrays of data.json (s.table(name)). Helpers: sync(...) answers a "new" protocol by
 * the client's updateTime (rows changed since, newest first, and the new updateTime); older(...) answers a
 * history protocol (rows older than the client's oldest, newest first); add(...)/touch(...) store a change;
 * a row with "operateCRUD": 2 is deleted. Keys starting with "_" are the server's own and are not sent.
 */
package stubs.server;

import static stubs.server.StubServers.BBTM;
import static stubs.server.StubServers.IBSS;
import static stubs.server.StubServers.SCHOOL;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import stubs.server.StubServers.Handler;
import stubs.server.StubServers.Req;

/**
 * Handlers are kept in one map, keyed by the endpoint and the protocol key joined by a colon. The
 * lambdas in the constructor capture s and the school object, and they read and write the live
 * tables of s.data. A change stored by one handler is therefore seen by the next request. The
 * tables are not reloaded.
 */
class Handlers {
	/** A row filter. */
	interface Where {
		/**
		 * Declared to throw Exception so that filters can call getString and similar JSON getters
		 * directly. The lambdas then need no try blocks.
		 */
		boolean is(JSONObject row) throws Exception;
	}

	/**
	 * Page size for history pages (older, rows with a cap) and for the first sync of a paged "new"
	 * protocol.
	 */
	static final int PAGE = 5;
	final StubServers s;
	/**
	 * Keys are strings such as "IBSS:authentLogin.action", or "SCHOOL:28688" for the int key
	 * 0x7010. put turns a numeric key into its decimal text.
	 */
	private final Map<String, Handler> map = new HashMap<>();
	/**
	 * Source of the six-digit SMS codes and trial passwords.
	 */
	private final Random random = new Random();

	/**
	 * Because put stores int keys as decimal text, the key passed here must be the decimal string,
	 * e.g. "28688" rather than "0x7010". A missing key gives null.
	 */
	Handler get(String endpoint, String key) {
		return map.get(endpoint + ":" + key);
	}

	void put(String endpoint, Object key, Handler h) {
		map.put(endpoint + ":" + key, h);
	}

	/**
	 * Fails with a JSONException if data.json has no "school" object, because getJSONObject throws
	 * on a missing key.
	 */
	Handlers(StubServers s) throws Exception {
		this.s = s;
		JSONObject school = s.data.getJSONObject("school");

		// ---- IBSS user server (URL_IBBS + "<x>.action")
		put(IBSS, "authentLogin.action", r -> {
			// The account is looked up by the username the request sends. A null result and a
			// wrong password both give the same refusal.
			JSONObject a = s.account(r.str("username"));
			// The password comparison ignores letter case, so a stored value and a sent value that
			// differ only in upper or lower case still match.
			if (a == null || !a.getString("password").equalsIgnoreCase(r.str("password"))) {
				// not 0: the app reads the refusal and its message in onResponse, which NetTask skips for 0
				r.out.put("rtnCode", 900002).put("msg", "用户名或密码错误");
				return;
			}
			// Each login makes a new token. The token maps to the account object itself, so later
			// edits through updateTUser change the same row that s.account finds. Older tokens
			// stay valid.
			String token = UUID.randomUUID().toString();
			s.tokens.put(token, a);
			r.out.put("uuid", a.getString("uuid")).put("token", token);
		});
		put(IBSS, "getUserByUuid.action", r -> {
			// On a bad token, byToken has already written the error reply. The handler then just
			// leaves the reply without user fields.
			JSONObject a = byToken(r);
			if (a != null)
				for (String k : new String[] { "userId", "uuid", "username", "phonenum", "email", "nickname", "headImage" })
					r.out.put(k, a.optString(k));
		});
		put(IBSS, "updateTUser.action", r -> {
			JSONObject a = byToken(r);
			if (a == null)
				return;
			// Only keys present in the request are changed. A field the client leaves out keeps
			// its stored value.
			for (String k : new String[] { "nickname", "phonenum", "email" })
				if (r.in.has(k))
					a.put(k, r.str(k));
			// The request key is lowercase "headimage", but it is stored as "headImage". The new
			// headImageDate makes getUsers send the image again to clients holding the old date.
			if (r.in.has("headimage"))
				a.put("headImage", r.str("headimage")).put("headImageDate", StubServers.now());
		});
		put(IBSS, "updatePassword.action", r -> {
			JSONObject a = byToken(r);
			// A wrong old password gives the same refusal code as a failed login. With a null
			// account, byToken has already set the error, so nothing is changed.
			if (a != null && !a.getString("password").equalsIgnoreCase(r.str("password")))
				r.out.put("rtnCode", 900002).put("msg", "原密码错误");
			else if (a != null)
				a.put("password", r.str("newpassword"));
		});
		put(IBSS, "getUsers.action", r -> {
			if (byToken(r) == null)
				return;
			// A missing userlist gives an empty list rather than an error. Unknown uuids are
			// skipped, so the reply can be shorter than the request.
			JSONArray list = new JSONArray(), asked = r.in.optJSONArray("userlist");
			for (int i = 0; asked != null && i < asked.length(); i++) {
				JSONObject q = asked.getJSONObject(i);
				JSONObject a = byUuid(q.optString("uuid"));
				if (a == null)
					continue;
				// When the client's headImageDate matches the stored one, headImages is sent empty
				// and the client keeps its copy. For example, equal dates give "", while a changed
				// date sends the image again.
				boolean same = a.optString("headImageDate").equals(q.optString("headImageDate"));
				list.put(new JSONObject().put("uuids", a.getString("uuid")).put("nickNames", a.optString("nickname"))
						.put("headImages", same ? "" : a.optString("headImage")).put("headImageDate", a.optString("headImageDate")));
			}
			r.out.put("userlist", list);
		});

		// ---- BBTM server (URL_BBTM)
		put(BBTM, 0x3008, r -> {
			JSONObject a = byToken(r);
			if (a == null)
				return;
			// The reply is a one-row beanList carrying the school server's URL. vipPower defaults
			// to "0" for accounts that lack it.
			r.out.put("beanList", new JSONArray().put(new JSONObject().put("url", s.schoolUrl()).put("integral", a.optString("integral"))
					.put("vipName", a.optString("vipName")).put("vipPower", a.optString("vipPower", "0"))
					.put("actionDate", a.optString("actionDate")).put("endDate", a.optString("endDate"))));
		});
		// A cap of 0 and no filter means every changed parameter row is sent, even on a first
		// sync.
		put(BBTM, 0x3001, r -> sync(r, "params", "beanList", "fdUuId", 0, null));
		put(BBTM, 0x3013, r -> {
			JSONObject v = s.data.getJSONObject("version");
			// The APK link and remark are sent only when the server's version is newer. Otherwise
			// both are empty strings.
			boolean newer = newer(r);
			r.out.put("url", newer ? fileUrl(v.getString("apk")) : "").put("remark", newer ? v.getString("remark") : "");
		});
		put(BBTM, 0x8001, r -> {
			// Accepts 11 digits starting with 1. For example, "13800000000" passes, while
			// "2380000000" or a 10-digit number fails.
			if (!r.str("mobile").matches("1\\d{10}")) {
				r.error("手机号码格式不正确");
				return;
			}
			// %06d pads with zeros, so a draw of 42 becomes "000042". Only the latest code per
			// mobile is kept, because a new code overwrites the old one.
			String code = String.format("%06d", random.nextInt(1000000));
			s.authCodes.put(r.str("mobile"), code);
			StubServers.log("auth code for " + r.str("mobile") + ": " + code);
		});
		put(BBTM, 0x8002, r -> {
			String mobile = r.str("mobile");
			// When no code was issued, get returns null and equals is false, so the request fails
			// the same way as a wrong code.
			if (!r.str("validate").equals(s.authCodes.get(mobile))) {
				r.error("验证码错误");
				return;
			}
			// The code is removed on success, so each code works once.
			s.authCodes.remove(mobile);
			String pwd = String.format("%06d", random.nextInt(1000000));
			JSONObject a = s.account(mobile);
			if (a == null) {
				// A new trial account is a deep copy of the first account, made through a toString
				// and reparse. The fields set next replace the copied ones. All other fields, such
				// as integral or studentName, come from that first account.
				a = new JSONObject(s.data.getJSONArray("accounts").getJSONObject(0).toString());
				a.put("username", mobile).put("phonenum", mobile).put("uuid", uuid())
						.put("userId", "t" + mobile).put("nickname", "体验用户").put("vipPower", "0");
				s.table("accounts").put(a);
			}
			// An existing account for this mobile also gets a new password. The stored value is
			// md5 of the six digits, and the plain digits are returned as testpwd.
			a.put("password", StubServers.md5(pwd));
			r.out.put("testname", mobile).put("testpwd", pwd);
		});
		put(BBTM, 0xA001, r -> {
			// since returns 0 for a missing or non-numeric updateTime, and 0 is treated as a first
			// sync.
			long since = since(r.str("updateTime"));
			JSONArray list = new JSONArray();
			String[][] types = { { "9", "answers" }, { "10", "promotes" }, { "11", "articles" } };
			for (String[] t : types) {
				int n = 0;
				for (JSONObject x : changed(t[1], since))
					n += t[0].equals("9") && !x.optString("fdReciverUser").equals(r.str("userId")) ? 0 : 1;
				// On a first sync every count is 0, so a fresh install shows no red points.
				list.put(new JSONObject().put("fdType", Integer.parseInt(t[0])).put("fdCount", since == 0 ? 0 : n));
			}
			JSONObject v = s.data.getJSONObject("version");
			boolean newer = newer(r);
			// updateStatus, updateText and updateUrl are filled only when newer(r) is true.
			// Otherwise the status is 0 and the texts are empty.
			r.out.put("redPointList", list).put("updateTime", String.valueOf(s.version()))
					.put("updateData", new JSONObject().put("updateStatus", newer ? v.getInt("updateStatus") : 0)
							.put("updateText", newer ? v.getString("remark") : "").put("updateUrl", newer ? fileUrl(v.getString("apk")) : ""));
		});
		put(BBTM, 0x3014, r -> add("feedback", new JSONObject().put("uuid", r.str("uuid")).put("content", r.str("content"))
				.put("fdCreateDate", StubServers.now())));

		// ---- school server (SHOOLE_URL + "/mobisync"); every call but login needs the session
		put(SCHOOL, 0x7010, r -> {
			// School login needs a valid IBSS token. Every other SCHOOL handler relies on r.user,
			// which is set here and looked up later through r.session.
			JSONObject a = byToken(r);
			if (a == null)
				return;
			r.session = uuid();
			r.user = a;
			s.sessions.put(r.session, a);
			// The school's settings from data.json go in first. The keys put after them override
			// any of the same name.
			putAll(r, school);
			r.out.put("url", fileUrl("")).put("voiceServerUrl", s.schoolBase() + "/voice/")
					.put("fdStudentName", a.optString("studentName")).put("fdStudentId", a.optString("studentId"))
					.put("userScore", a.optString("integral")).put("updateTime", String.valueOf(s.version()))
					.put("parameterList", new JSONArray()).put("ccUser", new JSONObject().put("userId", a.getString("uuid")).put("notifyUrl", ""));
			JSONObject v = s.data.getJSONObject("version");
			// The forced-update link is sent only when updateStatus is 2 and the client is older.
			r.out.put("updateUrl", v.getInt("updateStatus") == 2 && newer(r) ? fileUrl(v.getString("apk")) : "");
		});
		// Settings are kept on the account under "_" keys. sent() never copies such keys, so they
		// never reach a reply.
		put(SCHOOL, 0x9001, r -> r.user.put("_deviceId", r.str("fdDeviceId")));
		put(SCHOOL, 0x9004, r -> r.user.put("_canSend", r.str("fdCanSendFlg")));
		put(SCHOOL, 0x9003, r -> {
			// put returns the account, so the stored switch string is read back and echoed as
			// fdIsPush.
			r.out.put("fdIsPush", r.user.put("_isPush", r.str("fdIsPushArr")).getString("_isPush"));
		});
		put(SCHOOL, 0x9002, r -> {
			// each message is pulled once, unless the user's switch (0x9003) for its type is off
			r.out.put("result", "0".equals(r.user.optString("_canSend")) ? new JSONArray()
					: rows(r, "pullMessages", x -> x.optString("fdUserId").equals(me(r)) && !x.optBoolean("_sent") && pushed(r, x.optString("fdMsgType")), null, "", 0));
			// Rows are marked after the reply is built, because the reply holds copies made by
			// sent(). Marking the table rows is what stops them being sent again.
			for (int i = 0; i < r.out.getJSONArray("result").length(); i++) {
				// Each sent copy's fdUuId leads back to the first table row with that id, and that
				// row is marked.
				String id = r.out.getJSONArray("result").getJSONObject(i).getString("fdUuId");
				find("pullMessages", x -> x.optString("fdUuId").equals(id)).put("_sent", true);
			}
		});
		put(SCHOOL, 0x6031, r -> {
			JSONArray list = new JSONArray();
			// a moment's video is visible ("0") unless its review is pending ("1"); one no moment holds failed ("2")
			for (String id : r.str("videoIds").split(",")) {
				JSONObject m = find("moments", x -> x.optString("ccVideoId").equals(id));
				list.put(new JSONObject().put("videoId", id).put("isVisible", m == null ? "2" : m.optString("_review", "0")));
			}
			r.out.put("videoIdList", list);
		});

		// myBaby
		put(SCHOOL, 0x6019, r -> home(r));
		// A history page of up to PAGE days older than the client's fdCurrentDate, newest first.
		put(SCHOOL, 0x6009, r -> older(r, "today", "result", "currentDate", "fdCurrentDate"));
		put(SCHOOL, 0x6003, r -> sync(r, "attendance", "attendanceList", "currentDate", PAGE, null));
		put(SCHOOL, 0x6025, r -> older(r, "attendance", "attendanceList", "currentDate", "lastTime"));
		// Menus are weekly rows keyed by monday, and a first sync sends only the two newest weeks.
		put(SCHOOL, 0x6022, r -> sync(r, "menus", "result", "monday", 2, null));
		put(SCHOOL, 0x6023, r -> older(r, "menus", "result", "monday", "updateTime"));
		// the app replaces the date's stored meals with the reply, so the reply holds all of them
		put(SCHOOL, 0x6005, r -> r.out.put("recipeList", rows(r, "recipes", x -> x.getString("mealDate").equals(r.str("mealDate")), "mealType", "", 0))
				.put("updateTime", String.valueOf(s.version())));
		put(SCHOOL, 0x6007, r -> sync(r, "notices", "schoolInformList", "createDate", PAGE, null));
		put(SCHOOL, 0x6026, r -> older(r, "notices", "schoolInformList", "createDate", "lastTime"));
		// Empty ids from doubled commas are skipped. Each receipt is owned by the user, so only
		// that user's queries see it.
		put(SCHOOL, 0x6014, r -> {
			for (String id : r.str("objectIds").split(","))
				if (!id.isEmpty())
					add("readReceipts", new JSONObject().put("objectId", id).put("_owner", r.user.getString("uuid")));
		});
		put(SCHOOL, 0x6006, r -> sync(r, "moments", "momentList", "shootTime", PAGE, null));
		put(SCHOOL, 0x6024, r -> older(r, "moments", "momentList", "shootTime", "lastTime"));
		put(SCHOOL, 0x6020, r -> sync(r, "weekly", "result", "monday", 2, null));
		put(SCHOOL, 0x6021, r -> older(r, "weekly", "result", "monday", "updateTime"));
		// The new moment is stored as the user's own row through _owner. It reaches this user's
		// next 0x6006 sync, because add gives it a new version.
		put(SCHOOL, 0x6027, r -> {
			String id = uuid();
			// The day is the part of shootTime before the first space, and it names the moment's
			// folder.
			String day = r.str("shootTime").split(" ")[0];
			// commonPath is the ftpAcross setting cut at its first "@", followed by
			// "/moment/<day>/".
			add("moments", new JSONObject().put("fdUuId", id).put("content", r.str("content")).put("name", r.user.optString("studentName"))
					.put("shootTime", r.str("shootTime")).put("shootPlace", r.str("shootPlace"))
					.put("commonPath", school.getString("ftpAcross").split("@")[0] + "/moment/" + day + "/")
					.put("imagePath", r.str("imageName")).put("videoPath", r.str("videoName")).put("isParentMoment", 1)
					.put("ccVideoId", r.str("videoId")).put("ccVideoLen", "").put("ccVideoScreen", "").put("thumbnail", "")
					.put("_owner", r.user.getString("uuid")));
			r.out.put("serverId", id).put("checkidFlag", 1);
		});

		// social: forum, follows, letters (school server)
		put(SCHOOL, 0x7001, r -> topics(r, x -> x.optString("fdType").equals(r.str("fdType"))));
		// History of a forum type: up to PAGE topics created before lastTime, each marked with
		// whether the user follows its author.
		put(SCHOOL, 0x7015, r -> {
			JSONArray list = rows(r, "topics", x -> x.optString("fdType").equals(r.str("fdType")), "fdCreateDate", r.str("lastTime"), PAGE);
			r.out.put("topicList", followed(r, list)).put("lastVisitorTime", StubServers.now());
		});
		put(SCHOOL, 0x7002, r -> {
			String id = uuid(), image = "";
			// An attached image is decoded as MIME Base64 and written under the files folder as
			// bbs/<id>.jpg. Without one, fdImagePath stays empty.
			if (!r.str("fileData").isEmpty()) {
				image = "bbs/" + id + ".jpg";
				new java.io.File(s.files, "bbs").mkdirs();
				java.nio.file.Files.write(new java.io.File(s.files, image).toPath(), java.util.Base64.getMimeDecoder().decode(r.str("fileData")));
			}
			add("topics", new JSONObject().put("fdUuId", id).put("userId", me(r)).put("fdType", r.str("fdType")).put("fdTitle", r.str("fdTitle"))
					.put("fdContent", r.str("fdContent")).put("fdCreateDate", StubServers.now()).put("fdReadCount", 0).put("fdReplyCount", 0)
					.put("fdImagePath", image).put("imagePath", "").put("nickname", r.user.optString("nickname")).put("pageCount", 1).put("type", "0"));
			// The reply is the same topic sync as 0x7001, so the client's list picks up the new
			// topic.
			topics(r, x -> x.optString("fdType").equals(r.str("fdType")));
		});
		put(SCHOOL, 0x7003, r -> comments(r));
		put(SCHOOL, 0x7004, r -> {
			JSONObject topic = find("topics", x -> x.optString("fdUuId").equals(r.str("fdTopicId")));
			if (topic == null) {
				r.error("帖子不存在");
				return;
			}
			// touch gives the topic a new version, so clients that synced before see its new reply
			// count.
			touch(topic.put("fdReplyCount", topic.optInt("fdReplyCount") + 1));
			add("comments", new JSONObject().put("fdUuId", uuid()).put("fdTopicId", r.str("fdTopicId")).put("userId", me(r)).put("type", "0")
					.put("fdTitle", "").put("fdContent", r.str("fdContent")).put("fdCreateDate", StubServers.now())
					.put("nickname", r.user.optString("nickname")).put("imagePath", ""));
			comments(r);
		});
		put(SCHOOL, 0x7005, r -> {
			JSONObject a = byUuid(r.str("followId"));
			// The same account cannot be followed twice, and a deleted follow does not count, so
			// it can be followed again.
			if (a == null || follow(r, a.getString("uuid")) != null) {
				r.error(a == null ? "用户不存在" : "已关注");
				return;
			}
			add("follows", new JSONObject().put("fdUuId", uuid()).put("followId", a.getString("uuid")).put("nickname", a.optString("nickname"))
					.put("imagePath", "").put("type", "0").put("_owner", me(r)));
		});
		put(SCHOOL, 0x7006, r -> {
			JSONObject f = follow(r, r.str("followId"));
			if (f == null)
				r.error("未关注");
			else
				touch(f.put("operateCRUD", 2));
		});
		put(SCHOOL, 0x7007, r -> {
			// The user's own topics, with all changes since updateTime and no cap.
			sync(r, "topics", "topicList", "fdCreateDate", 0, x -> x.optString("userId").equals(me(r)));
			JSONArray list = r.out.getJSONArray("topicList");
			for (int i = 0; i < list.length(); i++)
				list.getJSONObject(i).put("userName", r.user.optString("nickname"));
		});
		// A user's follows, with no cap, because follows carry an _owner and mine() filters them.
		put(SCHOOL, 0x7008, r -> sync(r, "follows", "followList", "fdUuId", 0, null));
		put(SCHOOL, 0x7011, r -> {
			Map<String, JSONObject> groups = new java.util.LinkedHashMap<>();
			java.util.Set<String> changed = new java.util.HashSet<>();
			// First the ids of conversations with any letter changed since the client's updateTime
			// are collected.
			for (JSONObject l : changed("letters", since(r.str("updateTime"))))
				changed.add(l.optString("groupId"));
			// Then all visible letters of those conversations, newest first. The first letter met
			// for a group is its latest, which gives lastLetterContent and lastLetterTime.
			JSONArray letters = rows(r, "letters", x -> changed.contains(x.optString("groupId")), "createDate", "", 0);
			for (int i = 0; i < letters.length(); i++) {
				JSONObject l = letters.getJSONObject(i);
				JSONObject a = byUuid(l.optString("groupId"));
				if (!groups.containsKey(l.optString("groupId")))
					groups.put(l.optString("groupId"), new JSONObject().put("userId", l.optString("groupId")).put("fdUuId", l.optString("groupId"))
							.put("nickname", a == null ? "" : a.optString("nickname")).put("lastLetterContent", l.optString("content"))
							.put("lastLetterTime", l.optString("createDate")).put("imagePath", "").put("type", "0"));
			}
			// The LinkedHashMap keeps groups in the order of their latest letters, so the
			// conversation with the most recent letter comes first.
			r.out.put("letterGroupList", new JSONArray(groups.values())).put("updateTime", String.valueOf(s.version()));
		});
		put(SCHOOL, 0x7012, r -> sync(r, "letters", "privateLetterList", "createDate", PAGE, x -> x.optString("groupId").equals(r.str("userId"))));
		// updateTime is used as a date bound only when it holds a "-", like a createDate. A
		// numeric version such as "12" gives the newest page instead.
		put(SCHOOL, 0x7017, r -> r.out.put("updateTime", String.valueOf(s.version())).put("privateLetterList", rows(r, "letters",
				x -> x.optString("groupId").equals(r.str("userId")), "createDate", r.str("updateTime").contains("-") ? r.str("updateTime") : "", PAGE)));
		put(SCHOOL, 0x7013, r -> {
			JSONObject to = byUuid(r.str("receiverId"));
			if (to == null) {
				r.error("接收人不存在");
				return;
			}
			String id = uuid(), now = StubServers.now();
			// The letter is stored twice, once per party, each owned by that party. The sender's
			// copy is grouped under the receiver with id. The receiver's copy is grouped under the
			// sender with id+"r", so the two copies have different fdUuIds.
			for (JSONObject owner : new JSONObject[] { r.user, to })
				add("letters", new JSONObject().put("groupId", owner == to ? me(r) : to.getString("uuid")).put("nickname", r.user.optString("nickname"))
						.put("fdUuId", owner == to ? id + "r" : id).put("imagePath", "").put("createDate", now).put("type", "0").put("senderId", me(r))
						.put("receiverId", to.getString("uuid")).put("content", r.str("content")).put("duration", "").put("letterType", 0).put("state", 0)
						.put("isAnonymity", r.in.optInt("isAnonymity", 1)).put("isShowTime", 1).put("voiceFilePath", "").put("localId", "")
						.put("_owner", owner.getString("uuid")));
			// A sender without isAnonymity gets 1. messageId is the sender's copy's id.
			r.out.put("state", 0).put("messageId", id).put("letterGroupId", to.getString("uuid"));
		});
		put(SCHOOL, 0x7014, r -> {
			// An unknown phone number gives empty fields rather than an error.
			JSONObject a = find("accounts", x -> x.optString("phonenum").equals(r.str("mobile")));
			r.out.put("userId", a == null ? "" : a.getString("uuid")).put("nickname", a == null ? "" : a.optString("nickname"))
					.put("imagePath", "").put("type", "0");
		});
		put(SCHOOL, 0x7016, r -> {
			for (String[] k : new String[][] { { "schoolTopic", "0", "lastSchoolTopicTime" }, { "classTopic", "1", "lastClassTopicTime" } }) {
				// Topics newer than the client's last time for that type, compared as strings. The
				// count and the newest topic's content are sent under schoolTopic... or
				// classTopic... keys.
				JSONArray t = rows(r, "topics", x -> x.optString("fdType").equals(k[1]) && x.optString("fdCreateDate").compareTo(r.str(k[2])) > 0,
						"fdCreateDate", "", 0);
				r.out.put(k[0] + "Count", String.valueOf(t.length())).put(k[0] + "Content", t.length() > 0 ? t.getJSONObject(0).optString("fdContent") : "");
			}
			String[][] letters = { { "presidentLetterCount", "PresidentLetter", school.getString("presidentId") },
					{ "teacherLetterCount", "TeacherLetter", school.getString("classAdviserId") }, { "letterGroupCount", "LetterGroup", null } };
			// Letters not sent by the user are counted per conversation: the president's, the
			// class adviser's, and all others. Each counts only if its version is above the
			// matching last...Time. Rows never changed have version 1, so a client time of 1 or
			// more leaves them out.
			for (String[] k : letters)
				r.out.put(k[0], String.valueOf(rows(r, "letters", x -> !x.optString("senderId").equals(me(r))
						&& (k[2] == null ? !x.optString("groupId").equals(school.getString("presidentId")) && !x.optString("groupId").equals(school.getString("classAdviserId"))
								: x.optString("groupId").equals(k[2]))
						&& x.optLong("_v", 1) > since(r.str("last" + k[1] + "Time")), null, "", 0).length()));
		});

		// experts and childcare articles (BBTM)
		put(BBTM, 0x1001, r -> sync(r, "articles", "informationList", "fdPublishDate", PAGE, null));
		// a type's newest page (0x1003, which sends no fdUpdateTime) or the page older than fdUpdateTime (0x1002)
		Handler ofType = r -> r.out.put("informationList", rows(r, "articles", x -> x.optString("fdType").equals(r.str("fdType")), "fdPublishDate",
				r.str("fdUpdateTime"), PAGE)).put("updateTime", String.valueOf(s.version()));
		// Both keys share one handler. An empty fdUpdateTime gives the newest page.
		put(BBTM, 0x1002, ofType);
		put(BBTM, 0x1003, ofType);
		// Each question the user asked is listed with its answer fields. fdUuId is copied from
		// fdId, and the expert id comes from the answer chosen by expertAnswer.
		put(BBTM, 0x2001, r -> {
			JSONArray list = rows(r, "questions", x -> x.optString("fdUserId").equals(r.str("fdUserId")), "fdCreateTime", "", 0);
			for (int i = 0; i < list.length(); i++) {
				JSONObject q = list.getJSONObject(i);
				JSONObject first = expertAnswer(r, q, q);
				q.put("fdUuId", q.getString("fdId")).put("fdExpertId", first.optString("fdUserId")).put("fdExpertPic", "");
			}
			r.out.put("questionList", list).put("updateTime", String.valueOf(s.version()));
		});
		put(BBTM, 0x2002, r -> {
			// Adding ":00" and cutting to 19 characters gives seconds in both cases. A time to the
			// minute gains ":00", and a full time with seconds loses the added ":00" again.
			add("questions", new JSONObject().put("fdId", uuid()).put("fdTitle", r.str("fdTitle")).put("fdContent", r.str("fdQContent"))
					.put("fdCreateTime", (r.str("fdCreateTime") + ":00").substring(0, 19)).put("fdCreator", r.str("fdCreator")).put("fdType", r.str("fdType"))
					.put("fdUserId", r.str("fdUserId")).put("fdIsOpen", r.str("fdIsOpen")).put("fdUserPic", r.str("fdUserPic")));
			r.out.put("updateTime", String.valueOf(s.version()));
		});
		put(BBTM, 0x2005, r -> r.out.put("expertList", rows(r, "experts", x -> true, null, "", 0)).put("updateTime", String.valueOf(s.version())));
		// mineFlag 1 gives the user's own questions. mineFlag 2 gives questions the user has a
		// live answer to. Any other value gives questions whose fdIsOpen is not "1", plus the
		// user's own.
		put(BBTM, 0x2006, r -> {
			String u = r.str("fdUserId");
			int mine = r.in.optInt("mineFlag");
			JSONArray list = rows(r, "questions", x -> mine == 1 ? x.optString("fdUserId").equals(u)
					: mine == 2 ? find("answers", a -> a.optString("uuId").equals(x.optString("fdId")) && a.optString("fdUserId").equals(u)
							&& a.optInt("operateCRUD") != 2) != null
					: !"1".equals(x.optString("fdIsOpen")) || x.optString("fdUserId").equals(u), "fdCreateTime", r.str("updateTime"), PAGE);
			for (int i = 0; i < list.length(); i++) {
				String q = list.getJSONObject(i).getString("fdId");
				// The count covers answers that are not deleted and that the user may see.
				list.getJSONObject(i).put("fdAnswerCount", String.valueOf(rows(r, "answers", a -> a.optString("uuId").equals(q), null, "", 0).length()));
			}
			r.out.put("QuestionList", list).put("updateTime", String.valueOf(s.version()));
		});
		put(BBTM, 0x2008, r -> r.out.put("fdAnswerList", rows(r, "answers", x -> x.optString("uuId").equals(r.str("uuId")), "fdCreateTime",
				r.str("updateTime"), PAGE)).put("updateTime", String.valueOf(s.version())));
		// Both the answering account and the question must exist. fdIsExpert "0" means these
		// answers never become a question's expert answer.
		put(BBTM, 0x2009, r -> {
			JSONObject a = byUuid(r.str("fdUserId"));
			if (a == null || find("questions", x -> x.optString("fdId").equals(r.str("uuId"))) == null) {
				r.error("问题不存在");
				return;
			}
			add("answers", new JSONObject().put("fdId", uuid()).put("uuId", r.str("uuId")).put("fdCreator", a.optString("nickname"))
					.put("fdCreateTime", StubServers.now()).put("fdUserId", r.str("fdUserId")).put("fdReciverUser", r.str("fdReciverUser"))
					.put("fdContent", r.str("content")).put("fdIsOpen", r.str("fdIsOpen")).put("fdHeadImage", "").put("fdIsExpert", "0"));
			r.out.put("updateTime", String.valueOf(s.version()));
		});
		put(BBTM, 0x2010, r -> {
			JSONObject a = find("answers", x -> x.optString("fdId").equals(r.str("uuId")) && x.optString("fdUserId").equals(r.str("fdUserId")));
			if (a == null)
				r.error("回复不存在");
			else
				touch(a.put("operateCRUD", 2));
			// updateTime is sent even after an error, so the client still gets the current
			// version.
			r.out.put("updateTime", String.valueOf(s.version()));
		});

		// media: software, search, promotions (BBTM)
		put(BBTM, 0x3010, r -> sync(r, "softwareCategories", "beanList", "fdid", 0, null));
		// A category's software list, paged by addTime, so addTime works as the history bound.
		put(BBTM, 0x3011, r -> r.out.put("beanList", rows(r, "software", x -> x.optString("type").equals(r.str("fdid")), "addTime", r.str("addTime"), PAGE)));
		put(BBTM, 0x3016, r -> {
			JSONArray docs = new JSONArray();
			String name = r.str("name");
			// Docs from every known table are joined in the requested order, and unknown names are
			// skipped. A row matches when its title or summary contains the name, so an empty name
			// matches all rows.
			for (String table : r.str("tables").split(",")) {
				String[] k = search(table);
				if (k == null)
					continue;
				JSONArray t = rows(r, k[0], x -> x.optString(k[2]).contains(name) || x.optString(k[4]).contains(name), null, "", 0);
				for (int i = 0; i < t.length(); i++)
					docs.put(new JSONObject().put("id", table + "@" + t.getJSONObject(i).optString(k[1])).put("title", t.getJSONObject(i).optString(k[2]))
							.put("date", t.getJSONObject(i).optString(k[3])).put("summary", t.getJSONObject(i).optString(k[4])));
			}
			// Paging is by offset. For example, currentNo 10, pageNo 10 and 23 docs send items 10
			// to 19 with numFound 23. pageNo defaults to 10.
			int from = r.in.optInt("currentNo"), n = r.in.optInt("pageNo", 10);
			JSONArray page = new JSONArray();
			for (int i = from; i < docs.length() && i < from + n; i++)
				page.put(docs.get(i));
			// The search result goes out as a JSON string inside the reply, not as a nested
			// object.
			r.out.put("json", new JSONObject().put("response", new JSONObject().put("numFound", docs.length()).put("docs", page)).toString());
		});
		put(BBTM, 0x3017, r -> {
			String[] k = search(r.str("tables"));
			// An unknown table and a missing id give the same error.
			JSONObject found = k == null ? null : find(k[0], y -> y.optString(k[1]).equals(r.str("id")));
			if (found == null) {
				r.error("内容不存在");
				return;
			}
			// The row's fields go straight into the reply. The keys set after it add fields or
			// replace ones of the same name.
			JSONObject x = putAll(r, found);
			if (k[0].equals("questions"))
				expertAnswer(r, x, r.out);
			if (k[0].equals("software"))
				r.out.put("fdId", x.optString("fdid"));
			// The reply key is spelled fdTitleImageNanme, and its value is taken from
			// fdTitleImageName.
			r.out.put("fdTitleImageNanme", x.optString("fdTitleImageName"));
		});
		put(BBTM, 0x9002, r -> sync(r, "promotes", "dataList", "sendDate", PAGE, null));
		put(BBTM, 0x9003, r -> older(r, "promotes", "dataList", "sendDate", "updateTime"));
	}

	// ---- helpers

	static String uuid() throws Exception {
		// 32 hex characters, because the dashes are removed.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Needs a school session. With r.user null, this throws a NullPointerException.
	 */
	static String me(Req r) throws Exception {
		return r.user.getString("uuid");
	}

	/** The message types under each push switch, in PullMessageSettingActivity's order: notices, in and out, today, moments, letters. */
	static final String[] SWITCHED = { ",1,", ",4,", ",5,", ",6,", ",7,8," };

	/** Whether the user's push switches (fdIsPushArr of 0x9003) let a message of this type through. */
	static boolean pushed(Req r, String type) {
		// _isPush is a comma list of flags in SWITCHED order. For example, "1,0,1,1,1" turns off
		// the second switch, so type 4 is held back. A user with no setting splits to one empty
		// flag, so every type passes.
		String[] on = r.user.optString("_isPush").split(",");
		for (int i = 0; i < on.length && i < SWITCHED.length; i++)
			if (on[i].equals("0") && SWITCHED[i].contains("," + type + ","))
				return false;
		return true;
	}

	/** A search table: data table, id key, title key, date key, summary key. */
	static String[] search(String table) throws Exception {
		// The entries give the data table, id key, title key, date key and summary key. Any other
		// name gives null, which callers treat as unknown.
		switch (table) {
		case "tbinformation": return new String[] { "articles", "fdUuId", "fdTitle", "fdPublishDate", "fdInfo" };
		case "tbquestion": return new String[] { "questions", "fdId", "fdTitle", "fdCreateTime", "fdContent" };
		case "tbwisdom": return new String[] { "software", "fdid", "name", "addTime", "summary" };
		default: return null;
		}
	}

	/** The user's follow of an account, unless deleted. */
	JSONObject follow(Req r, String uuid) throws Exception {
		return find("follows", x -> x.optString("_owner").equals(me(r)) && x.optString("followId").equals(uuid) && x.optInt("operateCRUD") != 2);
	}

	/** Whether the server's app version is newer than the client's: by versionNo where it sends one, else by name. */
	boolean newer(Req r) throws Exception {
		JSONObject v = s.data.getJSONObject("version");
		// With versionNo present but not a number, optInt falls back to Integer.MAX_VALUE, so the
		// result is never newer. Without versionNo, any difference in name counts as newer.
		return r.in.has("versionNo") ? v.getInt("versionNo") > r.in.optInt("versionNo", Integer.MAX_VALUE)
				: !v.getString("versionName").equals(r.str("version"));
	}

	/** Puts a question's text and its first expert answer (if any) into out; returns that answer or an empty row. */
	JSONObject expertAnswer(Req r, JSONObject q, JSONObject out) throws Exception {
		// rows sorts newest first and the cap keeps one, so the answer chosen is the expert answer
		// with the greatest fdCreateTime.
		JSONArray a = rows(r, "answers", x -> x.optString("uuId").equals(q.getString("fdId")) && "1".equals(x.optString("fdIsExpert")), "fdCreateTime", "", 1);
		// An empty row lets the optString calls below give "" when there is no expert answer.
		JSONObject first = a.length() > 0 ? a.getJSONObject(0) : new JSONObject();
		out.put("fdQContent", q.optString("fdContent")).put("fdIsAnswer", a.length() > 0 ? "1" : "0").put("fdAContent", first.optString("fdContent"))
				.put("fdAnswer", first.optString("fdCreator")).put("fdAnswerTime", first.optString("fdCreateTime"));
		return first;
	}

	/** Marks whether the user follows each row's author. */
	JSONArray followed(Req r, JSONArray list) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			String author = list.getJSONObject(i).optString("userId");
			// The flag is 1 only for a live follow owned by this user.
			list.getJSONObject(i).put("ishaveFollow", follow(r, author) != null ? 1 : 0);
		}
		return list;
	}

	void topics(Req r, Where p) throws Exception {
		// Topics follow the same sync rules as other "new" protocols. The filter p picks the forum
		// type.
		sync(r, "topics", "topicList", "fdCreateDate", PAGE, p);
		followed(r, r.out.getJSONArray("topicList"));
	}

	void comments(Req r) throws Exception {
		// All changed replies of one topic, with no cap.
		sync(r, "comments", "replyList", "fdCreateDate", 0, x -> x.optString("fdTopicId").equals(r.str("fdTopicId")));
		followed(r, r.out.getJSONArray("replyList"));
	}

	JSONObject byUuid(String uuid) throws Exception {
		// getString throws if any account before the match lacks a uuid.
		return find("accounts", x -> x.getString("uuid").equals(uuid));
	}

	/** The account of the request's login token (and of its uuid, where it sends one); else an error reply. */
	JSONObject byToken(Req r) throws Exception {
		JSONObject a = s.tokens.get(r.str("token"));
		// The uuid check applies only when the request sends one. For example, a valid token with
		// uuid "" passes, while a valid token with another account's uuid is refused.
		if (a == null || !r.str("uuid").isEmpty() && !a.getString("uuid").equals(r.str("uuid"))) {
			r.error("登录已失效，请重新登录");
			return null;
		}
		return a;
	}

	String fileUrl(String name) throws Exception {
		return s.schoolBase() + "/files/" + name;
	}

	/**
	 * Returns the table's own row, not a copy, so callers that put into it change the stored data.
	 */
	JSONObject find(String table, Where p) throws Exception {
		JSONArray t = s.table(table);
		for (int i = 0; i < t.length(); i++)
			if (p.is(t.getJSONObject(i)))
				return t.getJSONObject(i);
		return null;
	}

	static long since(String updateTime) throws Exception {
		try {
			// trim allows spaces around a number, so " 17 " gives 17.
			return Long.parseLong(updateTime.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	List<JSONObject> changed(String table, long since) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray t = s.table(table);
		for (int i = 0; i < t.length(); i++)
			if (t.getJSONObject(i).optLong("_v", 1) > since)
				out.add(t.getJSONObject(i));
		return out;
	}

	/** Whether the user may see a row: it has no owner, or is the user's. */
	static boolean mine(Req r, JSONObject x) throws Exception {
		// Without a session user, only unowned rows are visible.
		return !x.has("_owner") || r.user != null && x.getString("_owner").equals(r.user.optString("uuid"));
	}

	/** Rows the user may see, matching p, newest first by sort, older than before (if given), at most cap (0 = all). */
	JSONArray rows(Req r, String table, Where p, String sort, String before, int cap) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		JSONArray t = s.table(table);
		for (int i = 0; i < t.length(); i++) {
			JSONObject x = t.getJSONObject(i);
			// Deleted rows are left out. The bound compares strings, so timestamps of the same
			// format sort by time.
			if (x.optInt("operateCRUD") != 2 && mine(r, x) && p.is(x)
					&& (sort == null || before.isEmpty() || x.optString(sort).compareTo(before) < 0))
				list.add(x);
		}
		return out(list, sort, cap);
	}

	JSONArray out(List<JSONObject> list, String sort, int cap) throws Exception {
		if (sort != null)
			list.sort(Comparator.comparing((JSONObject x) -> x.optString(sort)).reversed());
		JSONArray a = new JSONArray();
		for (JSONObject x : list) {
			if (cap > 0 && a.length() == cap)
				break;
			// Each row goes out as a copy from sent(), so later changes to the reply cannot reach
			// the table.
			a.put(sent(x));
		}
		return a;
	}

	/** A row as sent: without the server's own "_" keys, and "{files}" made the file base URL. */
	JSONObject sent(JSONObject row) throws Exception {
		JSONObject c = new JSONObject();
		for (String k : row.keySet())
			if (!k.startsWith("_"))
				c.put(k, row.get(k));
		// Every "{files}" in the row is replaced, nested values included, because the whole row is
		// rewritten as text and parsed again.
		return new JSONObject(c.toString().replace("{files}", fileUrl("")));
	}

	/** Puts a row's keys as sent into the reply, and returns that sent copy. */
	JSONObject putAll(Req r, JSONObject row) throws Exception {
		JSONObject c = sent(row);
		for (String k : c.keySet())
			r.out.put(k, c.get(k));
		return c;
	}

	/** A "new" protocol: rows changed since the client's updateTime (the newest cap on a first sync). */
	void sync(Req r, String table, String listKey, String sort, int cap, Where p) throws Exception {
		// On a first sync (since 0), deleted rows are skipped and the cap applies. Later syncs
		// send every change uncapped, deletions included. For example, cap 5 with 8 rows gives 5
		// the first time and all later changes after that.
		long since = since(r.str("updateTime"));
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject x : changed(table, since))
			if (mine(r, x) && (p == null || p.is(x)) && (since > 0 || x.optInt("operateCRUD") != 2))
				list.add(x);
		// The new updateTime is the server's current version, which the client sends back on its
		// next call.
		r.out.put(listKey, out(list, sort, since == 0 ? cap : 0)).put("updateTime", String.valueOf(s.version()));
	}

	/** A history protocol: the page of rows older than the client's oldest (request key reqKey). */
	void older(Req r, String table, String listKey, String sort, String reqKey) throws Exception {
		// Unlike sync, this ignores versions. It returns the PAGE newest visible rows whose sort
		// value is below the client's, or the newest page when that value is empty.
		r.out.put(listKey, rows(r, table, x -> true, sort, r.str(reqKey), PAGE));
	}

	JSONObject add(String table, JSONObject row) throws Exception {
		// The row gets the next version as _v, so changed() reports it to any client whose
		// updateTime is lower.
		s.table(table).put(row.put("_v", s.nextVersion()));
		return row;
	}

	JSONObject touch(JSONObject row) throws Exception {
		// Bumping _v on an existing row makes it count as changed for the next sync.
		return row.put("_v", s.nextVersion());
	}

	/**
	 * MyBabyHome: one item a column, made from the newest row of the column's table (for weekly activities, the
	 * newest day of the newest week). The item carries that row's id and update date, by which the app tells
	 * whether it has read it; a letter the user sent last counts as read (label "1").
	 */
	void home(Req r) throws Exception {
		// Each column lists its type, table, sort key, title key, content key and id key. Types 7
		// and 8 read the same letters table, filtered to the president's and the class adviser's
		// conversations.
		long since = since(r.str("updateTime"));
		String[][] columns = { { "1", "notices", "createDate", "title", "content", "fdUuId" }, { "2", "weekly", "monday", "title", "title", "uuid" },
				{ "3", "menus", "monday", "title", "title", "monday" }, { "4", "attendance", "currentDate", "currentDate", "inTime", "fdUuId" },
				{ "5", "today", "currentDate", "currentDate", "currentDate", "fdUuId" }, { "6", "moments", "shootTime", "name", "imagePath", "fdUuId" },
				{ "7", "letters", "createDate", "nickname", "content", "fdUuId" }, { "8", "letters", "createDate", "nickname", "content", "fdUuId" },
				{ "10", "promotes", "sendDate", "title", "content", "Id" } };
		JSONArray items = new JSONArray();
		for (String[] c : columns) {
			Where p = c[0].equals("7") ? x -> x.optString("groupId").equals(s.data.getJSONObject("school").getString("presidentId"))
					: c[0].equals("8") ? x -> x.optString("groupId").equals(s.data.getJSONObject("school").getString("classAdviserId")) : x -> true;
			JSONArray rows = rows(r, c[1], p, c[2], "", 0);
			// A column is left out when the user sees none of its rows, or when nothing in the
			// whole table changed since updateTime.
			if (rows.length() == 0 || changed(c[1], since).isEmpty())
				continue;
			JSONObject newest = rows.getJSONObject(0), row = newest;
			// For weekly rows, the day in weekArr with the greatest fdUpdateDate is chosen. It
			// supplies the id and date, while the title comes from the week.
			if (c[0].equals("2"))
				for (int i = 0; i < newest.getJSONArray("weekArr").length(); i++)
					if (newest.getJSONArray("weekArr").getJSONObject(i).optString("fdUpdateDate").compareTo(row.optString("fdUpdateDate")) > 0)
						row = newest.getJSONArray("weekArr").getJSONObject(i);
			// Attendance shows its in and out times. Today shows its first situation's content.
			String content = c[0].equals("4") ? "入园 " + newest.optString("inTime") + "  离园 " + newest.optString("outTime")
					: c[0].equals("5") ? newest.getJSONArray("situations").getJSONObject(0).optString("content") : newest.optString(c[4]);
			if (c[0].equals("6")) {
				StringBuilder b = new StringBuilder();
				// Moments show the image URLs of up to the four newest moments, joined by commas,
				// with empty names skipped.
				for (int i = 0; i < rows.length() && i < 4; i++)
					for (String n : rows.getJSONObject(i).optString("imagePath").split(","))
						if (!n.isEmpty())
							b.append(b.length() > 0 ? "," : "").append(fileUrl(rows.getJSONObject(i).optString("commonPath") + n));
				content = b.toString();
			}
			String date = row.optString("fdUpdateDate", newest.optString(c[2]));
			// A date-only value of 10 characters gets " 08:00:00", so every item carries a full
			// timestamp.
			date = date.length() == 10 ? date + " 08:00:00" : date;
			// For notices the label is "1" without a className and "2" with one. For other columns
			// it is "1" when the user is the newest row's sender, else empty.
			String label = c[0].equals("1") ? (newest.optString("className").isEmpty() ? "1" : "2")
					: newest.optString("senderId").equals(me(r)) ? "1" : "";
			items.put(new JSONObject().put("fdUuId", row.optString(c[5])).put("fdType", c[0]).put("fdLabel", label)
					.put("fdTitle", newest.optString(c[3])).put("fdContent", content).put("fdCreateDate", date)
					.put("fdUpdateDate", date).put("fdLoseDate", "").put("isTop", c[0].equals("6") ? 1 : 0).put("operateCRUD", 0));
		}
		r.out.put("itemList", items).put("updateTime", String.valueOf(s.version()));
	}
}
