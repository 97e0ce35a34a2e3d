/*
 * Base Application that, on start, publishes itself as the shared instance and sets up storage,
 * push, ComScore, Gemius, Foredroid, Adjust, AdColony and debug tooling in a fixed order.
 * Subclasses switch features on by overriding resource-id hooks that return 0 by default; each SDK
 * is set up only when its ids pass the check, and its enabled flag records that. Providers are
 * built lazily through factory methods on first access and then reused. Up to two interstitial ads
 * are kept in a stack and shown when a seamless fragment asks.
 */
package com.garrinix.carbon.core;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;
import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.garrinix.carbon.R;
import com.garrinix.carbon.debugscreen.log.CLog;
import com.garrinix.carbon.debugscreen.log.EmojiLogFilter;
import com.garrinix.carbon.debugscreen.log.LogWrapper;
import com.garrinix.carbon.debugscreen.log.MemCacheLogFilter;
import com.garrinix.carbon.debugscreen.log.MessageOnlyLogFilter;
import com.garrinix.carbon.network.CarbonNetworkManager;
import com.garrinix.carbon.provider.CarbonColorProvider;
import com.garrinix.carbon.provider.CarbonDefaultMultiStateViewProvider;
import com.garrinix.carbon.provider.CarbonFontProvider;
import com.garrinix.carbon.provider.CarbonMultiStateViewProvider;
import com.garrinix.carbon.provider.CarbonNavigationProvider;
import com.garrinix.carbon.provider.CarbonThemeProvider;
import com.garrinix.carbon.provider.RobotoProvider;
import com.garrinix.carbon.push.CarbonNotificationOpenedHandler;
import com.garrinix.carbon.seamless.network.SeamlessNetworkManager;
import com.garrinix.carbon.seamless.utils.AdIdUtils;
import com.garrinix.carbon.seamless.utils.CustomKeyword;
import com.garrinix.carbon.utils.AnalyticsUtils;
import com.garrinix.carbon.utils.ClassUtils;
import com.garrinix.carbon.utils.ResourceUtils;
import com.gemius.sdk.Config;
import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.audience.BaseEvent;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class CarbonApp extends Application {

    /**
     * Upper bound on stored interstitials; once two are held, pushInterstitialAd drops new ones.
     */
    private static final int INTERSTITIAL_SIZE = 2;
    /**
     * Set in onCreate; getInstance returns null until then.
     */
    private static CarbonApp instance;
    public static String KANAL_D = "selsano";

    private boolean comScoreEnabled;
    private boolean gemiusEnabled;
    private boolean isAdColonyEnabled;

    private String appName;
    private Tracker tracker;
    private CarbonCategoryHierarchy categoryHierarchy;
    private CarbonFontProvider fontProvider;
    private CarbonColorProvider colorProvider;
    private CarbonNavigationProvider navigationProvider;
    private CarbonThemeProvider themeProvider;
    private CarbonMultiStateViewProvider multiStateProvider;
    private SeamlessNetworkManager seamlessNetworkManager;
    /**
     * Used as a stack: push and pop both work at the head, so the newest ad is shown first.
     */
    private LinkedList<PublisherInterstitialAd> interstitialAdLinkedList;

    public static CarbonApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any init step so code reached from them through getInstance finds this
        // object.
        instance = this;
        categoryHierarchy = new CarbonCategoryHierarchy();
        // Created here, so the interstitial methods and category accessors rely on onCreate having
        // run.
        interstitialAdLinkedList = new LinkedList<>();

        // init Hawk
        initHawk();

        // init notification
        initOneSignal();

        // init ComScore
        initComScore();

        // init Gemius
        initGemius();

        // init foredroid
        initForedroid();

        //init adjust
        initAdjust();

        // init adColony
        if (ResourceUtils.isValidId(getAdColonyAppIdResId(), getAdColonyZoneIdResId())) {
            // Only records that both AdColony resource ids are valid; isAdColonyEnabled reports
            // it.
            isAdColonyEnabled = true;
        }

        // Registered in every build so each CarbonBaseActivity's paused flag follows resume and
        // pause.
        registerActivityLifecycleCallbacks(new CarbonActivityStateHelper());

        // Shake detection, the debug screen and the log filter chain are set up only in debug
        // builds.
        if (isDebug()) {
            registerActivityLifecycleCallbacks(new CarbonShakeEventHelper());
            registerActivityLifecycleCallbacks(new CarbonDebugScreenHelper());
            initCLog();
        }
        AdIdUtils.storeAdvertisingId(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Installing MultiDex here, before onCreate, makes classes from secondary dex files
        // loadable during startup.
        MultiDex.install(this);
    }

    public SeamlessNetworkManager getSeamlessNetworkManager() {
        if (this.seamlessNetworkManager == null) {
            this.seamlessNetworkManager = new SeamlessNetworkManager(this);
        }

        return this.seamlessNetworkManager;
    }

    /**
     * Built once from the tracker id resource; automatic activity tracking is off, so screens are
     * reported only when code sends them, while uncaught exceptions are reported.
     */
    public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(getString(getGoogleAnalyticsTrackerResId()));
            tracker.enableAutoActivityTracking(false);
            tracker.enableExceptionReporting(true);
        }
        return tracker;
    }

    public abstract CarbonNetworkManager getNetworkManager();

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public CarbonCategoryHierarchy getCategoryHierarchy() {
        return categoryHierarchy;
    }

    /**
     * Parent and child category accessors all delegate to the single hierarchy object created in
     * onCreate.
     */
    public String getParentCategory() {
        return categoryHierarchy.getParent();
    }

    public void setParentCategory(String parentCategory) {
        categoryHierarchy.setParent(parentCategory);
    }

    public String getChildCategory() {
        return categoryHierarchy.getChild();
    }

    public void setChildCategory(String childCategory) {
        categoryHierarchy.setChild(childCategory);
    }

    public int getGoogleAnalyticsTrackerResId() {
        return R.string.carbon_google_analytics_tracker_id;
    }

    /**
     * Final, so subclasses change the provider through createFontProvider; the first result is
     * cached and returned on every later call.
     */
    public final CarbonFontProvider getFontProvider() {
        if (fontProvider == null) {
            fontProvider = createFontProvider();
        }
        return fontProvider;
    }

    protected CarbonFontProvider createFontProvider() {
        return new RobotoProvider();
    }

    public final CarbonColorProvider getColorProvider() {
        if (colorProvider == null) {
            colorProvider = createColorProvider();
        }
        return colorProvider;
    }
    
    protected abstract CarbonColorProvider createColorProvider();

    public final CarbonNavigationProvider getNavigationProvider() {
        if (navigationProvider == null) {
            navigationProvider = createNavigationProvider();
        }
        return navigationProvider;
    }
    
    protected abstract CarbonNavigationProvider createNavigationProvider();

    public CarbonThemeProvider getThemeProvider() {
        if (themeProvider == null) {
            themeProvider = createThemeProvider();
        }
        return themeProvider;
    }
    
    protected abstract CarbonThemeProvider createThemeProvider();

    public CarbonMultiStateViewProvider getMultiStateViewProvider() {
        if (multiStateProvider == null) {
            multiStateProvider = createMultiStateViewProvider();
        }
        return multiStateProvider;
    }

    protected CarbonMultiStateViewProvider createMultiStateViewProvider() {
        return new CarbonDefaultMultiStateViewProvider();
    }

    /**
     * Stored values are written with NO_ENCRYPTION; this runs first among the init steps in
     * onCreate.
     */
    private void initHawk() {
        Hawk.init(this)
                .setEncryptionMethod(HawkBuilder.EncryptionMethod.NO_ENCRYPTION)
                .build();
    }

    /**
     * Notifications arriving while the app is in the foreground are shown as system notifications;
     * the opened handler comes from getNotificationOpenedHandler.
     */
    private void initOneSignal() {
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(getNotificationOpenedHandler())
                .init();
    }

    /**
     * Null by default; subclasses return a handler to act when the user opens a notification.
     */
    protected CarbonNotificationOpenedHandler<?> getNotificationOpenedHandler() {
        return null;
    }

    /**
     * ComScore starts only when all three resource ids pass isValidId; the client configuration is
     * added before Analytics.start, and comScoreEnabled is set last.
     */
    private void initComScore() {
        int publisherId = getComScorePublisherIdResId();
        int publisherSecret = getComScorePublisherSecretResId();
        int appName = getComScoreAppNameResId();

        if (ResourceUtils.isValidId(publisherId, publisherSecret, appName)) {
            PublisherConfiguration publisherConfig = new PublisherConfiguration.Builder()
                    .publisherId(getString(publisherId))
                    .publisherSecret(getString(publisherSecret))
                    .applicationName(getString(appName))
                    .usagePropertiesAutoUpdateMode(20501)
                    .build();
            Analytics.getConfiguration().addClient(publisherConfig);
            Analytics.start(this);

            comScoreEnabled = true;
        }
    }

    public int getComScorePublisherIdResId() {
        return 0;
    }

    public int getComScorePublisherSecretResId() {
        return 0;
    }

    public int getComScoreAppNameResId() {
        return 0;
    }

    public boolean isComScoreEnabled() {
        return comScoreEnabled;
    }

    private void initGemius() {
        // Gemius is set up whenever the hit collector host id differs from INVALID_ID; the app
        // name is optional and is sent with getGemiusAppVersionName, which defaults to "-1".
        if (getGemiusHitCollectorHost() != ResourceUtils.INVALID_ID) {
            if (getGemiusAppNameResId() != ResourceUtils.INVALID_ID) {
                Config.setAppInfo(getString(getGemiusAppNameResId()), getGemiusAppVersionName());
            }
            Config.setLoggingEnabled(isGemiusLoggingEnabled());
            // Cookie handling follows isGemiusCookieEnable, which returns true by default.
            if (isGemiusCookieEnable()) {
                Config.enableCookies();
            } else {
                Config.disableCookies(getApplicationContext());
            }

            gemiusEnabled = true;
        }
    }

    public boolean isGemiusCookieEnable() {
        return true;
    }

    public boolean isGemiusLoggingEnabled() {
        return true;
    }

    public int getGemiusHomeScriptIdentifier() {
        return 0;
    }

    public int getGemiusOtherScriptIdentifier() {
        return 0;
    }

    protected int getGemiusHitCollectorHost() {
        return 0;
    }

    protected int getGemiusAppNameResId() {
        return 0;
    }

    protected String getGemiusAppVersionName() {
        return "-1";
    }

    public boolean isGemiusEnabled() {
        return gemiusEnabled;
    }

    /**
     * Reads the hit collector host from its resource each time and sends a full page view for the
     * given script identifier; any exception, including one from resolving the host id, is caught
     * and reported as a gemiusException analytics event naming the page identifier.
     */
    public void sendGemiusFullPageView(String pageIdentifier) {
        try {
            AudienceEvent event = new AudienceEvent(getApplicationContext());
            event.setHitCollectorHost(getString(getGemiusHitCollectorHost()));
            event.setScriptIdentifier(pageIdentifier);
            event.setEventType(BaseEvent.EventType.FULL_PAGEVIEW);
            event.sendEvent();
        } catch (Exception e) {
            AnalyticsUtils.sendEvent("gemiusException", "PageIdentifier " + pageIdentifier);
        }
    }

    private void initForedroid() {
        Foredroid.init(this);
    }

    private void initAdjust() {
        // Adjust starts only when its class is present and the token resource id differs from
        // INVALID_ID; debug builds use the sandbox environment with DEBUG logging, others
        // production with ERROR logging.
        if (ClassUtils.isPresent("com.adjust.sdk.Adjust")) {
            int token = getAdjustTokenResId();
            if (token != ResourceUtils.INVALID_ID) {
                String appToken = getString(token);
                String environment = isDebug() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
                AdjustConfig config = new AdjustConfig(this, appToken, environment);
                config.setLogLevel(isDebug() ? LogLevel.DEBUG: LogLevel.ERROR);
                Adjust.getDefaultInstance().onCreate(config);
                // Registered only after Adjust.onCreate, so resume and pause events never reach an
                // unconfigured instance.
                registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
            }
        }
    }

    protected int getAdjustTokenResId() {
        return 0;
    }

    private void initCLog() {
        // Builds the log chain starting at LogWrapper, adding the emoji, message-only and memory
        // cache filters through chained setNext calls.
        CLog.setLogNode(new LogWrapper())
                .setNext(new EmojiLogFilter())
                .setNext(new MessageOnlyLogFilter())
                .setNext(new MemCacheLogFilter());
        // format mem cache logs
        MemCacheLogFilter.flush();
    }

    public boolean isTabletSupportEnabled() {
        return false;
    }

    public abstract boolean isDebug();

    public List<CustomKeyword> getCustomKeywords() {
        return Collections.emptyList();
    }

    public abstract boolean isSeamlessEnabled();

    /**
     * True at two or more entries: with 0 or 1 stored ads a push is accepted, with 2 it is not.
     */
    public boolean isInterstitialAdStackFull() {
        return interstitialAdLinkedList.size() >= INTERSTITIAL_SIZE;
    }

    /**
     * When full, the new ad is dropped and the stored ones are kept.
     */
    public void pushInterstitialAd(PublisherInterstitialAd interstitialAd) {
        if (!isInterstitialAdStackFull()) {
            interstitialAdLinkedList.push(interstitialAd);
        }
    }

    /**
     * Shows nothing unless the fragment has seamless enabled and an ad is stored. Popping removes
     * the ad, so each is shown at most once; after pushing A then B, the first call shows B and
     * the next shows A. A null entry is popped and discarded.
     */
    void showInterstitialAdIfPresent(CarbonBaseFragment carbonBaseFragment) {
        if (carbonBaseFragment.isSeamlessEnabled() && !interstitialAdLinkedList.isEmpty()) {
            PublisherInterstitialAd interstitialAd = interstitialAdLinkedList.pop();
            if (interstitialAd != null) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Both AdColony ids default to 0; AdColonySdk.request reads the zone id string from
     * getAdColonyZoneIdResId.
     */
    public int getAdColonyAppIdResId() {
        return 0;
    }

    public int getAdColonyZoneIdResId() {
        return 0;
    }

    public boolean isAdColonyEnabled() {
        return isAdColonyEnabled;
    }
}
