package com.github.welnerix;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String EXECUTE_TARGET = "SCEGame";

  /** Android library package name. */
  public static final String LIBRARY_PACKAGE_NAME = "com.github.welnerix";
  public static final String BUILD_TYPE = "release";

  public static final String COMMAND_LINE = "-server=game.server.example,-wx_lobby=app,-env=game,-game=battle_party,-to_download_list=bp_home,-SDK=Taptap,taptap_client_id=YOUR_TAPTAP_CLIENT_ID,taptap_client_token=YOUR_TAPTAP_CLIENT_TOKEN,taptap_server_url=https://tapapi.server.example,taptap_standalone";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "7";
  public static final int BINARY_VERSION = 7;
}
