package com.vg.vmd7;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.vg.vmd7";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 291;
    public static final String VERSION_NAME = "2.291";
}
