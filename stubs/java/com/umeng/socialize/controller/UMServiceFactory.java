// Stand-in for the old Umeng social SDK's UMServiceFactory (com.umeng.socialize.controller).
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
