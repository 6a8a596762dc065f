package com.framework.protocal;

/**
 * 打包接口
 * 本接口用于自己自包含类的打包功能
 */
public interface IPackObject {
	/**
	 * 打包对象为json字符串
	 * @param obj
	 * @param pPack
	 */
	public void packObject(Object obj,PPack pPack);
}
