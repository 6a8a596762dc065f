/*
 * Builds a request carrying one followId string taken from a HashMap; there is no response to
 * read, and parseData always returns null.
 */
package com.talrotec.tikids.bbt.myspace.protocal;

import com.talrotec.tikids.bbt.AppProtocal;

import java.util.HashMap;

public class QuXiaoProtocal extends AppProtocal {

	@Override
	public int getPID() {

		return 28678;
	}

	@Override
	public String packData(Object data) {

		if (data instanceof HashMap) {
			@SuppressWarnings("unchecked")
			String versionNo = (String) ((HashMap<String, Object>) data)
					.get("followId");
			pack.pushStr("followId", versionNo);
		}
		return pack.getData();
	}

	@Override
	public Object parseData() {

		return null;
	}

}
