package com.telnevia.gimbalCamera;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telnevia.smartstabilizer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "full";
  public static final int VERSION_CODE = 103;
  public static final String VERSION_NAME = "1.0.2";
  public static final String BUILD_VERSION = "20200114";
}
