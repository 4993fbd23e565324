package com.mt.starpoll;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mt.starpoll";
  public static final String BUILD_TYPE = "release";
  public static final String SECRET_KEY = "YOUR_SECRET_KEY";
  public static final int VERSION_CODE = 51;
  public static final String VERSION_NAME = "1.4.2";
}
