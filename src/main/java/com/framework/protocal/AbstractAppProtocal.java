/*
 * Base for JSON protocol handlers: each instance keeps one PPack for outgoing data and swaps in a
 * fresh PParse on every parseData(String) call, then hands control to the subclass's no-argument
 * parseData, which reads from that parser. packPID writes getPID() under the protocol-ID key into
 * the shared packer.
 */
package com.framework.protocal;

/**
 * 业务协议JSON处理基础类
 * 本类可以提高协议处理时的通用处理
 *
 */
public abstract class AbstractAppProtocal implements IProtocalDisposeJSON {
	/** 打包器 **/
	protected PPack pack = new PPack();
	/** 解析器 */
	protected PParse parse;
	/**
	 * 构造通信协议实例
	 */
	public AbstractAppProtocal() {
	}
	/* (non-Javadoc)
	 * @see com.framework.protocal.IProtocalDisposeJSON#packPID()
	 */
	@Override
	public void packPID(){
		pack.pushInt(ProtocalCommon.PROTOCAL_ID, getPID());
	}
	
	/* (non-Javadoc)
	 * @see com.framework.protocal.IProtocalDisposeJSON#parseData(java.lang.String)
	 */
	@Override
	public final Object parseData(String netDataStr) {
		// The parser has to be set before the abstract parseData() runs, because subclasses read
		// this field; each call replaces the previous parser.
		parse = new PParse(netDataStr);
		return parseData();
	}
	
	/**
	 * 抽象解析室JSON数据，该方法为抽象方法
	 * @return Object
	 */
	@Override
	public abstract Object parseData();
	
	/* (non-Javadoc)
	 * @see com.framework.protocal.IProtocalDisposeJSON#cachePackData()
	 */
	@Override
	public void cachePackData() {

	}

	/* (non-Javadoc)
	 * @see com.framework.protocal.IProtocalDisposeJSON#packData(java.lang.Object)
	 */
	@Override
	public abstract String packData(Object reqData);
}
