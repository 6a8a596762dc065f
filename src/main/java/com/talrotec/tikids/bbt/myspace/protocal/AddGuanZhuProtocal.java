/*
 * Builds a request that sends one followId taken from a HashMap; the response is not read, so
 * parseData always returns null.
 */
package com.talrotec.tikids.bbt.myspace.protocal;

import com.talrotec.tikids.bbt.AppProtocal;

import java.util.HashMap;

public class AddGuanZhuProtocal extends AppProtocal {

	@Override
	public int getPID() {

		return 28677;
	}

	@Override
	public String packData(Object data) {

		// Data that is not a HashMap leaves followId out of the request, and the packed data is
		// still returned.
		if (data instanceof HashMap) {
			@SuppressWarnings("unchecked")
			String followId = (String) ((HashMap<String, Object>) data)
					.get("followId");
			pack.pushStr("followId", followId);
		}
		return pack.getData();
	}

	@Override
	public Object parseData() {

		return null;
	}

}
