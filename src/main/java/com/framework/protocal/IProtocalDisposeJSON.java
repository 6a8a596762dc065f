package com.framework.protocal;

/**
 * 通信协议JSON处理接口，该接口主要实现协议号头的打包与解析
 */
public interface IProtocalDisposeJSON {
	
	/**
	 * 抽象获取协议号方法，该方法为抽象方法
	 * @return 协议号
	 */
	public int getPID();
	/**
	 * 抽象获取协议Url方法，该方法为抽象方法
	 * 该Url是网络访问的地址，也是检点的KEY值
	 * 复杂业务可以根据不同访问的需求
	 * 动态改变Url方法参数必须从前传入
	 * @return 协议网络名
	 */
	public String getUrl();
	/**
	 * 是否需要session
	 * true 需要  false 不需要
	 * @return boolean true false
	 */
	public boolean isNeedsSession();
	
	/**
	 * 设置协议头中协议号部分
	 */
	public void packPID();
	/**
	 * 打包JSON数据
	 * 如果数据打包有问题会返回null
	 * @param reqData
	 * @return JSON数据 或 null
	 */
	public String packData(Object reqData);
	
	/**
	 * 解析网络返回的json数据
	 * 如果解析失败则返回null
	 * @param netData
	 * @return 结果集对象
	 */
	public Object parseData(String netData);
	
	/**
	 * 解析网络返回的json数据
	 * 如果解析失败则返回null
	 * @return 结果集对象
	 */
	public Object parseData();
	
	/**
	 * 打包需要缓存的数据 
	 * 目前暂时只做了静态打包方式
	 */
	public void cachePackData();
}
