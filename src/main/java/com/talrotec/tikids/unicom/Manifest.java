/*
 * Holds the application's custom push-message permission name as a string constant.
 */
package com.talrotec.tikids.unicom;

public final class Manifest { 
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.talrotec.tikids.unicom.permission.JPUSH_MESSAGE";
    }
}
