/*
 * Contract for models that pack into a PPack and parse from a PParse.
 */
package com.framework.model.protocal.iprotocal;

import com.framework.protocal.PPack;
import com.framework.protocal.PParse;

public interface IProtocalModel{
	public void packData(PPack pack);
	
	public void parseData(PParse parse);
}
