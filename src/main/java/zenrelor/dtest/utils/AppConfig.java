package zenrelor.dtest.utils;

import android.os.Build;

public final class AppConfig {

    public static String baseUrl = "https://api.example/";
    public static String errorBaseUrl = "https://errors.example/";
    public static String appVersion = "2.0.3";
    public static String registerPath = "sdk_register?";
    public static String appId = "YOUR_APP_ID";

    public static Boolean enableRegistration = true;

    public static Boolean enableFindMall = true;
    public static Boolean enableWifiScan = true;
    public static Boolean enableLocationLog = false;
    public static Boolean enableStackTrace = false;
    public static Boolean enableCacheFallback = true;
    public static Boolean enableDebugOutput  = false;
    public static long   requestTimeoutMs = 120000;
    public static long   connectTimeoutMs = 15000;

    public static Boolean enableBeaconScan = false;
    public static Boolean enableGeofence = true;
    public static Boolean enableIndoorLocation = true;
    public static String findMallPath = "find_mall?";


    public static String isResetPath= "is_reset?";
    public static Boolean enableCachedFindMall = false;
    public static Boolean enableCachedFindMallRetry = false;
    public static Boolean enableFindMallCache = true;
    public static String  cachedFindMallName= "CachedFindMall";
    public static String  cachedFindMallPath= "cached_find_mall?";

    public static Boolean enableWifiFindMall = false;
    public static Boolean enableWifiFindMallCache = false;
    public static String  wifiFindMallPath= "wifi_find_mall?";
    public static Boolean enableWifiFindMallRetry = false;


    public static Boolean enableWifiScanLog = false;
    public static Boolean enableWifiScanCache = true;
    public static String  cachedWifiFindMallName= "CachedFindMallWifi";
    public static String  cachedWifiFindMallPath= "cached_wifi_find_mall?";


    public static Boolean enableIndoorLocationLog = false;
    public static Boolean enableIndoorLocationRetry = false;
    public static String  indoorLocationPath= "get_indoor_location?";
    public static Boolean enableIndoorLocationCache = true;


    public static Boolean enableGeofenceLog = false;
    public static Boolean enableGeofenceRetry = false;
    public static Boolean enableGeofenceCache = true;


    public static Boolean enableBeaconLog = true;
    public static Boolean enableBeaconRetry = false;
    public static Boolean enableBeaconCache = true;

    public static String  cachedIndoorLocationName= "CachedGetIndoor";
    public static String  cachedIndoorLocationPath= "cached_get_indoor_location?";

    public static String notifierPath =  "notifier?";
    public static Boolean enableNotifierLog = false;
    public static Boolean enableNotifierRetry = false;


    public static int minSdkVersion = Build.VERSION_CODES.LOLLIPOP;
    public static int targetSdkVersion = Build.VERSION_CODES.M;

    public static int sizeLimit = 160;

    public static String scanResultPath = "gib?";
    public static String cacheScanResultName = "CacheScanResulr";
    public static String cachedScanResultPath = "cached_gib?";


    public static String stackTraceName = "stackTraceResulr";

    public static String tracePath = "trace?";


    public static  String errorInfoName               = "errorinfo";
    public static  String cachedErrorReportingPath    = "cached_error_reporting?";


    public static  String unsendRequestName     = "unsendrequest";
    public static  String unsendRequestPath     = "unsend_request?";

    public static  String uuidPath     = "get_uuid?";

    public static Boolean enableBluetoothInfo = true;
    public static Boolean enableDeviceInfo = true;
    public static Boolean enableFileLogging = false;
    public static Boolean enableNetworkLog = false;
    public static Boolean enableVerboseLog = false;

    public static Boolean useLoginCallback = false;
    public static Boolean skipSessionId = false;
    public static Boolean skipSleepSettings = false;
    public static long longSleepTime = 900000;
    public static long shortSleepTime = 30000;
    public static Boolean useEncodedPayload = false;
    public static Boolean compressPayload = false;
    public static Boolean shortParams = false;
    public static Boolean encodeData = false;
    public static Boolean includeSessionId = true;
    public static Boolean barometerEnabled = true;
    public static Boolean notificationsEnabled = true;
    public static Boolean screenAwareMode = false;


}
