package com.framework.protocal;

/**
 * 通讯协议包公共类<br>
 * 该类包括服务端常用的业务逻辑代码，如相应代码，打包与解析常用的一些key值等
 */
public abstract class ProtocalCommon {
	/** 响应代码成功 **/
	public static final int FLAG_SUCCESS = 1;
	/** 响应代码失败 **/
	public static final int FLAG_FAILUR = 0;
	/** 错误，session过期 **/
	public static final int FLAG_INVALID_SESSION = 2;
	/** 网络超时 ，远端主机强迫关闭了一个现有的连接**/
	public static final int FLAG_NET_TIMEOUT = -1;
	/** 未连接到网络 **/
	public static final int FLAG_NO_NET = -2;
	/** 用户主动取消（点击返回） **/
	public static final int FLAG_NET_CANCEL = -3;
	/** 未知异常 **/
	public static final int FLAG_NET_UNKOWN = -4;
	/** 协议号标识 **/
	public static final String PROTOCAL_ID = "protocolID";
	/** session标识 */
	public static final String SESSION_ID = "sessionID";
	/** 数据集合标识 **/
	public static final String NET_DATA = "data";
	/** 结果集代码标识 **/
	public static final String KEY_RETUREN_CODE = "rtnCode";
	/** 结果集提示消息标识 **/
	public static final String KEY_RETUREN_MSG = "msg";
	/** CRUD操作  **/
	public static final String KEY_OPERATECRUD = "operateCRUD";
	
	/** 更新时间  **/
	public static final String KEY_UPDATE_TIME = "updateTime";
	
	/** CRUD操作 添加 **/
	public static final int OPERATECRUD_INSERT = 0; 
	/** CRUD操作 更新 **/
	public static final int OPERATECRUD_UPDATE = 1;
	/** CRUD操作 删除 **/
	public static final int OPERATECRUD_DEL = 2;
	
}
