package com.netease.yofun.wrapper;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.netease.yofun.wrapper";
  public static final String LIBRARY_PACKAGE_NAME = "com.netease.yofun.wrapper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.1.0";
  // Fields from default config.
  public static final boolean BUILD_FOR_QA = false;
  public static final boolean BUILD_WITH_TEST_SERVER = false;
  public static final String channelKey = "mumu";
  public static final String channelVerson = "3.2.35";
}
