package zenrelor.dtest.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.CrashHandler;
import zenrelor.dtest.utils.ServiceConfig;

public final class SettingsStore {

    SharedPreferences prefs;
    Context context;
    private final String appId = "YOUR_APP_ID";
    private String cachedLogType = null;
    private String defaultLogType = "5";
    private Boolean debugFlag = false;
    private String cachedLongSleep = null;
    private String cachedShortSleep = null;
    private String cachedSessionKey = null;
    private String defaultBeaconMode = "0";
    private Boolean beaconEmitting = false;
    private String sessionId = null;
    private String beaconUuid1 = null;
    private String beaconUuid2 = null;
    private String beaconUuid3 = null;
    private String beaconUuid4 = null;
    private String currentUuid;
    private String beaconUuid5;
    private String firstByteOfMajor;
    private String secondByteOfMajor;
    private String firstByteOfMinor;
    private String secondByteOfMinor;
    private Boolean inAvmFlag = false;
    private Boolean wifiConnectedFlag = false;
    private String cachedNotificationTitle = null;
    private String cachedNotificationContext = null;
    private String cachedTriggerClass = null;
    private Boolean mobileConnectedFlag = false;
    private Boolean gpsEnabledFlag = false;
    private String cachedBeaconType = null;
    private String cachedDeepLink = null;
    private String cachedBluetoothState = null;
    private String cachedWifiApCount = null;
    private int notificationIcon = -1;
    private int notificationSmallIcon = -1;
    private String cachedLoginToken = null;
    private String cachedBarometerText = null;
    private String cachedMallId = null;
    private String cachedLastLat = null;
    private String cachedLastLon = null;
    private float barometerCache = 0;
    private Boolean networkLocationFlag = false;
    private Boolean cachedBluetoothSetByUs = false;
    private Boolean cachedInAvm = false;
    private Boolean cachedRegistered = false;
    private Boolean webViewOpened = false;
    private Boolean bleSupported = false;
    private String notificationTriggerClass = null;
    private String cachedBackEndServer = null;
    private String defaultKillSwitchStatus = "f";
    private String defaultLogTypeCache = "0";
    private long defaultScanDuration = 2;
    private long defaultScanPeriod = 14;
    private String defaultBluetoothState = "false";
    private String defaultTurnOnWifi = "0";
    private String defaultTurnOnBluetooth = "0";
    private String defaultBeaconType = "2";
    private Boolean defaultBluetoothSetByUs = false;
    private String cachedCallBackend = "false";
    private String defaultCallBackend = "false";
    private String defaultSleepEx = "8";
    private String defaultWifiApCount = "160";
    private String defaultDeepLink = "null";
    private ServiceConfig serviceConfig = null;
    private String defaultErrorReportingServer;
    private String defaultBackEndServer;

    public SettingsStore(Context context) {
        defaultErrorReportingServer = AppConfig.errorBaseUrl;
        defaultBackEndServer = AppConfig.baseUrl;
        this.context = context;
        // The file name "zenrelor.dtest.cache" must match the one in clearPreferences. Otherwise the
        // clear empties a different file and every getter keeps returning the old values.
        prefs = context.getSharedPreferences("zenrelor.dtest.cache", Context.MODE_PRIVATE);
        if(AppConfig.enableStackTrace){
            // The default uncaught-exception handler is replaced only when one is already
            // installed. Every new SettingsStore built while crash reporting is on installs a
            // fresh CrashHandler over the previous one.
            if(Thread.getDefaultUncaughtExceptionHandler()!=null) {
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
            }
        }
    }

    /***
     * Puts a new entry into the shared preferences
     * @param key The keyword
     * @param value The value to be written on the preferences
     */
    //Private put method
    private void putPref(String key, String value){
        // Every write funnels through here so that a null value is stored as the literal string
        // "null", which the getters treat as "not set". A caller who passes the real text "null"
        // therefore gets the same result as clearing the entry, and the getter falls back to its
        // default.
        if(value!=null) {
            // commit() writes to disk synchronously on the calling thread before returning. Its
            // success flag is dropped here, so a failed write goes unnoticed by the setters.
            prefs.edit().putString(key, value).commit();
        }else{
            prefs.edit().putString(key, "null").commit();
        }
    }

    /***
     * Returns the appropriate value from the shared preferences
     * or the string "null" if not found
     * @param key The key to search in the shared preferences
     * @return The preference if found or "null" if not found
     */
    private String getPref(String key){
        String returnValue = null;
        // The string "null" is the one marker for a missing key across the class. The getters only
        // have to compare against that string, never against a Java null, because getString
        // returns the given fallback when the key is absent.
        returnValue = prefs.getString(key,"null");
        return returnValue;
    }

    /***
     * Getter for the sessionId
     * @return
     */
    public final String getSessionId() {
        String thisValue = getPref("sessionid");
        if(thisValue.equals("null")){
            // Each of these plain text getters returns the stored text unchanged. A missing entry
            // comes back as the string "null", never as a Java null, so callers can call equals on
            // the result without a null check.
            return "null";
        }else{
            return thisValue;
        }
    }

    /***
     * Getter for the current beacon uuid
     * @return
     */
    public final String getCurrentUuid() {
        String thisValue = getPref("currentUuid");
        if(thisValue.equals("null")){
            return "null";
        }else{
            return thisValue;
        }
    }

    /***
     * Getter for the beacon uuid 5
     * @return
     */
    public final String getBeaconUuid5(){
        String thisValue = getPref("beaconuuid5");
        if(thisValue.equals("null")){
            return "null";
        }else{
            return thisValue;
        }
    }

    /***
     * Getter for the beacon uuid 1
     * @return
     */
    public final String getBeaconUuid1(){
        String thisValue = getPref("beaconuuid1");
        if(thisValue.equals("null")){
            return "null";
        }else{
            return thisValue;
        }
    }

    public final String getBeaconUuid2() {
        String thisValue = getPref("beaconuuid2");
        if(thisValue.equals("null")) {
            return "null";
        }else{
            return thisValue;
        }
    }

    public final String getBeaconUuid3() {
        String thisValue = getPref("beaconuuid3");
        if(thisValue.equals("null")){
            return "null";
        }else{
            return thisValue;
        }
    }

    /***
     * Return the value for uuid 4
     * @return
     */
    public final String getBeaconUuid4(){
        String thisValue = getPref("beaconuuid4");
        if (thisValue.equals("null")) {
            return "null";
        }else{
            return thisValue;
        }
    }

    /***
     * Getter of the first byte of the major
     * @return
     */
    public final String getFirstByteOfMajor() {
        String thisValue = getPref("firstByteOfMajor");
        if(thisValue.equals("null")){
            return "null";
        }else{
            return thisValue;
        }
    }

    /***
     * Getter for the second byte of the major
     * @return
     */
    public final String getSecondByteOfMajor() {
        String thisValue = getPref("secondByteOfMajor");
        if(thisValue.equals("null")){
            return "null";
        }else{
            return thisValue;
        }
    }

    /***
     * Getter of the first byte of the minor
     * @return
     */
    public final String getFirstByteOfMinor() {
        String thisValue = getPref("firstByteOfMinor");
        if(thisValue.equals("null")){
            return "null";
        }else{
            return thisValue;
        }
    }

    /***
     * Getter of the second byte of the minor
     * @return
     */
    public final String getSecondByteOfMinor() {
        String thisValue = getPref("secondByteOfMinor");
        if(thisValue.equals("null")){
            return "null";
        }else{
            return thisValue;
        }
    }

    /***
     * Getter for NotificationIcon
     * @return
     */
    public final int getNotificationIcon() {
        // -911 is returned both when nothing was stored and when the stored text is not an
        // integer, because the parse of "null" throws and the exception is swallowed. Callers
        // cannot tell those two cases apart. The field default of -1 is never returned from here.
        int returnValue = -911;
        try {
            returnValue = Integer.parseInt(getPref("notificationIcon"));
        } catch (Exception e) {
        }
        return returnValue;
    }

    /***
     * Getter for NotificationSmallIcon
     * @return
     */
    public final int getNotificationSmallIcon() {
        // Same rule as the large icon: -911 comes back when the entry is missing or does not parse
        // as an int.
        int returnValue = -911;
        try {
            returnValue = Integer.parseInt(getPref("notificationSmallIcon"));
        } catch (Exception e) {
        }
        return returnValue;
    }

    /***
     * Returns the stored turn on wifi value or its default
     * @return
     */
    public final String getTurnOnWifi() {
        String thisValue = getPref("turn_on_wifi");
        if(thisValue.equals("null")){
            // An unset entry reads as "0".
            return defaultTurnOnWifi;
        }else{
            return thisValue;
        }
    }

    /***
     * Getter method for long sleep
     * @return
     */
    public final String getLongSleep() {
        String thisValue = getPref("longSleep");
        if(thisValue.equals("null")){
            return "null";
        }else{
            return thisValue;
        }
    }

    /***
     * Returns the stored shortSleep from shared preferences
     * @return
     */
    public final String getShortSleep() {
        String thisValue = getPref("shortSleep");
        if(thisValue.equals("null")){
            return "null";
        }else{
            return thisValue;
        }
    }

    /***
     * Returns the status of is wifi connected
     * A set method needs to be executed before to set this flag up or down
     * @return
     */
    public final Boolean isWifiConnected() {
        String wifFlag = getPref("isWifiConnected");
        // An unset flag reads as false, and so does any stored text other than "true", ignoring
        // case.
        if(!wifFlag.equals("null")){
            return Boolean.valueOf(wifFlag);
        }else{
            return false;
        }
    }

    /***
     * Returns gsm related flag
     * @return
     */
    public final Boolean isMobileConnected() {
        String mobileFlag = getPref("isMobileConnected");
        if(!mobileFlag.equals("null")){
            return Boolean.valueOf(mobileFlag);
        }else{
            return false;
        }
    }

    /***
     * Get the status of the login process
     * @return
     */
    public final String getLoginSuccess() {
        String loginFlag = getPref("loginSuccess");
        if(!loginFlag.equals("null")){
            return loginFlag;
        }else{
            return "null";
        }
    }

    /***
     * Returns the status of is gps enabled or not.
     * For updated value a setGpsEnabled needs to be executed or noticing that this variable only
     * indicates the status and it does not handle updates on it independently
     * @return
     */
    public final Boolean isGpsEnabled() {
        String gpsEngFlag = getPref("isGPSEnabled");
        if(!gpsEngFlag.equals("null")){
            return Boolean.valueOf(gpsEngFlag);
        }else{
            return false;
        }
    }

    /***
     * Returns the cached registration flag, which is only true while a session is stored
     * @return
     */
    public final Boolean isRegistered(){
        // Basically if the value is null we return false.
        String getPrefValue = getPref("isregistered");
        if(!getPrefValue.equals("null")){
            // Registration only counts while a session id is stored. A stored "true" still reads
            // as false once setSessionId(null) has written "null" under "sessionid", so clearing
            // the session also un-registers without touching "isregistered".
            Boolean validSession = getSessionId().equals("null")?false:true;
            // Boolean.valueOf gives true only for "true", ignoring case. So a corrupted or
            // unexpected stored value reads as not registered rather than throwing.
            Boolean returnValue = validSession ? Boolean.valueOf(getPrefValue):false;
            return returnValue;
        }else{
            return false;
        }
    }

    /***
     * Returns the stored mallId
     * @return
     */
    public final String getMallId(){
        String thisValue = getPref("mallId");
        if(!thisValue.equals("null")){
            return thisValue;
        }else{
            return "null";
        }
    }

    /***
     * Returns the network based location flag
     * @return
     */
    public final Boolean isNetworkBasedLocationEnabled() {
        String brValue = getPref("isNetworkBasedLocationEnabled");
        if(!brValue.equals("null")){
            return Boolean.valueOf(brValue);
        }else{
            return false;
        }
    }

    /***
     * Returns the waifi ap count pref
     * @return
     */
    public final String getWifiApCount() {
        String returnValue = getPref("wifiAPCount");
        if(returnValue.equals("null")){
            // With no stored count, the caller receives "160" as text and not as a number. Parsing
            // it is left to the caller.
            returnValue = defaultWifiApCount;
        }
        return returnValue;
    }

    /***
     * Returns the barometer value
     * @return
     */
    public final float getBarometerValue() {
        float returnValue = 0;
        try {
            String strValue = getPref("barometerValue");
            if(strValue!="null"){
                // Float.valueOf accepts text such as "1013.25" written by setBarometerValue. Any
                // parse failure is swallowed and leaves the result at 0.
                returnValue = Float.valueOf(strValue);
            }
        } catch (Exception e) {
        }
        return returnValue;
    }

    /***
     * Getter method of the webViewOpener flag
     * True is one is opened otherwise false
     * @return
     */
    public final Boolean isWebViewOpened() {
        String strValue = getPref("isWebViewOpened");
        if(!strValue.equals("null")){
            return Boolean.valueOf(strValue);
        }else{
            return false;
        }
    }

    /***
     * Returns true if ble is supported in the device
     * @return
     */
    public final Boolean isBleSupported(){
        String tValue = getPref("isBleSupported");
        if(!tValue.equals("null")){
            return Boolean.valueOf(tValue);
        }else{
            return false;
        }
    }

    /***
     * Getter method for kill switch status
     * @return
     */
    public final String getKillSwitchStatus() {
        String tValue = getPref("killSwitchStatus");
        if(!tValue.equals("null")){
            return tValue;
        }else{
            // A missing kill switch entry reads as "f", the same text as the field
            // defaultKillSwitchStatus, which this getter does not use.
            return "f";
        }
    }

    /***
     * Getter for the SDKRegisterFreeTimeEpoch
     * @return
     */
    public final String getSdkRegisterFreeTimeEpoch() {
        String tValue = getPref("sdkRegisterFreeTimeEpoch");
        if(!tValue.equals("null")){
            return tValue;
        }else{
            // "-1" is returned as text when no epoch has been stored.
            return "-1";
        }
    }

    /***
     * Returns the stored mobile id
     * @return
     */
    public final String getMobileId() {
        String tValue = getPref("mobileId");
        if(!tValue.equals("null")){
            return tValue;
        }else{
            // "0" is returned as text when no mobile id has been stored.
            return "0";
        }
    }

    /***
     * Gives the latitude of the last known location
     * @return
     */
    public final String getLastLat() {
        String tValue = getPref("lastLat");
        if(!tValue.equals("null")){
            return tValue;
        }else{
            return "null";
        }
    }

    /***
     * Gives the longitude of the last known location
     * @return
     */
    public final String getLastLon() {
        String tValue = getPref("lastLon");
        if(!tValue.equals("null")){
            return tValue;
        }else{
            return "null";
        }
    }

    public final String getLastLaReceivedEpoch() {
        String tValue = getPref("lastLAReceivedEpoch");
        if(!tValue.equals("null")){
            return tValue;
        }else{
            return "null";
        }
    }

    /***
     * Returns whether the wifi was set by us
     * @return
     */
    public final String getWifiSetByUs() {
        String tValue = getPref("isWifiSetByUs");
        if(!tValue.equals("null")){
            return tValue;
        }else{
            return "null";
        }
    }

    /***
     * Returns the scan time value
     * @return
     */
    public final long getScanDurationAsSecond() {
        String thisValue = getPref("scanDurationAsSecond");
        if(!thisValue.equals("null")){
            // Long.valueOf throws NumberFormatException if the stored text is not a whole number,
            // for example "2.5", and nothing here catches it. Only a missing entry falls back to
            // the default of 2 seconds.
            return Long.valueOf(thisValue);
        }else{
            return defaultScanDuration;
        }
    }

    /***
     * Return the scan period value
     * @return
     */
    public final long getScanPeriodAsSecond() {
        String thisValue = getPref("scanPeriodAsSecond");
        if(!thisValue.equals("null")){
            // As with the scan duration, a non-numeric stored value throws. Only a missing entry
            // yields the default period of 14 seconds.
            return Long.valueOf(thisValue);
        }else{
            return defaultScanPeriod;
        }
    }

    /***
     * Getter for bluetoothSetByUs flag
     * @return
     */
    public final Boolean getBluetoothSetByUs() {
        String thisValue = getPref("bluetoothSetByUs");
        if(!thisValue.equals("null")){
            // Only the text "true", ignoring case, gives true. An unset entry gives the default
            // false.
            return Boolean.valueOf(thisValue);
        }else{
            return defaultBluetoothSetByUs;
        }
    }

    /***
     * Getter for the notification title string
     * @return
     */
    public final String getNotificationTitle() {
        String thisValue = getPref("notificationTitle");
        if(!thisValue.equals("null")){
            return thisValue;
        }else{
            return "null";
        }
    }

    /***
     * Getter for the notification context string
     * @return
     */
    public final String getNotificationContext() {
        String thisValue = getPref("notificationContext");
        if(!thisValue.equals("null")){
            return thisValue;
        }else{
            return "null";
        }
    }

    /***
     * Get the current value of the bluetooth
     * @return
     */
    public final String getBluetoothState() {
        String thisValue = getPref("bluetoothState");
        if(!thisValue.equals("null")){
            return thisValue;
        }else{
            // The state is kept as text. An unset entry reads as "false".
            return defaultBluetoothState;
        }
    }

    public final String getBeaconType() {
        String thisValue = getPref("beaconType");
        if(!thisValue.equals("null")){
            return thisValue;
        }else{
            // An unset beacon type reads as "2".
            return defaultBeaconType;
        }
    }

    public final String getCallBackendInReceiver() {
        String thisValue = getPref("callBackendInReceiver");
        if(!thisValue.equals("null")){
            return thisValue;
        }else{
            // An unset entry reads as the text "false", which is also what a null passed to the
            // setter produces.
            return defaultCallBackend;
        }
    }

    public final String getTurnOnBluetooth() {
        String thisValue = getPref("turn_on_bluetooth");
        if(!thisValue.equals("null")){
            return thisValue;
        }else{
            // An unset entry reads as "0".
            return defaultTurnOnBluetooth;
        }
    }

    public final String getDeepLink() {
        String thisValue = getPref("deepLink");
        if(!thisValue.equals("null")){
            return thisValue;
        }else{
            // The default is the text "null", so an unset deep link and a stored "null" are the
            // same to callers, and both mean "no link".
            return defaultDeepLink;
        }
    }

    public final Boolean getBeaconEmitting() {
        if(getPref("isbeaconemitting")!="null"){
            return Boolean.valueOf(getPref("isbeaconemitting"));
        }else{
            return false;
        }
    }

    public final String getNotificationTriggerClass() {
        String classString = getPref("notificationTriggerClass");
        if(classString.equals("null")){
            return "null";
        }else{
            return classString;
        }
    }

    public final String getErrorReportingServer() {
        String getPrefValue = getPref("error_reporting_server");
        if(!getPrefValue.equals("null")){
            return getPrefValue;
        }else{
            // The fallback is read from AppConfig once, in the constructor. A later change to
            // AppConfig is not seen by an existing instance until a server value is stored here.
            return defaultErrorReportingServer;
        }
    }

    public final String getBackEndServer() {
        String getPrefValue = getPref("back_end_server");
        if(!getPrefValue.equals("null")){
            return getPrefValue;
        }else{
            // The fallback comes from AppConfig as captured in the constructor. A stored value,
            // once set, always wins over it.
            return defaultBackEndServer;
        }
    }

    public final String getCommerceUrl() {
        String getPrefValue = getPref("commerceUrl");
        if(!getPrefValue.equals("null")){
            return getPrefValue;
        }else{
            return "null";
        }
    }

    /***
     * Sets the shortSleep
     * @param shortSleep
     */
    public final void setShortSleep(String shortSleep) {
        putPref("shortSleep",shortSleep);
    }

    /***
     * Sets the longSleep
     * @param longSleep
     */
    public final void setLongSleep(String longSleep) {
        putPref("longSleep",longSleep);
    }

    /***
     * Sets the value of the barometer
     * @param barometerValue
     */
    public final void setBarometerValue(float barometerValue) {
        // The float is stored as text. For example, 1013.25f becomes "1013.25", and
        // getBarometerValue parses it back.
        putPref("barometerValue",String.valueOf(barometerValue));
    }

    /***
     * Sets the beaconEmitting flag
     * @param beaconEmitting
     */
    public final void setBeaconEmitting(Boolean beaconEmitting) {
        // The field is updated as well as the stored pref, but getBeaconEmitting reads only the
        // pref. The field is not a source of truth.
        this.beaconEmitting = beaconEmitting;
        putPref("isbeaconemitting",String.valueOf(this.beaconEmitting));
    }

    /***
     * Sets the sessionId
     * @param sessionId
     */
    public final void setSessionId(String sessionId) {
        // The stored pref is what isRegistered and getSessionId consult. Passing null here
        // invalidates registration through isRegistered.
        this.sessionId = sessionId;
        putPref("sessionid",sessionId);
    }

    /***
     * Sets the registered flag
     * @param registered
     */
    public final void setRegistered(Boolean registered) {
        // The value only takes effect in isRegistered while a session id is stored.
        putPref("isregistered",String.valueOf(registered));
    }

    /***
     * Setter for the Icon of the notification
     * @param notificationIcon
     */
    public final void setNotificationIcon(int notificationIcon) {
        this.notificationIcon = notificationIcon;
        putPref("notificationIcon",String.valueOf(this.notificationIcon));
    }

    /***
     * Setter for the small icon of the notification
     * @param notificationSmallIcon
     */
    public final void setNotificationSmallIcon(int notificationSmallIcon) {
        this.notificationSmallIcon = notificationSmallIcon;
        putPref("notificationSmallIcon",String.valueOf(this.notificationSmallIcon));
    }

    /***
     * Setter of the current used beacon UUID
     * @param currentUuid
     */
    public final void setCurrentUuid(String currentUuid) {
        this.currentUuid = currentUuid;
        putPref("currentUuid",this.currentUuid);
    }

    /***
     * Setter for the beaconUuid_1
     * @param beaconUuid1
     */
    public final void setBeaconUuid1(String beaconUuid1) {
        this.beaconUuid1 = beaconUuid1;
        putPref("beaconuuid1",this.beaconUuid1);
    }

    /***
     * Setter for the beaconUuid_2
     * @param beaconUuid2
     */
    public final void setBeaconUuid2(String beaconUuid2) {
        this.beaconUuid2 = beaconUuid2;
        putPref("beaconuuid2",this.beaconUuid2);
    }

    /***
     * Setter for the beaconUuid_3
     * @param beaconUuid3
     */
    public final void setBeaconUuid3(String beaconUuid3) {
        this.beaconUuid3 = beaconUuid3;
        putPref("beaconuuid3",this.beaconUuid3);
    }

    /***
     * Setter for the beaconUuid_4
     * @param beaconUuid4
     */
    public final void setBeaconUuid4(String beaconUuid4) {
        this.beaconUuid4 = beaconUuid4;
        putPref("beaconuuid4",this.beaconUuid4);
    }

    /***
     * Setter for the beaconUuid_5
     * @param beaconUuid5
     */
    public final void setBeaconUuid5(String beaconUuid5) {
        this.beaconUuid5 = beaconUuid5;
        putPref("beaconuuid5",this.beaconUuid5);
    }

    /***
     * SetterS for the FirstByteOfMajor
     * @param firstByteOfMajor
     */
    public final void setFirstByteOfMajor(String firstByteOfMajor) {
        this.firstByteOfMajor = firstByteOfMajor;
        putPref("firstByteOfMajor",this.firstByteOfMajor);
    }

    /***
     * Setter for the seconByteOfMajor
     * @param secondByteOfMajor
     */
    public final void setSecondByteOfMajor(String secondByteOfMajor) {
        this.secondByteOfMajor = secondByteOfMajor;
        putPref("secondByteOfMajor",this.secondByteOfMajor);
    }

    /***
     * Setter for the firstByteOfMinor
     * @param firstByteOfMinor
     */
    public final void setFirstByteOfMinor(String firstByteOfMinor) {
        this.firstByteOfMinor = firstByteOfMinor;
        putPref("firstByteOfMinor",this.firstByteOfMinor);
    }

    /***
     * Sets secondByteOfMinor
     * @param secondByteOfMinor
     */
    public final void setSecondByteOfMinor(String secondByteOfMinor) {
        this.secondByteOfMinor = secondByteOfMinor;
        putPref("secondByteOfMinor",this.secondByteOfMinor);
    }

    /***
     * Sets the isInAvm value
     * @param inAvmFlag
     */
    public final void setInAvm(Boolean inAvmFlag) {
        // Stored under "inAVM". No getter in this class reads that key back.
        putPref("inAVM",String.valueOf(inAvmFlag));
    }

    /***
     * Sets the isWifiConnected flag
     * @param isWifiConnected
     */
    public final void setWifiConnected(Boolean isWifiConnected) {
        putPref("isWifiConnected",String.valueOf(isWifiConnected));
    }

    /***
     * Sets the isMobileConnected
     * @param isMobileConnected
     */
    public final void setMobileConnected(Boolean isMobileConnected) {
        putPref("isMobileConnected",String.valueOf(isMobileConnected));
    }

    public final void setLoginSuccess(String loginSuccess) {
        putPref("loginSuccess",loginSuccess);
    }

    /**
     * Sets the isGpsEnabled
     * @param isGpsEnabled
     */
    public final void setGpsEnabled(Boolean isGpsEnabled) {
        putPref("isGPSEnabled",String.valueOf(isGpsEnabled));
    }

    /***
     * Sets the last known latitude
     * @param lastLat
     */
    public final void setLastLat(String lastLat) {
        putPref("lastLat",lastLat);
    }

    /***
     * Sets the last known longitude
     * @param lastLon
     */
    public final void setLastLon(String lastLon) {
        putPref("lastLon",lastLon);
    }

    /***
     * Sets the epoch of the last LA reception
     * @param epoch
     */
    public final void setLastLaReceivedEpoch(String epoch) {
        // Stored as text under "lastLAReceivedEpoch" and read back by getLastLaReceivedEpoch.
        putPref("lastLAReceivedEpoch",epoch);
    }

    public final void setLastSaReceivedEpoch(String epoch) {
        // Stored under "lastSAReceivedEpoch". No getter in this class reads that key back.
        putPref("lastSAReceivedEpoch",epoch);
    }

    public final void setWifiSetByUs(String isWifiSetByUs) {
        putPref("isWifiSetByUs",isWifiSetByUs);
    }

    public final void setMobileId(String value) {
        putPref("mobileId",value);
    }

    public final void setKillSwitchStatus(String value) {
        putPref("killSwitchStatus",value);
    }

    public final void setSdkRegisterFreeTimeEpoch(String value) {
        putPref("sdkRegisterFreeTimeEpoch",value);
    }

    public final void setNetworkBasedLocationEnabled(Boolean isNetworkBasedLocationEnabled) {
        putPref("isNetworkBasedLocationEnabled",String.valueOf(isNetworkBasedLocationEnabled));
    }

    public final void setWebViewOpened(Boolean isWebViewOpened) {
        this.webViewOpened = isWebViewOpened;
        putPref("isWebViewOpened",String.valueOf(this.webViewOpened));
    }

    public final void setMallId(String mallId) {
        putPref("mallId",mallId);
    }

    public final void setLocationServiceAvailable(boolean isAvailable) {
        putPref("isAvailableLocationService",String.valueOf(isAvailable));
    }

    public final void setBleSupported(Boolean isBleSupported) {
        this.bleSupported = isBleSupported;
        putPref("isBleSupported",String.valueOf(this.bleSupported));
    }

    public final void setGivenApiKeyDefault(String apiKey) {
        putPref("givenAPIKeyDefault",apiKey);
    }

    public final void setBluetoothSetByUs(Boolean value) {
        putPref("bluetoothSetByUs",String.valueOf(value));
    }

    public final void setBluetoothState(String value) {
        putPref("bluetoothState",value);
    }

    public final void setBeaconType(String value) {
        putPref("beaconType",value);
    }

    public final void setCallBackendInReceiver(String value) {
        // String.valueOf turns a null argument into "null". The getter then returns the default
        // "false" instead of a stored value.
        putPref("callBackendInReceiver",String.valueOf(value));
    }

    public final void setShortSleepEx(String value) {
        // A null value is stored as "null", just as it would be without String.valueOf.
        putPref("shortSleepEx",String.valueOf(value));
    }

    public final void setTurnOnBluetooth(String value) {
        putPref("turn_on_bluetooth",value);
    }

    public final void setTurnOnWifi(String value) {
        putPref("turn_on_wifi",value);
    }

    public final void setPowerSaveMode(String value) {
        putPref("powerSaveMode",value);
    }

    public final void setWifiApCount(String value) {
        putPref("wifiAPCount",value);
    }

    public final void setDeepLink(String value) {
        putPref("deepLink",value);
    }

    public final void setNotificationTitle(String value) {
        putPref("notificationTitle",value);
    }

    public final void setNotificationContext(String value) {
        putPref("notificationContext",value);
    }

    public final void setErrorReportingServer(String value) {
        putPref("error_reporting_server",value);
    }

    public final void setBackEndServer(String value) {
        putPref("back_end_server",value);
    }

    public final void setNotificationTriggerClass(String value) {
        this.notificationTriggerClass = value;
        // String.valueOf on a null String yields "null", so passing null here has the same effect
        // as putPref's own null handling. The getter then reports "null".
        putPref("notificationTriggerClass", String.valueOf(this.notificationTriggerClass));
    }

    public final void setLastDetailedLat(String value) {
        // Kept separately from "lastLat", which getLastLat reads. Writing here does not change
        // what getLastLat returns.
        putPref("lastDetailedLat",value);
    }

    public final void setLastDetailedLon(String value) {
        putPref("lastDetailedLon",value);
    }

    public final void setFloor(String value) {
        putPref("floor",value);
    }

    public final void setCommerceUrl(String value) {
        putPref("commerceUrl",value);
    }

    public final void setLogType(String value) {
        putPref("log_type",value);
    }

    public final void setScanDurationAsSecond(String value) {
        putPref("scanDurationAsSecond",value);
    }

    public final void setScanPeriodAsSecond(String value) {
        putPref("scanPeriodAsSecond",value);
    }

    public final String getLogType() {
        String prefValue = getPref("log_type");
        if(prefValue.equals("null")){
            // An unset log type reads as "5". The field defaultLogTypeCache is not used here.
            return defaultLogType;
        }else{
            return prefValue;
        }
    }

    public final boolean clearPreferences() {
        Boolean readyFlag = false;
        try {
            // clear() removes every key, including the session and registration entries.
            // Afterwards every getter returns its default or "null". The result is true only if
            // commit reports a successful write, and false if the call throws.
            readyFlag = context.getSharedPreferences("zenrelor.dtest.cache", Context.MODE_PRIVATE).edit().clear().commit();
        } catch (Exception e) {
        }
        return readyFlag;
    }
}
