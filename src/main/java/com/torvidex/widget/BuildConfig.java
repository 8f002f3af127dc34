package com.torvidex.widget;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.torvidex.widget";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "normal";
    public static final int VERSION_CODE = 32;
    public static final String VERSION_NAME = "4.2";
    public static final boolean DONAT_VERSION = false;
}
