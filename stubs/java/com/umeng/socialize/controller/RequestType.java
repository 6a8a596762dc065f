// Stand-in for the old Umeng social SDK's RequestType (com.umeng.socialize.controller): what a
// social service is asked for, sharing or share statistics.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL, ANALYTICS
}
