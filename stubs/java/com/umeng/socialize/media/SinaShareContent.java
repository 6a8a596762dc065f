// Stand-in for the old Umeng social SDK's SinaShareContent (com.umeng.socialize.media): a share to
// Sina Weibo.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
