package xd.sce.game;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "xd.sce.battle_party_simple";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "7";
  public static final int VERSION_CODE = 7;
}
