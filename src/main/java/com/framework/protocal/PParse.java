/*
 * Wraps one JSON object from the server and reads typed values from it by key. Each pop getter
 * catches JSONException and falls back to a default (0, false, an empty string or null), so a
 * missing or mistyped key gives the default instead of an exception. Nested objects and arrays are
 * read by wrapping each sub-object in its own PParse and handing it to an IParseObject callback,
 * which builds the result. Static helpers strip the session or protocol-ID key from a raw string.
 */
package com.framework.protocal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端数据解包
 */
public class PParse {
	String netData = null;

	JSONObject JObject = null;

	/**
	 * 构造PParse方法
	 * @param netDataStr json字符串
	 */
	public PParse(String netDataStr) {
		this.netData = netDataStr;
		try {
			// On invalid JSON the error is printed and JObject stays null.
			JObject = new JSONObject(new String(netDataStr));
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * 构造PParse对象
	 * @param JAData JSON数据对象
	 */
	public PParse(JSONObject JAData){
		// Used for nested objects; netData stays null, so getData returns null on such instances.
		this.JObject = JAData;
	}
	
	/**
	 * 解析列表对象
	 * @param listKey 列表KEY
	 * @param parseObj 解析对象
	 * @return 解析后的列表
	 */
	 @SuppressWarnings({ "rawtypes", "unchecked" })
	public ArrayList parseList(String listKey, IParseObject parseObj) {
		ArrayList descList = new ArrayList();

		try {
			JSONArray listJArray = (JSONArray) JObject.get(listKey);

			int size = listJArray.length();

			for (int i = 0; i < size; i++) {
				PParse tmpParse = new PParse(listJArray.getJSONObject(i));
				Object obj = parseObj.parseObject(tmpParse);
				// Null callback results are skipped, so three array elements with one null result
				// give a list of two.
				if (obj != null) {
				descList.add(obj);
				}
			}
			return descList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when the key is missing or an element is not an object; items parsed before the
		// failure stay in the returned list.
		return descList;
			}
	
	/**
	 * 解析对象
	 * @param objKey
	 * @param parseObj
	 * @return
	 */
	public Object parseObject(String objKey,IParseObject parseObj){
		Object obj = null;
		PParse tmpParse = null;
		try {
			tmpParse = new PParse((JSONObject) JObject.get(objKey));
			obj = parseObj.parseObject(tmpParse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null when the key is missing or the callback returns null.
		return obj;
	}
	/**
	 * 获取返回数据
	 * @return 返回数据
	 */
	public String getData() {
		return this.netData;
	}
	
	/**
	 * 获取session
	 * @return session
	 */
	public String getAuthentication() {
		String sessionID = null;
		try {
			sessionID = JObject.getString(ProtocalCommon.SESSION_ID);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		// Null when the session key is absent.
		return sessionID;
	}

	/**
	 * 去除session
	 * 
	 * @param netDataStr 从服务端收到的JSON字符串
	 * @return String 转换成结果集
	 */
	public static String removeAuthentication(String netDataStr) {
		try {
			// If the input is not valid JSON, the original string is returned unchanged; the same
			// holds for removeHeader.
			JSONObject obj = new JSONObject(netDataStr);
			obj.remove(ProtocalCommon.SESSION_ID);
			netDataStr = obj.toString();
		} catch (JSONException ex) {

		}
		return netDataStr;
	}
	/**
	 * 获取协议号
	 * @return 协议号
	 */
	public int getHeader() {
		int protocolID = 0;
		try {
			protocolID = JObject.getInt(ProtocalCommon.PROTOCAL_ID);
		} catch (JSONException ex) {

		}
		// 0 when the protocol ID key is missing or not a number.
		return protocolID;
	}
	
	/**
	 * 去除协议头
	 * 
	 * @param netDataStr 从服务端收到的JSON字符串
	 * @return String 转换成结果集
	 */
	public static String removeHeader(String netDataStr) {
		try {
			JSONObject obj = new JSONObject(netDataStr);
			obj.remove(ProtocalCommon.PROTOCAL_ID);
			netDataStr = obj.toString();
		} catch (JSONException ex) {
		}
		return netDataStr;
	}

	/**
	 * 取对象
	 * 
	 * @return 对象
	 */
	public JSONArray popObject(String key) {
		JSONArray obj = null;
		try {
			System.out.println("ww:" + JObject.get(key).toString());
			obj = new JSONArray(JObject.getString(key));
		} catch (JSONException e) {
		}
		// Null when the key is missing or its value does not parse as an array.
		return obj;
	}

	/**
	 * 取整型
	 * 
	 * @return int 整型
	 */
	public int popInt(String key) {
		int value = 0;
		try {
			value = JObject.getInt(key);
		} catch (JSONException e) {

		}
		return value;
	}

	/**
	 * 取出一个字符串
	 * 
	 * @return 字符串
	 */
	public String popString(String key) {
		String dataStr = "";
		try {
			dataStr = JObject.getString(key);
		} catch (JSONException e) {

		}
		// Together with the default above, this means the result is never null: a missing key
		// gives "".
		if(dataStr==null){
			dataStr = "";
		}
		return dataStr;
	}

	/**
	 * 取一个长整型
	 * 
	 * @return 长整型,失败则返回0
	 */
	public long popLong(String key) {
		long datalong = 0;
		try {
			datalong = JObject.getLong(key);
		} catch (JSONException e) {

		}
		return datalong;
	}

	/**
	 * 取一个布尔型
	 * 
	 * @return 布尔型
	 */
	public boolean popBoolean(String key) {
		boolean bl = false;
		try {
			bl = JObject.getBoolean(key);
		} catch (JSONException e) {

		}
		return bl;
	}
}
