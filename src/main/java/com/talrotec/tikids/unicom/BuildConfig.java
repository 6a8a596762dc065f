package com.talrotec.tikids.unicom;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
