package com.framework.protocal;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端数据打包
 */
public class PPack {
	private String netDataStr = null;
	private JSONObject JObj = null;
	/**当前打包协议号 **/
	public static int PID = 0;

	/**
	 * 构造方法
	 */
	public PPack() {
		this.JObj = new JSONObject();
		netDataStr = "";
	}
	
	/**
	 * 打包列表
	 * @param listKey 列表Key
	 * @param srcList 列表集合
	 * @param packObj 打包接口
	 */
	public void packList(String listKey,List srcList,IPackObject packObj){
		if(srcList==null){
			new IllegalArgumentException("srcList can not is null!");
		}
		// A null or empty srcList still writes an empty array under listKey.
		JSONArray listJArray = new JSONArray();
		if(srcList!=null&&srcList.size()>0){
			for (int i = 0; i < srcList.size(); i++) {
				// Each item gets its own PPack, so its fields go into a separate JSON object and
				// not into this one.
				PPack tmpPack = new PPack();
				packObj.packObject(srcList.get(i), tmpPack);
				// Items whose packer writes no field are dropped, so the array can be shorter than
				// srcList.
				if(tmpPack.JObj.length() > 0 ){
					listJArray.put(tmpPack.JObj);
				}
			}
		}
		try {
			JObj.put(listKey, listJArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 打包列表
	 * @param listKey 列表Key
	 * @param srcList 列表集合
	 * @param packObj 打包接口
	 */
	public void packList(String listKey,Vector srcList,IPackObject packObj){
		if(srcList==null){
			new IllegalArgumentException("srcList can not is null!");
		}
		JSONArray listJArray = new JSONArray();
		if(srcList!=null&&srcList.size()>0){
			for (int i = 0; i < srcList.size(); i++) {
				PPack tmpPack = new PPack();
				packObj.packObject(srcList.elementAt(i), tmpPack);
				if(tmpPack.JObj.length() > 0 ){
					listJArray.put(tmpPack.JObj);
				}
			}
		}
		try {
			JObj.put(listKey, listJArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 打包对象
	 * @param objKey 对象Key
	 * @param srcObj 单个对象
	 * @param packObj 打包接口
	 */
	public void packObject(String objKey,Object srcObj, IPackObject packObj) {
		if (srcObj == null) {
			throw new IllegalArgumentException("srcObj can not is null!");
		}

		try {
			// Unlike list items, the nested object is stored even when the packer writes nothing
			// into it.
			PPack tmpPack = new PPack();
			packObj.packObject(srcObj, tmpPack);
			JObj.put(objKey, tmpPack.JObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取包内容（协议ID及数据单元）
	 * @return 包内容
	 */
	public String getData() {
		// Serializes the fields present now. Later push calls show up in the next getData result.
		netDataStr = JObj.toString();
		return netDataStr;
	}
	/**
	 * If JSONObject rejects the value, it is dropped and the key stays unset.
	 */
	public void pushObject(String key, Object value) {
		try {
			JObj.put(key, value);
		} catch (JSONException e) {

		}
	}

	/**
	 * 打包整型
	 * @param key 键
	 * @param value 值
	 */
	public void pushInt(String key, int value) {
		try {
			JObj.put(key, value);
		} catch (JSONException e) {

		}
	}
	/**
	 * 打包字符串
	 * @param key 键
	 * @param value 值
	 */
	public void pushStr(String key, String value) {
		try {
			// null is stored as an empty string, so the key is still written.
			String s = (value == null) ? "" : value;
			JObj.put(key, s);
		} catch (JSONException e) {

		}

	}

	/**
	 * 打包一个Long类型的数据
	 * @param key 键
	 * @param value 值
	 */
	public void pushLong(String key, long value) {
		try {
			JObj.put(key, value);
		} catch (JSONException e) {

		}
	}

	/**
	 * 打包一个布尔型的数据
	 * @param key 键
	 * @param value 值
	 */
	public void pushBoolean(String key, boolean value) {
		try {
			JObj.put(key, value);
		} catch (JSONException e) {

		}
	}

}
