// Stand-in for the bokecc CC video SDK's DreamwinException (com.bokecc.sdk.mobile.exception): a failed
// upload or download with its ErrorCode.
package com.bokecc.sdk.mobile.exception;

public class DreamwinException extends Exception {
	private final ErrorCode errorCode;

	public DreamwinException(ErrorCode errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
