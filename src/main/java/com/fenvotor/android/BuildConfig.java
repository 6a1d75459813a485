package com.fenvotor.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenvotor.android";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.11.0.13";
  public static final int VERSION_CODE = 3110013;
}
