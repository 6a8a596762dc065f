// Stand-in for the old Umeng social SDK's SHARE_MEDIA (com.umeng.socialize.bean): the platforms the
// app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	DOUBAN, WEIXIN, WEIXIN_CIRCLE
}
