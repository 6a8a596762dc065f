/*
 * Stand-in for the app's servers, which can't be had here: the BBTM server (URL_BBTM), the IBSS user
 * server (URL_IBBS + "<x>.action"), the school server (SHOOLE_URL + "/mobisync"), the HTTP file and voice
 * bases the login reply hands out, voice upload, and FTP for moment uploads. State lives in memory,
 * seeded from stubs/server/data.json. Handlers are in Handlers.java (see how to add one at its top).
 *
 * Settings (system properties): stub.host (default localhost, resolved by the JVM's hosts file), stub.bbtm.port,
 * stub.ibss.port (0 = pick a free one), stub.school.port (default 80: the app builds the FTP host as "ftp." + the
 * school URL's host part, port included, so the school URL must carry no port), stub.ftp.port (default 21: the
 * app connects to port 21), stub.dir (default stubs/server: the seed files), stub.data (the seed file, default
 * data.json there). The URLs the app is pointed at are bbtmUrl(), ibssUrl() and schoolUrl().
 * Tests: StubServers.start() in @BeforeClass and stop() in @AfterClass (each Robolectric sandbox loads its own
 * copy of this class, so servers left running would hold the ports); account(name) gives an account's row,
 * e.g. for a test to set its "vipPower" to "1" (every seeded account is "0").
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class StubServers {
	public static final String BBTM = "bbtm", IBSS = "ibss", SCHOOL = "school";
	private static StubServers running;

	/** The loaded seed data; each list under a table name is a table of JSON rows. */
	public final JSONObject data;
	/** Root of the files served over HTTP and written by FTP (a copy of stubs/server/files). */
	public final File files;
	final Map<String, JSONObject> sessions = new HashMap<>(), tokens = new HashMap<>();
	final Map<String, String> authCodes = new HashMap<>();
	private long version = 1;
	private final List<HttpServer> http = new ArrayList<>();
	private FtpServer ftp;
	private int bbtmPort, ibssPort, schoolPort;
	final String host = System.getProperty("stub.host", "localhost");

	/** Starts the servers unless they run already, and returns them. */
	public static synchronized StubServers start() throws Exception {
		if (running == null)
			running = new StubServers();
		return running;
	}

	public static synchronized void stop() {
		if (running == null)
			return;
		for (HttpServer s : running.http)
			s.stop(0);
		running.ftp.stop();
		try (Stream<Path> walk = Files.walk(running.files.toPath())) {
			walk.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (java.io.IOException e) {
			// left in the temp folder
		}
		running = null;
	}

	public static void main(String[] args) throws Exception {
		StubServers s = start();
		log("BBTM   " + s.bbtmUrl() + "\nIBSS   " + s.ibssUrl() + "\nschool " + s.schoolUrl() + "/mobisync\nFTP    ftp."
				+ s.host + ":" + prop("stub.ftp.port", 21));
		Thread.currentThread().join();
	}

	StubServers() throws Exception {
		String dir = System.getProperty("stub.dir", "stubs/server");
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", dir + "/data.json"))),
				StandardCharsets.UTF_8));
		files = Files.createTempDirectory("stub-files").toFile();
		Path seed = Paths.get(dir, "files");
		try (Stream<Path> walk = Files.walk(seed)) {
			for (Path p : (Iterable<Path>) walk::iterator)
				Files.copy(p, files.toPath().resolve(seed.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		Handlers handlers = new Handlers(this);
		try {
			listen(handlers);
		} catch (Exception e) {
			for (HttpServer s : http)
				s.stop(0);
			throw e;
		}
	}

	private void listen(Handlers handlers) throws Exception {
		HttpServer bbtm = server(prop("stub.bbtm.port", 0)), ibss = server(prop("stub.ibss.port", 0)),
				school = server(prop("stub.school.port", 80));
		bbtmPort = bbtm.getAddress().getPort();
		ibssPort = ibss.getAddress().getPort();
		schoolPort = school.getAddress().getPort();
		bbtm.createContext("/bbtm/mobisync", ex -> protocol(ex, BBTM, handlers));
		bbtm.createContext("/bbtm/", ex -> file(ex, "/bbtm/"));
		ibss.createContext("/ibss/", ex -> protocol(ex, IBSS, handlers));
		school.createContext("/school/mobisync", ex -> protocol(ex, SCHOOL, handlers));
		school.createContext("/school/", ex -> file(ex, "/school/"));
		school.createContext("/files/", ex -> file(ex, "/files/"));
		school.createContext("/voice/down/", ex -> file(ex, "/voice/down/"));
		school.createContext("/voice/upload", this::voiceUpload);
		ftp = ftp(prop("stub.ftp.port", 21));
	}

	static int prop(String key, int def) {
		return Integer.parseInt(System.getProperty(key, String.valueOf(def)));
	}

	/** The account row of a user name; changes to it take effect at once. */
	public synchronized JSONObject account(String username) throws Exception {
		JSONArray a = data.getJSONArray("accounts");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("username").equals(username))
				return a.getJSONObject(i);
		return null;
	}

	/** Refuses FTP connections while off, as an unreachable upload server does (for tests). */
	public void ftpOnline(boolean on) {
		if (on)
			ftp.resume();
		else
			ftp.suspend();
	}

	/** The SMS code last sent to a mobile number (the stand-in logs it instead of sending it). */
	public synchronized String authCode(String mobile) {
		return authCodes.get(mobile);
	}

	/** The value for the region pref "bbtm". */
	public String bbtmUrl() { return "http://" + host + ":" + bbtmPort + "/bbtm/mobisync"; }
	/** The value for the region pref "bbts". */
	public String ibssUrl() { return "http://" + host + ":" + ibssPort + "/ibss/"; }
	/** SHOOLE_URL as the SchoolUrl reply gives it. */
	public String schoolUrl() { return schoolBase() + "/school"; }
	/** The school host's base, under which the file and voice bases lie too. */
	String schoolBase() { return "http://" + host + (schoolPort == 80 ? "" : ":" + schoolPort); }

	private HttpServer server(int port) throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
		s.start();
		http.add(s);
		return s;
	}

	private FtpServer ftp(int port) throws Exception {
		FtpServerFactory f = new FtpServerFactory();
		ListenerFactory l = new ListenerFactory();
		l.setServerAddress(InetAddress.getByName("ftp." + host).getHostAddress());
		l.setPort(port);
		f.addListener("default", l.createListener());
		String[] account = data.getJSONObject("school").getString("generalFtpAcross").split("@");
		BaseUser u = new BaseUser();
		u.setName(account[0]);
		u.setPassword(account[1]);
		u.setHomeDirectory(files.getAbsolutePath());
		u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		f.getUserManager().save(u);
		FtpServer s = f.createServer();
		s.start();
		return s;
	}

	/** One JSON POST: finds the handler by endpoint and protocolID (IBSS: by action name). */
	private void protocol(HttpExchange ex, String endpoint, Handlers handlers) {
		try {
			Req r = new Req(new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String key = endpoint.equals(IBSS) ? ex.getRequestURI().getPath().replaceAll(".*/", "")
					: String.valueOf(r.in.optInt("protocolID"));
			Handler h = handlers.get(endpoint, key);
			synchronized (this) {
				if (endpoint.equals(SCHOOL)) {
					String cookie = ex.getRequestHeaders().getFirst("cookie");
					r.session = cookie == null ? null : cookie.replaceAll(".*STUBSESSION=([^;]*).*", "$1");
					r.user = r.session == null ? null : sessions.get(r.session);
				}
				if (h == null)
					r.error("unknown protocol " + endpoint + " " + key);
				else if (endpoint.equals(SCHOOL) && r.user == null && r.in.optInt("protocolID") != 0x7010)
					r.out.put("rtnCode", 2).put("msg", "会话已失效");
				else
					h.handle(r);
				if (endpoint.equals(SCHOOL))
					ex.getResponseHeaders().add("Set-Cookie", "STUBSESSION="
							+ (r.user != null ? r.session : Handlers.uuid()) + "; Path=/");
			}
			log(endpoint + " " + key + " " + r.in + " -> " + r.out);
			reply(ex, 200, r.out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void file(HttpExchange ex, String prefix) {
		try {
			String name = ex.getRequestURI().getPath().substring(prefix.length());
			File f = new File(files, name).getCanonicalFile();
			if (!f.getPath().startsWith(files.getCanonicalPath()) || !f.isFile()) {
				reply(ex, 404, new byte[0]);
				return;
			}
			reply(ex, 200, Files.readAllBytes(f.toPath()));
		} catch (Exception e) {
			reply(ex, 500, new byte[0]);
		}
	}

	/** Voice upload: a multipart POST with one file; answers the VoiceMessageBean keys. */
	private void voiceUpload(HttpExchange ex) {
		try {
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]*).*", "$1");
			int part = text.indexOf("filename=");
			int start = text.indexOf("\r\n\r\n", part) + 4;
			int end = text.indexOf("\r\n" + boundary, start);
			if (!type.contains("boundary=") || part < 0 || end < 0) {
				reply(ex, 400, new byte[0]);
				return;
			}
			byte[] content = text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
			String fn = text.substring(part, text.indexOf("\r\n", part)).replaceAll("filename=\"?([^\";]*).*", "$1");
			String name = Handlers.uuid() + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : "");
			Files.write(new File(files, name).toPath(), content);
			JSONObject out = new JSONObject().put("rtnCode", 1).put("msg", "").put("id", name).put("fdVoiceFileName", name)
					.put("fdUrl", name).put("fdSize", String.valueOf(content.length)).put("fdCreateDate", now())
					.put("fdExpireDate", "").put("fdDownloadCount", 0)
					// AMR-NB at 12.2 kbit/s: 32 bytes a 20 ms frame after a 6-byte header
					.put("fdLen", Math.max(1, (content.length - 6) / 1600));
			log("voice upload " + content.length + " bytes -> " + out);
			reply(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, new byte[0]);
		}
	}

	private static void reply(HttpExchange ex, int code, byte[] body) {
		try (OutputStream os = ex.getResponseBody()) {
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			os.write(body);
		} catch (Exception e) {
			// client went away
		}
	}

	static void log(String s) {
		System.out.println("[stub] " + s);
	}

	/** The next change stamp: rows changed later than a client's updateTime are sent again. */
	synchronized long nextVersion() {
		return ++version;
	}

	synchronized long version() {
		return version;
	}

	JSONArray table(String name) throws Exception {
		if (!data.has(name))
			data.put(name, new JSONArray());
		return data.getJSONArray(name);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			b.append(String.format("%02x", x));
		return b.toString();
	}

	/** A protocol handler: reads r.in, fills r.out (rtnCode 1 and msg "" are preset). */
	public interface Handler {
		void handle(Req r) throws Exception;
	}

	/** One request: its JSON, the reply and, on the school server, the session's account. */
	public static class Req {
		public final JSONObject in, out = new JSONObject();
		public JSONObject user;
		String session;

		Req(JSONObject in) throws Exception {
			out.put("rtnCode", 1).put("msg", "");
			this.in = in;
		}

		public void error(String msg) throws Exception {
			out.put("rtnCode", 0).put("msg", msg);
		}

		public String str(String key) {
			return in.optString(key, "");
		}

	}
}
