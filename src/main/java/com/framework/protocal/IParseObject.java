package com.framework.protocal;

/**
 * 解析接口
 * 本接口用于自己自包含类的解析功能
 */
public interface IParseObject {
	/**
	 * 解析对象
	 * @param pParse
	 */
	public Object parseObject(PParse pParse);
}
