package com.talrotec.tikids.bbt;

import android.content.Context;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * The share panel's configuration for one screen; the screen adds its WeChat entries to it.
 */
public class SocialDemoConfig {

	public static SocializeConfig getSocialConfig(Context context) {
		return new SocializeConfig();
	}
}
