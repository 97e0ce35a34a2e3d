package com.garrinix.carbon;

public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.garrinix.carbon";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "";
  public final static int VERSION_CODE = 400;
  public final static String VERSION_NAME = "";
  public final static String SEAMLESS_BASE_URL = "http://s.media.example/";
  public final static String SEAMLESS_MANIFEST_ENDPOINT = "q/s/admanifest/android/{appId}/{deviceType}/{version}.json";
  public final static String SEAMLESS_TEST_CONFIG_BASE_URL = "http://s3-eu-west-1.amazonaws.com/";
  public final static String SEAMLESS_TEST_CONFIG_ENDPOINT = "ad-bucket/carbon_seamless/iosdebug/manifest_list.json";
}
