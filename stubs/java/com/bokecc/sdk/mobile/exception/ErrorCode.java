// Stand-in for the bokecc CC video SDK's ErrorCode (com.bokecc.sdk.mobile.exception): why an upload or
// a download failed.
package com.bokecc.sdk.mobile.exception;

public enum ErrorCode {
	/** The video store could not be read or written. */
	NETWORK_ERROR(1),
	/** The file to upload could not be read. */
	PROCESS_FAIL(2),
	/** No video is stored under the id asked for. */
	INVALID_REQUEST(3);

	private final int value;

	ErrorCode(int value) {
		this.value = value;
	}

	public int Value() {
		return value;
	}
}
