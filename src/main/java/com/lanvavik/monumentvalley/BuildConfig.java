package com.lanvavik.monumentvalley;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanvavik.monumentvalley";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.8.112";
  public static final int VERSION_CODE = 2010078112;
}
