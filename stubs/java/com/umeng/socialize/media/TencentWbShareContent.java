// Stand-in for the old Umeng social SDK's TencentWbShareContent (com.umeng.socialize.media): a share to
// Tencent Weibo.
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {
}
