package com.elneto.app;

import com.elneto.app.utiles.AppFlavor;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.elneto.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sports";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 177;
  public static final String VERSION_NAME = "1.7.7";
  public static final AppFlavor APP_FLAVOR = AppFlavor.REFEREE;
}
