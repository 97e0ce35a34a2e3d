/*
 * Base activity that, in onCreate, sets the orientation, inflates the subclass layout, makes an
 * optional toolbar the support action bar, and colors the status bar and back arrow. Subclasses
 * steer it through overridable getters for layout, toolbar logo, title and subtitle, colors and
 * default orientation, and onCreate calls each of them once. The activity listens to Foredroid
 * from onCreate until onDestroy. Each time it becomes foreground it fetches a manifest, either
 * from a test URL when a TestConfig exists or from the seamless manifest service, and saves the
 * result on the main thread. Fragment helpers swap content through the support fragment manager,
 * and RESULT_CLOSE_ALL lets a chain of activities finish together.
 */
package com.garrinix.carbon.core;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.garrinix.carbon.R;
import com.garrinix.carbon.debugscreen.CarbonDebugScreen;
import com.garrinix.carbon.event.ShakeEvent;
import com.garrinix.carbon.provider.CarbonColorProvider;
import com.garrinix.carbon.seamless.network.model.Manifest;
import com.garrinix.carbon.seamless.network.model.TestConfig;
import com.garrinix.carbon.utils.ApiUtils;
import com.garrinix.carbon.utils.AppUtils;
import com.garrinix.carbon.utils.CarbonTextUtils;
import com.garrinix.carbon.utils.DeviceUtils;
import com.garrinix.carbon.utils.ResourceUtils;
import com.garrinix.carbon.utils.ThemeUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class CarbonBaseActivity extends AppCompatActivity implements Foredroid.Listener {

    /**
     * Result code that closes a chain of activities: an activity that receives it from a child
     * sets it as its own result and finishes, so its caller receives it too, and so on back
     * through every activity started for result.
     */
    public static final int RESULT_CLOSE_ALL = 123;

    private Toolbar toolbar;

    /**
     * Simple name of the runtime subclass, so log tags name the concrete activity rather than this
     * base class.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Changed only through setPaused; onPause and onResume here never touch it, so it reflects
     * what callers report.
     */
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before the layout is set, so the orientation request
        // comes ahead of any view creation.
        setOrientation();
        super.onCreate(savedInstanceState);
        // The layout must be in place before initToolbar, which looks the toolbar up inside it.
        setContentView(getLayoutResId());
        initToolbar();
        setStatusBarColor();
        setBackArrowColor(getBackArrowColorResId());
        // Paired with unregisterForedroid in onDestroy, so the listener is held only while this
        // activity exists.
        registerForedroid();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterForedroid();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_CLOSE_ALL:
                // Close current activity
                setResult(RESULT_CLOSE_ALL);
                finish();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setOrientation() {
        // On tablets with tablet support enabled no orientation is forced and the screen may
        // rotate; everywhere else the default (portrait unless overridden) is locked.
        if (!isTabletAndSupportEnabled()) {
            setRequestedOrientation(getDefaultScreenOrientation());
        }
    }

    protected int getDefaultScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.carbon_toolbar);

        if (toolbar != null) {
            int logoResId = getToolbarLogoResId();
            String title = getToolbarTitle();
            String subtitle = getToolbarSubtitle();

            // The default getter returns 0, and a logo is applied only when the id differs from
            // ResourceUtils.INVALID_ID.
            if (logoResId != ResourceUtils.INVALID_ID) {
                toolbar.setLogo(logoResId);
            }

            // Null and empty titles both become an empty string, which overwrites any title
            // declared in the layout.
            if (TextUtils.isEmpty(title)) {
                toolbar.setTitle("");
            } else {
                toolbar.setTitle(title);
            }

            if (TextUtils.isEmpty(subtitle)) {
                toolbar.setSubtitle("");
            } else {
                toolbar.setSubtitle(subtitle);
            }

            // Only a toolbar found in the layout becomes the support action bar; without one,
            // getToolbar returns null.
            setSupportActionBar(toolbar);
        }
    }

    protected int getToolbarLogoResId() {
        return 0;
    }

    protected String getToolbarTitle() {
        return null;
    }

    protected String getToolbarSubtitle() {
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStatusBarColor() {
        if (ApiUtils.is5x()) {
            Window window = getWindow();
            // The system-bar-background flag must be on and translucent status off for
            // Window.setStatusBarColor to take effect; these calls exist only from API 21,
            // matching the TargetApi annotation.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(getStatusBarColorResId()));
        }
    }

    protected int getStatusBarColorResId() {
        return getColorProvider().getPrimaryDarkColorResId();
    }

    public final Toolbar getToolbar() {
        return toolbar;
    }

    protected abstract int getLayoutResId();

    private void registerForedroid() {
        Foredroid.get().addListener(this);
    }

    private void unregisterForedroid() {
        Foredroid.get().removeListener(this);
    }

    /**
     * When a TestConfig exists, its URL is fetched in place of the normal manifest request.
     */
    @Override
    public void onBecameForeground() {
        if (TestConfig.exists()) {
            fetchTestManifest(TestConfig.get());
        } else {
            fetchSeamlessManifest();
        }
    }

    @Override
    public void onBecameBackground() {
        // empty
    }

    protected void fetchSeamlessManifest() {
        // The request names the app by package name, the device class ("tablet" or "phone") and a
        // version string built from version name and version code joined by "-". It runs on the IO
        // scheduler and is observed on the main thread.
        CarbonApp.getInstance().getSeamlessNetworkManager()
                .getManifestService()
                .getManifest(getPackageName(), DeviceUtils.isTablet(this) ? "tablet" : "phone",
                        CarbonTextUtils.join("-", AppUtils.getAppVersion(this), AppUtils.getAppVersionCode(this)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(manifestSubscriber());
    }

    protected void fetchTestManifest(String manifestUrl) {
        CarbonApp.getInstance().getSeamlessNetworkManager()
                .getTestConfigService()
                .getManifest(manifestUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(manifestSubscriber());
    }

    /**
     * A new Subscriber is built for each request, because an RxJava 1 Subscriber keeps its own
     * subscription state. A received manifest is saved; on error nothing is saved and the
     * exception is only printed.
     */
    private Subscriber<Manifest> manifestSubscriber() {
        return new Subscriber<Manifest>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Manifest manifest) {
                Manifest.save(manifest);
            }
        };
    }

    public CarbonBaseFragment getActiveFragment() {
        // Returns null when the container is empty, and throws ClassCastException if the container
        // holds a fragment that is not a CarbonBaseFragment.
        return (CarbonBaseFragment) getSupportFragmentManager().findFragmentById(R.id.carbon_fragment_container);
    }

    protected void replaceFragment(int viewId, Fragment fragment) {
        replaceFragment(viewId, fragment, false);
    }

    /**
     * commitAllowingStateLoss lets this run after onSaveInstanceState without an
     * IllegalStateException, but the change may be lost if the activity is later restored. With
     * addToBackStack, Back undoes the replacement.
     */
    protected void replaceFragment(int viewId, Fragment fragment, boolean addToBackStack) {
        if (addToBackStack) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(viewId, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(viewId, fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Always goes on the back stack, so Back removes the added fragment and shows the one beneath.
     */
    protected void addFragment(int viewId, Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(viewId, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    private void setBackArrowColor(int colorResId) {
        if (colorResId != ResourceUtils.INVALID_ID) {
            ThemeUtils.setBackArrowColor(this, colorResId);
        }
    }

    protected int getBackArrowColorResId() {
        return getColorProvider().getBackArrowColorResId();
    }

    protected final boolean isTabletAndSupportEnabled() {
        // Both conditions must hold; a phone, or a tablet with support turned off, gets the locked
        // orientation.
        return DeviceUtils.isTablet(this) && CarbonApp.getInstance().isTabletSupportEnabled();
    }

    protected final CarbonColorProvider getColorProvider() {
        return CarbonApp.getInstance().getColorProvider();
    }

    /**
     * The method name and single event parameter follow greenrobot EventBus conventions; each
     * delivery opens the debug screen over this activity.
     */
    public final void onEvent(ShakeEvent shakeEvent) {
        CarbonDebugScreen.show(this);
    }
}
