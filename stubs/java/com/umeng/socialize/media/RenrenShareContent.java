// Stand-in for the old Umeng social SDK's RenrenShareContent (com.umeng.socialize.media): a share to
// Renren.
package com.umeng.socialize.media;

public class RenrenShareContent extends BaseShareContent {
}
