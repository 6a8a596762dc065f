/*
 * Runs one JSON protocol request as an AsyncTask. send checks the activity, online status, network
 * and session, then execute runs doInBackground; that either stops early with -1 when the same
 * throttle key succeeded too recently, or calls run. run packs the request, POSTs it with up to
 * maxTryCount attempts and reads rtnCode and msg. It then hands the outcome to mHandResult, on the
 * creating thread's looper when there was one. Cookies are kept per URL in a static map and
 * throttle times in another, both shared by all tasks. Outcomes reach the activity and subclass
 * through resopnseFinished.
 */
package com.framework.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.framework.R;
import com.framework.activity.IBaseActivity;
import com.framework.protocal.IProtocalDisposeJSON;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.framework.utils.KBMCLog;
import com.framework.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class NetTask extends AsyncTask<Object, Integer, Object> {
	public static final String APP_MOBILESYNC_URL = "/mobisync";

	public final static int USER_NET_STATUS_OFFLINE = 0;
	public final static int USER_NET_STATUS_ONLINE = 1;
	// marker returned by connect() when the task was cancelled before sending
	private static final String CANCEL_STR = "**##**";
	/**
	 * Defaults are a 60 s read timeout, a 10 s connect timeout and 3 attempts; the setters below
	 * override them per instance.
	 */
	private static final int DEFAULT_READ_TIMEOUT = 60 * 1000;
	private static final int DEFAULT_CONNECT_TIMEOUT = 10 * 1000;
	private static final int TRYCOUNTTOTAL = 3;
	/**
	 * Counts attempts that produced no data; mHandResult treats reaching maxTryCount exactly as a
	 * timeout.
	 */
	int tryCount = 0;
	private int readTimeout = DEFAULT_READ_TIMEOUT;
	private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
	private int maxTryCount = TRYCOUNTTOTAL;
	String TAG = NetTask.class.getName();
	/**
	 * Weak so the activity can be collected while a request is in flight; the helpers below skip
	 * UI work when get() returns null.
	 */
	protected WeakReference<IBaseActivity> mCtxRef = new WeakReference<IBaseActivity>(null);
	/**
	 * Set only if the constructing thread had a looper; results are then posted back to it,
	 * otherwise delivered on the worker thread.
	 */
	private Handler mHandler;
	private boolean mConnectFinish = false;
	/**
	 * volatile because cancelTask may run on another thread while run loops on the worker.
	 */
	private volatile boolean mCanceled = false;

	public boolean isConnectFinish() {
		return mConnectFinish;
	}

	public void setContext(IBaseActivity ctx) {
		mCtxRef = new WeakReference<IBaseActivity>(ctx);
	}

	/**
	 * Cookie from the last 200 response that set one, keyed by request URL and shared by all
	 * tasks; removed when the server answers rtnCode 2.
	 */
	public static Map<String, String> sessionMap = Collections.synchronizedMap(new HashMap<String, String>());

	private static List<IOnSessionInvalidListener> sessionInvalidListener = new ArrayList<IOnSessionInvalidListener>();

	/**
	 * Duplicate listeners are ignored, and since the list is static, each registered listener
	 * hears about invalid sessions from every task.
	 */
	public static void addOnSessionInvalidListener(String url, IOnSessionInvalidListener listener) {
		if (!sessionInvalidListener.contains(listener)) {
			sessionInvalidListener.add(listener);
		}
	}

	IProtocalDisposeJSON protocal;
	private Object packObj;
	/**
	 * Server rtnCode and msg; -1 when no code could be parsed.
	 */
	public int retCode = -1;
	public String retMsg = "";
	private Object parseObj;
	/**
	 * Time of the last rtnCode 1 response per throttle key; clear() empties it.
	 */
	static Map<String, Long> lastVistTime = Collections.synchronizedMap(new HashMap<String, Long>());
	String lastVistTimeKey = "";
	long deltaTime = 0;

	/**
	 * deltaTime is a minimum gap in milliseconds between successful calls; 0 disables throttling.
	 * The key joins class name and gap, so class a.B with 5000 gives a.B5000, and one protocol
	 * with different gaps throttles separately.
	 */
	public NetTask(IProtocalDisposeJSON protocal, Object packObj, long deltaTime) {
		this.protocal = protocal;
		this.packObj = packObj;
		this.deltaTime = deltaTime;
		lastVistTimeKey = protocal.getClass().getName() + deltaTime;
		// Construct on the thread that should receive results; without a looper they run on the
		// worker thread.
		Looper boundLooper = Looper.myLooper();
		if (boundLooper != null) {
			mHandler = new Handler();
		}
	}

	public NetTask(IProtocalDisposeJSON protocal, Object packObj) {
		this(protocal, packObj, 0);
	}

	/**
	 * Receives the parsed object for rtnCode 1 and for any code other than 0, 2 and -1.
	 */
	protected abstract void onResponse(NetTask task, Object parseData);

	public void run() {
		KBMCLog.d(TAG, " run()");
		protocal.packPID();
		String out = protocal.packData(packObj);
		KBMCLog.d(TAG, "out Str:" + out);
		byte[] inData = null;
		byte[] outData = out.getBytes();
		// With maxTryCount 3, attempts run while tryCount is 0, 1 and 2, and the loop ends at 3
		// with inData still null.
		while (inData == null && !mCanceled) {
			if (tryCount >= maxTryCount)
				break;
			try {
				inData = connect(outData);
				if (inData == null) {
					// continue still runs the finally block, so a non-200 status counts as a
					// failed try without a back-off sleep.
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A request on the main thread cannot succeed, so the cancel flag stops further
				// tries.
				if (e.getMessage() != null && e.getMessage().contains("android.os.NetworkOnMainThreadException")) {
					mCanceled = true;
				} else {
					if (mCanceled)
						break;
					KBMCLog.d(TAG, Thread.currentThread().getId() + " : IOException. May be time out");
					try {
						// Sleep grows one second per earlier failure, capped at 10 s: the first
						// failure sleeps 0 ms, the second 1000 ms, because tryCount is incremented
						// only afterwards.
						Thread.sleep(tryCount < 10 ? tryCount * 1000 : 10000);
					} catch (InterruptedException e1) {
					}
				}
			} finally {
				if (inData == null)
					tryCount++;
			}
		}
		// Cancellation during connect is reported as -3, which resopnseFinished turns into 1;
		// mHandResult is skipped.
		if (inData != null && new String(inData).equals(CANCEL_STR)) {
			resopnseFinished(-3, packObj);
			return;
		}
		mConnectFinish = true;
		if (inData != null) {
			try {
				mResult = new String(inData, "UTF-8");
				KBMCLog.d(TAG, "in Str:" + mResult);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		// rtnCode 1 parses the body and records the throttle time; 0 and 2 leave parseObj null;
		// other codes are parsed without touching the throttle. A parse exception is only logged,
		// leaving retCode -1 if rtnCode itself failed.
		if (mResult != null) {
			retCode = -1;
			try {
				PParse parse = new PParse(mResult);
				retCode = parse.popInt("rtnCode");
				retMsg = parse.popString("msg");

				parseObj = null;
				if (retCode == 1) {
					parseObj = protocal.parseData(mResult);
					setLastVistTime();
				} else if (retCode != 2 && retCode != 0) {
					parseObj = protocal.parseData(mResult);
				}
			} catch (Exception e) {
				KBMCLog.d(TAG, "mResult:" + e);
			}
		}
		if (mHandler != null) {
			mHandler.post(mHandResult);
		} else {
			mHandResult.run();
		}
	}

	private Runnable mHandResult = new Runnable() {
		public void run() {
			// Tries ran out: the timeout message is shown only when a looper thread exists, then
			// -1 is reported.
			if (tryCount == maxTryCount) {
				if (mHandler != null) {
					handleErr(-1, getStringByResourcesId(R.string.kbmc_task_outtime));
				}
				resopnseFinished(-1, packObj);
				return;
			}
			if (mResult != null) {
				try {
					if (retCode == 1) {
						onResponse(NetTask.this, parseObj);
					} else if (retCode == 2) {
						// rtnCode 2 drops this URL's stored cookie, shows the error, then notifies
						// the session listeners.
						sessionMap.remove(protocal.getUrl());
						handleErr(retCode, retMsg);
						handleSessionInvalid(mCtxRef.get());
					} else if (retCode == 0) {
						handleErr(retCode, retMsg);
					} else if (retCode != -1) {
						onResponse(NetTask.this, parseObj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even if onResponse throws, so the activity is still told and its
					// progress hidden.
					resopnseFinished(retCode, packObj);
				}
			} else {
				KBMCLog.w(TAG, "HandResult:result is null");
				// No body was read, for example when cancellation ended the loop before the tries
				// ran out.
				resopnseFinished(-4, packObj);
			}
		}
	};

	private void handleResopnseFinished(int parserId, Object packObj) {
		IBaseActivity ctx = mCtxRef.get();
		if (ctx != null)
			ctx.handleResopnseFinished(parserId, packObj);
	}

	private void handleErr(int errcode, String msg) {
		IBaseActivity ctx = mCtxRef.get();
		if (ctx != null)
			ctx.handleResopnseCodeErr(errcode, msg);
	}

	/**
	 * Only sets the flag: run stops retrying, and connect returns the marker if the flag is seen
	 * after the output stream opens; a read already under way is not interrupted.
	 */
	public void cancelTask() {
		mCanceled = true;
	}

	private void onTaskOver() {
		IBaseActivity ctx = mCtxRef.get();
		if (ctx != null) {
			ctx.hideProcess(this);
		}
	}

	/**
	 * Codes arriving here are -1 for exhausted tries, throttling or an unparsed body, -2 for
	 * offline or no network, -3 for cancellation, -4 for a missing activity, empty result or
	 * background exception, otherwise the server rtnCode. The activity receives the protocol PID,
	 * the hook receives the code, and progress is hidden even if either throws.
	 */
	protected void resopnseFinished(int code, Object what) {
		try {
			if (code == -3)
				code = 1;
			handleResopnseFinished(protocal.getPID(), what);
			onResopnseFinished(code, what);
		} catch (Exception e) {
			KBMCLog.d(TAG, e.toString());
		} finally {
			onTaskOver();
		}
	}

	protected void onResopnseFinished(int code, Object what) {
	}

	String mResult;

	private HttpURLConnection mCon;

	/**
	 * One POST attempt: returns body bytes on HTTP 200, null on other statuses, the cancel marker
	 * if cancelled after the output stream opens, and throws on I/O errors or timeouts after
	 * closing everything.
	 */
	private byte[] connect(byte[] out) throws Exception {
		if (out == null)
			throw new NullPointerException();

		byte[] lastResult = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		ByteArrayOutputStream stream = null;

		// Accept-Language is zh when the default locale's display language contains the text
		// checked below, otherwise en.
		String currentLanguage = "en";
		String lanStr = Locale.getDefault().getDisplayLanguage();
		if (lanStr.indexOf("中文") != -1) {
			currentLanguage = "zh";
		}

		try {
			OutputStream outputStream = null;
			String url = protocal.getUrl();
			KBMCLog.d(TAG, "appUrl = " + url);
			URL urlObj = new URL(url);

			conn = (HttpURLConnection) urlObj.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);

			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-type", "application/octest-stream");

			conn.setRequestProperty("Content-Length", String.valueOf(out.length));

			String mSession = null;

			// The cookie stored for this exact URL string is sent, so sessions are not shared
			// between URLs.
			mSession = getCurrentSession();
			if (mSession != null) {
				conn.addRequestProperty("cookie", mSession);
			}
			conn.addRequestProperty("Accept-Language", currentLanguage);

			mCon = conn;
			// getOutputStream connects, so the cancel check falls after connecting but before the
			// body is written.
			outputStream = conn.getOutputStream();
			if (mCanceled) {
				return (CANCEL_STR).getBytes();
			}
			if (outputStream != null) {
				outputStream.write(out);
				outputStream.flush();
				outputStream.close();
			}
			int response = conn.getResponseCode();

			if (response == HttpURLConnection.HTTP_OK) {
				in = conn.getInputStream();

				// Without the header, this URL's stored session is kept.
				String set_cookie = conn.getHeaderField("set-cookie");

				String newSession = set_cookie;

				if (newSession != null) {
					setCurrentSession(newSession);
				}

				stream = new ByteArrayOutputStream();

				int buf_int;
				// Reads byte by byte until end of stream, holding the whole body in memory.
				while ((buf_int = in.read()) != -1) {
					stream.write(buf_int);
				}

				lastResult = stream.toByteArray();
			} else {
				KBMCLog.w(TAG, "code:" + response);
			}
		} catch (Exception e) {
			// Rethrown so run can count the failure and back off; finally still disconnects and
			// closes the streams.
			throw e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}

			try {
				if (in != null) {
					in.close();
				}

				if (stream != null) {
					stream.close();
				}
			} catch (Exception e) {
			}
		}

		return lastResult;
	}

	/**
	 * Requires an attached activity (else -4) and online user status (else -2 with no message). It
	 * also needs a network type other than 0 (else -2 with a message) and, when the protocol needs
	 * a session, a stored cookie (else rtnCode 2 handling with no request). Only then does execute
	 * start the task, which an AsyncTask allows once.
	 */
	public void send() {

		IBaseActivity ctx = mCtxRef.get();
		KBMCLog.d(TAG, "send ....");
		if (ctx != null) {
			if (CacheManager.getInstance().getUserNetStatus() == USER_NET_STATUS_ONLINE) {
				KBMCLog.d(TAG, "send .... USER_NET_STATUS_ONLINE");
				if (CacheManager.getInstance().getNetworkType() != 0) {
					if (protocal.isNeedsSession() && StringUtils.isBlank(getCurrentSession())) {
						KBMCLog.d(TAG, "send .... session失效处理");
						handleErr(2, null);
						handleSessionInvalid(mCtxRef.get());
						resopnseFinished(2, null);
					} else {
						KBMCLog.d(TAG, "send .... session有效");
						execute();
					}
				} else {
					handleErr(-2, getStringByResourcesId(R.string.kbmc_task_nonet));
					resopnseFinished(-2, null);
				}
			} else {
				resopnseFinished(-2, null);
			}
		} else {
			resopnseFinished(-4, null);
		}
	}

	public void reSend() {
		// A task executes only once, so the request runs again as a plain runnable, its tries
		// counted anew.
		tryCount = 0;
		AsyncTask.execute(new Runnable() {
			public void run() {
				doInBackground();
			}
		});
	}

	/**
	 * Keyed by protocal.getUrl(), the same key setCurrentSession and mHandResult use.
	 */
	private String getCurrentSession() {
		String s = sessionMap.get(protocal.getUrl());
		return s;
	}

	private void setCurrentSession(String newSession) {
		sessionMap.put(protocal.getUrl(), newSession);
	}

	/**
	 * Listeners run only while an activity is attached; the list size is read once before looping.
	 */
	private void handleSessionInvalid(IBaseActivity context) {
		if (context != null) {
			int listenerCount = NetTask.sessionInvalidListener.size();
			for (int i = 0; i < listenerCount; i++) {
				IOnSessionInvalidListener listener = NetTask.sessionInvalidListener.get(i);
				if (listener != null) {
					listener.onSessionInvalidLlistener(context, this, protocal.getUrl());
				}
			}
		}
	}

	private String getStringByResourcesId(int stringId) {
		return CacheManager.getInstance().getApplication().getResources().getString(stringId);
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			long delta = (System.currentTimeMillis() - getLastVistTime());
			// With deltaTime 5000 and a success 2000 ms ago, 2000 < 5000, so nothing is sent and
			// -1 is reported. An unseen key reads 0, making delta the whole epoch time, so the
			// request goes through.
			if (deltaTime != 0 && delta < deltaTime) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						public void run() {
							resopnseFinished(-1, null);
						}
					});
				} else {
					resopnseFinished(-1, null);
				}
			} else {
				run();
			}
		} catch (Exception e) {
			System.out.println("netTask doInBackground exception=");
			e.printStackTrace();
			// An exception escaping run is reported as -4.
			resopnseFinished(-4, null);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object retList) {
	}

	private long getLastVistTime() {
		Long time = lastVistTime.get(lastVistTimeKey);
		return time == null ? 0 : time.longValue();
	}

	private void setLastVistTime() {
		lastVistTime.put(lastVistTimeKey, System.currentTimeMillis());
	}

	/**
	 * Resets throttling for every task and key.
	 */
	public static void clear() {
		lastVistTime.clear();
	}

	/**
	 * These setters take effect only if called before the task runs; timeouts are in milliseconds.
	 */
	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setMaxTryCount(int maxTryCount) {
		this.maxTryCount = maxTryCount;
	}

}
