/*
 * Unchecked exception raised for a non-Wi-Fi connection, carrying a message.
 */
package com.talrotec.tikids.bbt.exception;

/** 
 * 非Wifi网络
 */

public class NotWifiException extends RuntimeException{

	public NotWifiException(String detailMessage) {
		super(detailMessage);
	}

}
