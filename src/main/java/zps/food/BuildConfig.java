package zps.food;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "zps.food";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3000077;
  public static final String VERSION_NAME = "7.7";
}
