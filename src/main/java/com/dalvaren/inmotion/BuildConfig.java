package com.dalvaren.inmotion;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dalvaren.inmotion";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "production";
    public static final int VERSION_CODE = 71;
    public static final String VERSION_NAME = "3.1";
    public static final boolean DEBUGGABLE = false;
}
