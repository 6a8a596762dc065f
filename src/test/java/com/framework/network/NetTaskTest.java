/*
 * Drives NetTask against a local HTTP server whose reply for each path the test sets in advance.
 * The server records every request body and cookie header, and answers with a cookie that names
 * the path. Each task is sent through a test activity that collects error codes and messages. A
 * task records its parsed data, then its finish code, so the tests can check what the app posted,
 * what it got back, and which cookie went with which URL.
 */
package com.framework.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.framework.base.BaseActivity;
import com.framework.protocal.AbstractAppProtocal;
import com.framework.utils.CacheManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetTaskTest {

	/**
	 * Receives the error code and message for replies that fail, so the tests can read them.
	 */
	public static class Host extends BaseActivity {
		List<String> errors = new ArrayList<String>();

		@Override
		public void handleResopnseCodeErr(int code, String msg) {
			errors.add(code + ":" + msg);
		}
	}

	static class EchoProtocal extends AbstractAppProtocal {
		final String url;

		EchoProtocal(String url) {
			this.url = url;
		}

		/**
		 * 0x1234 appears in the posted body as the decimal 4660.
		 */
		public int getPID() {
			return 0x1234;
		}

		public String getUrl() {
			return url;
		}

		public boolean isNeedsSession() {
			return false;
		}

		/**
		 * The request string goes under "name", and parseData reads back the reply's "data" field.
		 */
		public String packData(Object reqData) {
			pack.pushStr("name", (String) reqData);
			return pack.getData();
		}

		public Object parseData() {
			return parse.popString("data");
		}
	}

	HttpServer server;
	String base;
	/** Next reply per path: status then body; the cookie each request carried and its body. */
	Map<String, String[]> replies = new HashMap<String, String[]>();
	List<String> cookies = new ArrayList<String>();
	List<String> bodies = new ArrayList<String>();
	Host host;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			bodies.add(new String(in.readAllBytes(), "UTF-8"));
			cookies.add(exchange.getRequestHeaders().getFirst("cookie"));
			// Each path's reply stays as set until the test replaces it, so a retried request gets
			// the same answer. The cookie is SID plus the path, so an echoed cookie shows which
			// URL it came from.
			String[] reply = replies.get(exchange.getRequestURI().getPath());
			byte[] body = reply[1].getBytes("UTF-8");
			exchange.getResponseHeaders().add("Set-Cookie", "SID=" + exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
		CacheManager.getInstance().setApp(RuntimeEnvironment.getApplication());
		CacheManager.getInstance().setNetworkType(1);
		// sessionMap is static, so it is cleared to keep one test's cookies out of the next.
		NetTask.sessionMap.clear();
		host = Robolectric.buildActivity(Host.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** The last task sent, and what onResponse got and the finish codes. */
	NetTask task;
	List<Object> seen;

	/** Sends through the activity and returns what onResponse got and the finish codes. */
	List<Object> send(String path, String status, String body) throws Exception {
		replies.put(path, new String[] { status, body });
		seen = new ArrayList<Object>();
		// onResponse adds the data before onResopnseFinished adds the code, so a success reads as
		// [data, code].
		task = new NetTask(new EchoProtocal(base + path), "宝贝") {
			protected void onResponse(NetTask task, Object data) {
				seen.add(data);
			}

			protected void onResopnseFinished(int code, Object what) {
				seen.add(code);
			}
		};
		host.sendTask(task, true);
		return answered();
	}

	/** Waits for the finish code, then returns what was seen. */
	List<Object> answered() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// The first Integer seen is the finish code. Running the main looper delivers the results
		// that the task posts back from its worker. The extra sleep and idle let any callback that
		// comes after the finish code, such as the activity's error handler, land too.
		while (seen.stream().noneMatch(o -> o instanceof Integer) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
		return seen;
	}

	@Test
	public void successPostsPackedProtocolAndKeepsCookiePerUrl() throws Exception {
		List<Object> seen = send("/a", "200", "{\"rtnCode\":1,\"msg\":\"\",\"data\":\"ok\"}");
		assertEquals("[ok, 1]", seen.toString());
		// 4660 is the protocol id 0x1234.
		assertTrue(bodies.get(0).contains("\"protocolID\":4660") && bodies.get(0).contains("\"name\":\"宝贝\""));
		assertNull(cookies.get(0));
		send("/a", "200", "{\"rtnCode\":1,\"data\":\"again\"}");
		// The second request to /a carries the cookie from the first, while /b gets none, so
		// cookies are kept per full URL.
		assertEquals("SID=/a", cookies.get(1));
		send("/b", "200", "{\"rtnCode\":1,\"data\":\"other\"}");
		assertNull(cookies.get(2));
		assertEquals("SID=/b", NetTask.sessionMap.get(base + "/b"));
	}

	@Test
	public void errorCodesGoToTheActivityAndInvalidSessionDropsCookie() throws Exception {
		final List<String> invalid = new ArrayList<String>();
		NetTask.addOnSessionInvalidListener(null, (ctx, task, url) -> invalid.add(url));
		// rtnCode 0 gives only the finish code 0, with no data, and the activity receives the code
		// and message.
		assertEquals("[0]", send("/e", "200", "{\"rtnCode\":0,\"msg\":\"失败\"}").toString());
		// rtnCode 2 also calls the session-invalid listener with the URL and removes that URL's
		// cookie.
		assertEquals("[2]", send("/s", "200", "{\"rtnCode\":2,\"msg\":\"过期\"}").toString());
		assertEquals("[0:失败, 2:过期]", host.errors.toString());
		assertEquals("[" + base + "/s]", invalid.toString());
		assertTrue(!NetTask.sessionMap.containsKey(base + "/s"));
	}

	@Test
	public void failedRepliesAreRetriedThenTimeOutOnce() throws Exception {
		// A 500 reply is sent three times in all, then the task finishes once with -1, and the
		// activity gets one timeout message.
		List<Object> seen = send("/t", "500", "busy");
		assertEquals(3, bodies.size());
		assertEquals("[-1]", seen.toString());
		assertEquals("[-1:网络连接超时，请稍后重试]", host.errors.toString());
		// sent again, it asks anew
		replies.put("/t", new String[] { "200", "{\"rtnCode\":1,\"data\":\"ok\"}" });
		seen.clear();
		// The same task, sent again, makes a fourth request and now succeeds.
		task.reSend();
		assertEquals("[ok, 1]", answered().toString());
		assertEquals(4, bodies.size());
	}
}
