package com.netease.nimlib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.netease.nimlib";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION = "null";
  public static final String GIT_REVISION = "171b31d7e3";
  public static final String GIT_COUNT = "17961";
  public static final String VERSION_NAME = "10.11.5";
  public static final int VERSION_CODE = 101105;
}
