/*
 * Builds the push-setting request under PID 0x9003. fdUserId is always sent, while fdIsPushArr and
 * fdType are sent only when present. A supplied currentButton and zhuangtai are stored in map for
 * getResult, so the reply handler knows which switch to update. parseData returns the fdIsPush
 * string.
 */
package com.talrotec.tikids.bbt.setting.pro;

import android.widget.CompoundButton;

import com.talrotec.tikids.bbt.AppProtocal;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 推送 设置 开关
 * 
 */
@SuppressWarnings("unchecked")
public class PushOnOffProtocal extends AppProtocal {
	String fdUserId;
	String fdType;
	String fdIsPushArr;
	boolean zhuangtai;
	CompoundButton currentButton;
	Map map = new HashMap();
	@Override
	public int getPID() {
		return 0x9003;
	}
	
	@Override
	public String packData(Object obj) {
		if (obj instanceof HashMap) {
			HashMap params = (HashMap) obj;
			fdUserId = (String) params.get("fdUserId");
			pack.pushStr("fdUserId", fdUserId);
			if(params.get("fdIsPushArr")!=null){
				fdIsPushArr=(String) params.get("fdIsPushArr");
				pack.pushStr("fdIsPushArr", fdIsPushArr);
			}
			if(params.get("fdType")!=null){
				fdType=(String) params.get("fdType");
				pack.pushStr("fdType", fdType);
			}
			if(params.get("currentButton")!=null){
				currentButton=(CompoundButton) params.get("currentButton");
				// When zhuangtai is absent, the map gets whatever the field already holds: false
				// on first use, otherwise the value left by an earlier call.
				if(params.get("zhuangtai")!=null){
					zhuangtai=(Boolean) params.get("zhuangtai");
				}
				map.put("currentButton", currentButton);
				map.put("zhuangtai", zhuangtai);
			}
		}
		return pack.getData();
	}
	
	
	@Override
	public Object parseData() {
		String fdIsPush = parse.popString("fdIsPush");
		return fdIsPush;
	}

	public Map getResult() {
		return map;
	}

}
