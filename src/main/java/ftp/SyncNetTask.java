/*
 * Sends one JSON request to a server by HTTP POST and turns the reply into an object. send checks
 * CacheManager's network state, then run packs the request through the IProtocalDisposeJSON
 * protocol, calls connect up to five times until a body comes back, and passes the UTF-8 text to
 * handResult, which reads rtnCode and hands success to protocal.parseData. Session cookies live in
 * the static map shared with NetTask, keyed by the protocol URL, so a session set by either class
 * is reused by the other. cancelTask may run on another thread; mCanceled is volatile so the retry
 * loop sees it.
 */
package ftp;

import com.framework.network.NetTask;
import com.framework.protocal.IProtocalDisposeJSON;
import com.framework.protocal.PParse;
import com.framework.utils.CacheManager;
import com.framework.utils.KBMCLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

public class SyncNetTask {

	String mResult;
	/**
	 * Counts attempts that gave no body; handResult reads it reaching TRYCOUNTTOTAL as a timeout.
	 */
	int tryCount = 0;
	private static final int TRYCOUNTTOTAL = 5;
	public static final String APP_MOBILESYNC_URL = "/mobisync";
	String TAG = SyncNetTask.class.getName();

	private boolean mConnectFinish = false;

	private HttpURLConnection mCon;

	private volatile boolean mCanceled = false;
	
	private static Map<String,String> sessionMap = NetTask.sessionMap;

	public String retCode = "";
	public String retMsg = "";

	IProtocalDisposeJSON protocal;
	private Object obj;

	public boolean isConnectFinish() {
		return mConnectFinish;
	}

	public SyncNetTask(IProtocalDisposeJSON protocal,Object obj) {
		this.protocal = protocal;
		this.obj = obj;
	}

	public Object run() {
		
		// packPID runs before packData, which serializes obj into the request text.
		protocal.packPID();
		
		String outStr = protocal.packData(obj);
			
		KBMCLog.d("out Str:" + outStr);
		// 将outStr转成数组
		byte[] outData = outStr.getBytes();
		// 定义网络读取流
		byte[] inData = null;
		// 如果出现失败重连机制，则最多请求5次
		while (inData == null && !mCanceled && tryCount < TRYCOUNTTOTAL) {
			// A non-200 reply makes connect return null without throwing, so it is retried at
			// once; only an exception leads to the sleep. For five exceptions the waits are 0, 1,
			// 2, 3 and 4 seconds, because tryCount is raised only after the sleep, so the 10
			// second cap is never reached.
			try {
				// 得到返回数据
				inData = connect(outData);
			} catch (Exception e) {
				// 如果不是客户取消任务
				if (!mCanceled) {
					KBMCLog.d(Thread.currentThread().getId() + " : IOException. May be time out.");
					try {
						// 先做sleep处理
						Thread.sleep(tryCount < 10 ? tryCount * 1000 : 10000);
					} catch (InterruptedException ex) {
					}
				}
			} finally {
				if (inData == null)
					tryCount++;
			}
		}
		// Set whether or not a body arrived, so isConnectFinish tells that the attempts are over,
		// not that they succeeded.
		mConnectFinish = true;
		// 如果网络返回数据不为空
		if (inData != null) {
			try {
				// 设置返回值
				mResult = new String(inData, "UTF-8");
				KBMCLog.d("in Str:" + mResult);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// 如果用户未取消
		return (mCanceled) ? null : handResult();
	}
	
	//处理得到结果
	private Object handResult()
	{
		//如果重试次数已经到达总数，则提示超时
		if (tryCount == TRYCOUNTTOTAL) {
			// Reached when all five attempts gave no body, so mResult is still null; the timeout
			// is only logged and null returned.
			handleErr(-1, "请求超时!");
		}
		else if (mCanceled)//如果客户已经取消任务则不用处理返回结果
		{
			return null;
		}else{
			try
            {
                // rtnCode 1 and any code other than 0 or 2 are parsed as data; 2 drops the stored
                // session for this URL so the next request goes without that cookie; 0 is only
                // logged. Any parsing exception returns null.
                PParse parse=new PParse(mResult);
                int rtn_code = parse.popInt("rtnCode");
                String retMsg = parse.popString("msg");
                if (rtn_code == 1)
                {
                	return protocal.parseData(mResult);      
                }
                else if (rtn_code == 2)// 未登陆
                {            
                	sessionMap.remove(protocal.getUrl());
                	handleErr(rtn_code, retMsg);
                }
                else if (rtn_code == 0)// 系统错误
                {                
                	handleErr(rtn_code, retMsg);
                }
                else
                {
                	return protocal.parseData(mResult);
                }
            }
            catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private void handleErr(int respCode, String respMsg){
		KBMCLog.d(TAG, respMsg + "," + respCode);
	}

	/**
	 * Disconnecting the live connection makes a blocking call in connect throw, and the flag then
	 * stops the retry loop; the value handResult returns here is discarded.
	 */
	public void cancelTask() {
		mCanceled = true;
		if (mCon != null) {
			mCon.disconnect();
		}
		handResult();
	}

	/**
	 * 与服务器建立连接，发送数据并读取返回数据
	 * 
	 * @param outData
	 *            发送的数据
	 */
	private byte[] connect(byte[] outData) throws Exception {
		if (outData == null)
			throw new NullPointerException();
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		ByteArrayOutputStream baos = null;
		byte[] result = null;
		try {

			String appUrl;

			// This URL is also the session map key, so getUrl must return the same string on each
			// request for a session to be reused.
			appUrl = protocal.getUrl();
			KBMCLog.d(TAG, "appUrl = " + appUrl);
			URL url = new URL(appUrl);
			conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("Connection", "Keep-Alive");// 长连接
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-type", "application/octest-stream");
			conn.setRequestProperty("Content-Length", String.valueOf(outData.length));

			// 设置登陆SESSION
			String mSession = getCurrentSession();
			if (mSession != null) {
				conn.addRequestProperty("cookie", mSession);
			}
			// 设置语言环境(内容显示)
			String currentLanguage;
			// 根据国内外获取语言
			String language = Locale.getDefault().getDisplayLanguage();
			// Sends zh when the default locale's display language name contains "中文", en
			// otherwise.
			if (language.indexOf("中文") != -1 ) {
				currentLanguage = "zh";
			} else {
				currentLanguage = "en";
			}
			conn.addRequestProperty("Accept-Language", currentLanguage);

			// Kept so cancelTask can disconnect it from another thread.
			mCon = conn;
			// 得到输出流
			OutputStream os = conn.getOutputStream();
			if (os != null) {
				os.write(outData);
				os.flush();
				os.close();
			}
			// 得到返回码
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				KBMCLog.w("network", "code:" + code);
				return null;
			}
			// 读取输入流
			inputStream = conn.getInputStream();
			
			// 保存SESSION，下次继续用此SESSION和服务器进行身份认证
			String set_cookie = conn.getHeaderField("set-cookie");
			// The cookie is saved only after a 200 reply and replaces the earlier one for this
			// URL; a reply without set-cookie keeps the old session.
			mSession = set_cookie;
			if (mSession != null)
				setCurrentSession(mSession);
			
			baos = new ByteArrayOutputStream();
			int r;
			// Reads one byte at a time until end of stream, holding the whole body in memory.
			while ((r = inputStream.read()) != -1) {
				baos.write(r);
			}
			result = baos.toByteArray();
		} catch (Exception ex) {
			throw ex;
		} finally {
			// Runs on success and on failure, so each attempt opens a fresh connection.
			if (conn != null) {
				conn.disconnect();
			}
			try {
				if (inputStream != null) {
					// 最后进行关闭流
					inputStream.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception ex) {
			}
		}
		return result;
	}

	/**
	 * Returns null without contacting the server unless the user network status is 1 and the
	 * network type is not 0.
	 */
	public Object send() {
		Object o = null;
		// 如果存在网络
		if (CacheManager.getInstance().getUserNetStatus() == 1) {
			// 是否有可用网络
			if (CacheManager.getInstance().getNetworkType() != 0) {
				o = run();
			} else {
				handleErr(-1, "无网络");
			}
		}
		return o;
	}

	private String getCurrentSession() {
		String session = sessionMap.get(protocal.getUrl());
		return session;
	}

	private void setCurrentSession(String session) {
		sessionMap.put(protocal.getUrl(), session);
	}

}
