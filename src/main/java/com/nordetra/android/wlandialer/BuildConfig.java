package com.nordetra.android.wlandialer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.nordetra.android.wlandialer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "QiHu360";
  public static final int VERSION_CODE = 93;
  public static final String VERSION_NAME = "4.2.3";
}
