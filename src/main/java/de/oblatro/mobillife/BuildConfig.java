package de.oblatro.mobillife;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.oblatro.mobillife";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "defaultFlavor";
  public static final int VERSION_CODE = 312;
  public static final String VERSION_NAME = "4.4.6";
}
