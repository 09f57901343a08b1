package com.prilato.xiangxue;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.xiangxue.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "android_yingyongbao";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "V1.8.0";
}
