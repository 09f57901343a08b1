package com.prilato.xiangxue;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Prefix follows the application id, not the Java package name.
   */
  public static final class permission {
    public final static String JPUSH_MESSAGE = "com.xiangxue.app.permission.JPUSH_MESSAGE";
  }
}
