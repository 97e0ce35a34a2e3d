/*
 * Base fragment that inflates the subclass layout, sets up a toolbar, loads three kinds of ads,
 * reports page views to analytics and Gemius, listens on the EventBus and can drive a multi-state
 * (loading, error, empty) view. Subclasses switch features on through overridable getters. Ads
 * load only when isSeamlessEnabled is overridden to return true, and their AdConfig is built once
 * from the other ad getters and then cached. Behavior splits on isTabFragment. An ordinary
 * fragment loads ads when its view is created, reports views in onResume and informs the
 * interstitial handler on resume and pause. A tab fragment skips the automatic ad loads and
 * reports from setUserVisibleHint as it becomes the visible page. The EventBus subscription lasts
 * from onStart to onStop, and the ad views and interstitial handler are released in onDestroy.
 */
package com.garrinix.carbon.core;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrinix.carbon.R;
import com.garrinix.carbon.event.InterstitialAdClosedEvent;
import com.garrinix.carbon.provider.CarbonColorProvider;
import com.garrinix.carbon.provider.CarbonMultiStateViewProvider;
import com.garrinix.carbon.seamless.config.AdConfig;
import com.garrinix.carbon.seamless.utils.AdUtils;
import com.garrinix.carbon.seamless.utils.CustomKeyword;
import com.garrinix.carbon.utils.AnalyticsUtils;
import com.garrinix.carbon.utils.DeviceUtils;
import com.garrinix.carbon.utils.ResourceUtils;
import com.garrinix.carbon.utils.ThemeUtils;
import com.garrinix.carbon.widget.CarbonAdView;
import com.garrinix.carbon.widget.CarbonMultiStateView;

import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

public abstract class CarbonBaseFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();

    /**
     * Built lazily by getAdConfig and then kept for the fragment's life; it stays null while
     * seamless ads are disabled.
     */
    private AdConfig adConfig;

    private Toolbar toolbar;
    /**
     * Ad views found through getMmaViewId and getMreViewId in the current view; either is null
     * when the layout lacks that id.
     */
    private CarbonAdView mmaView;
    private CarbonAdView mreView;
    private CarbonMultiStateView multiStateView;

    private CarbonInterstitialAdHandler interstitialAdHandler;

    /**
     * Set in onStop unless the activity is finishing; lets a tab fragment report its view again
     * when it resumes as the visible page, after which the flag is cleared.
     */
    private boolean isStopped;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);

        // The back-arrow color is applied here only for fragments with their own separate toolbar.
        if (hasSeparateToolbar()) {
            setBackArrowColor(getBackArrowColorResId());
        }

        // A view made again (back from the back stack) brings new ad views; the old ones' ads go.
        if (mmaView != null) {
            mmaView.destroy();
        }

        if (mreView != null) {
            mreView.destroy();
        }

        mmaView = (CarbonAdView) view.findViewById(getMmaViewId());
        mreView = (CarbonAdView) view.findViewById(getMreViewId());

        // Tab fragments skip these loads; an ordinary fragment requests an interstitial and both
        // ad views as soon as its view exists.
        if (!isTabFragment()) {
            loadInterstitial();
            loadMma(mmaView);
            loadMre(mreView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart until onStop, so InterstitialAdClosedEvent and other events
        // reach this fragment only while it is started.
        registerEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // For an ordinary fragment every resume counts as being shown: the interstitial handler
        // may show an ad, and Gemius and analytics page views are reported.
        if (!isTabFragment()) {
            getInterstitialAdHandler().onFragmentVisible();

            if (startGemiusAutomatically()) {
                startGemiusService();
            }

            if (sendAnalyticsAutomatically()) {
                sendScreenView();
            }
        } else {
            // Tab fragments report from setUserVisibleHint when paging. This branch covers
            // returning from stop while already the visible page, for example after the app was
            // backgrounded. On the first resume isStopped is still false, so the report already
            // made from setUserVisibleHint is not repeated.
            if (getUserVisibleHint() && isStopped) {
                if (startGemiusAutomatically()) {
                    startGemiusService();
                }

                if (sendAnalyticsAutomatically()) {
                    sendScreenView();
                }

                isStopped = false;
            }
        }
    }

    @Override
    public void onPause() {
        if (!isTabFragment()) {
            // Resets the handler's flags, so the next resume may show an interstitial again.
            getInterstitialAdHandler().onFragmentInvisible();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterEventBus();
        // isStopped stays false when the activity is finishing, because no later resume is
        // expected.
        if (!getActivity().isFinishing()) {
            isStopped = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mmaView != null) {
            mmaView.destroy();
        }

        if (mreView != null) {
            mreView.destroy();
        }

        // Clears the handler's weak reference to this fragment, so later show or close calls on it
        // do nothing.
        getInterstitialAdHandler().destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only tablets with tablet support, which may rotate, handle configuration changes here;
        // the subclass hook runs first, then mmaView is loaded again for the new configuration.
        if (isTabletAndSupportEnabled()) {
            handleTabletConfigurationChange(newConfig);
            loadMma(mmaView);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Pager adapters can call this before onCreateView, so the callees must cope with ad views
        // that are still null.
        if (isVisibleToUser) {
            onFragmentVisible();
        } else {
            onFragmentInvisible();
        }
    }

    protected void onFragmentVisible() {
        if (mmaView != null) {
            mmaView.resume();
        }

        if (mreView != null) {
            mreView.resume();
        }

        if (isTabFragment()) {
            getInterstitialAdHandler().onFragmentVisible();

            if (startGemiusAutomatically()) {
                startGemiusService();
            }

            if (sendAnalyticsAutomatically()) {
                sendScreenView();
            }
        }
    }

    protected void onFragmentInvisible() {
        // On leaving view the ad views are destroyed; for tab fragments the interstitial flags are
        // also reset, so the next visit may show one again.
        if (mmaView != null) {
            mmaView.destroy();
        }

        if (mreView != null) {
            mreView.destroy();
        }

        if (isTabFragment()) {
            getInterstitialAdHandler().onFragmentInvisible();
        }
    }

    // region: Gemius

    protected void startGemiusService() {
        // Three gates apply: the app-wide switch, this fragment's isGemiusEnabled and a valid
        // identifier resource. The resource is resolved to a string and sent as a full page view.
        if (CarbonApp.getInstance().isGemiusEnabled() && isGemiusEnabled() && getGemiusIdentifierResId() != ResourceUtils.INVALID_ID) {
            CarbonApp.getInstance().sendGemiusFullPageView(CarbonApp.getInstance().getString(getGemiusIdentifierResId()));
        }
    }

    protected int getGemiusIdentifierResId() {
        return CarbonApp.getInstance().getGemiusOtherScriptIdentifier();
    }

    protected boolean isGemiusEnabled() {
        return true;
    }

    protected boolean startGemiusAutomatically() {
        return true;
    }

    // endregion

    // region: Event bus

    private void registerEventBus() {
        EventBus eventBus = EventBus.getDefault();
        // Guarded so repeated onStart or onStop calls do not register twice or unregister a
        // subscriber that is not registered. Sticky events posted before this fragment existed
        // (such as SplashFinishEvent) are delivered on registration.
        if (!eventBus.isRegistered(this)) {
            eventBus.registerSticky(this);
        }
    }

    private void unregisterEventBus() {
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    protected abstract int getLayoutResId();

    // endregion

    protected final boolean isTabletAndSupportEnabled() {
        return DeviceUtils.isTablet(getContext()) && CarbonApp.getInstance().isTabletSupportEnabled();
    }

    protected void handleTabletConfigurationChange(Configuration newConfig) {

    }

    protected int getMmaViewId() {
        return R.id.carbon_mma_view;
    }

    protected int getMreViewId() {
        return R.id.carbon_mre_view;
    }

    protected void initToolbar(View fragmentView) {
        // Does nothing unless hosted by a CarbonBaseActivity, since the casts below require one.
        if (getActivity() instanceof CarbonBaseActivity) {
            // The activity's own toolbar takes priority; a toolbar in the fragment layout is used
            // only when the activity has none.
            toolbar = getActivityToolbar();

            if (toolbar == null) {
                toolbar = findToolbar(fragmentView);

                if (toolbar == null) {
                    return;
                }

                // A fragment toolbar that is not separate replaces the activity's action bar and
                // gets an Up arrow; a separate one stays a plain view that is only customized
                // below.
                if (!hasSeparateToolbar()) {
                    ((CarbonBaseActivity) getActivity()).setSupportActionBar(toolbar);
                    ActionBar actionBar = ((CarbonBaseActivity) getActivity()).getSupportActionBar();

                    if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                    }
                }
            }

            // A shared toolbar is left as it is unless isToolbarCustomized or hasSeparateToolbar
            // returns true.
            if (isToolbarCustomized() || hasSeparateToolbar()) {
                customizeToolbar(toolbar);
            }
        }
    }

    protected void customizeToolbar(Toolbar toolbar) {
        int logoResId = getToolbarLogoResId();
        String title = getToolbarTitle();
        String subtitle = getToolbarSubtitle();

        // A logo replaces the text, so title and subtitle are cleared. Otherwise any logo left by
        // an earlier fragment on a shared toolbar is removed and the title is set or cleared; an
        // empty subtitle leaves the existing subtitle unchanged.
        if (logoResId != ResourceUtils.INVALID_ID) {
            toolbar.setLogo(logoResId);
            toolbar.setTitle("");
            toolbar.setSubtitle("");
        } else {
            if (toolbar.getLogo() != null) {
                toolbar.setLogo(null);
            }

            if (!TextUtils.isEmpty(title)) {
                toolbar.setTitle(title);
            } else {
                toolbar.setTitle("");
            }

            if (!TextUtils.isEmpty(subtitle)) {
                toolbar.setSubtitle(subtitle);
            }
        }
    }

    protected final Toolbar findToolbar(View fragmentView) {
        return (Toolbar) fragmentView.findViewById(R.id.carbon_toolbar);
    }

    protected final Toolbar getToolbar() {
        return toolbar;
    }

    protected final Toolbar getActivityToolbar() {
        return ((CarbonBaseActivity) getActivity()).getToolbar();
    }

    protected final CarbonAdView getMmaView() {
        return mmaView;
    }

    protected final CarbonAdView getMreView() {
        return mreView;
    }

    protected final void loadMma(View fragmentView) {
        // Looks up the fixed carbon_mma_view id, not getMmaViewId, so overriding that getter does
        // not change this overload; the same holds for loadMre(View).
        loadMma((CarbonAdView) fragmentView.findViewById(R.id.carbon_mma_view));
    }

    protected final void loadMma(CarbonAdView mmaView) {
        // Mediation is allowed by default.
        loadMma(mmaView, true);
    }

    protected final void loadMma(CarbonAdView mmaView, boolean allowMediation) {
        // Skipped when seamless ads are off or the fragment is detached and has no activity.
        if (isSeamlessEnabled() && getActivity() != null) {
            AdUtils.loadMmaAd(getActivity(), getAdConfig(), mmaView, allowMediation);
        }
    }

    protected final void loadMre(View fragmentView) {
        loadMre((CarbonAdView) fragmentView.findViewById(R.id.carbon_mre_view));
    }

    protected final void loadMre(CarbonAdView mreView) {
        loadMre(mreView, true);
    }

    protected final void loadMre(CarbonAdView mreView, boolean allowMediation) {
        if (isSeamlessEnabled() && getActivity() != null) {
            AdUtils.loadMreAd(getActivity(), getAdConfig(), mreView, allowMediation);
        }
    }

    protected final void loadInterstitial() {
        if (isSeamlessEnabled() && getActivity() != null) {
            AdUtils.loadInterstitialAd(getActivity(), getAdConfig());
        }
    }

    protected AdConfig getAdConfig() {
        // Returns null while seamless is disabled. Otherwise the config is built on first use from
        // the getters below and then reused, so later changes to their return values are not
        // picked up.
        if (!isSeamlessEnabled()) {
            return null;
        } else if (adConfig == null) {
            this.adConfig = new AdConfig.Builder(getSeamlessEntity())
                    .contentId(getContentId())
                    .contentUrl(getContentUrl())
                    .customKeywords(getCustomKeywords())
                    .keyword(getKeyword())
                    .showAds(getAdsEnabled())
                    .build();
        }

        return adConfig;
    }

    // region: Ad config

    protected List<CustomKeyword> getCustomKeywords() {
        return Collections.emptyList();
    }

    protected String getKeyword() {
        return null;
    }

    protected boolean getAdsEnabled() {
        return true;
    }

    protected String getSeamlessEntity() {
        return null;
    }

    protected String getContentId() {
        return null;
    }

    protected String getContentUrl() {
        return null;
    }

    protected boolean isSeamlessEnabled() {
        // False by default, so no ad of any kind loads until a subclass returns true.
        return false;
    }

    // endregion

    protected boolean isTabFragment() {
        return false;
    }

    protected boolean isToolbarCustomized() {
        return false;
    }

    protected boolean hasSeparateToolbar() {
        return false;
    }

    // region: Replace & add methods

    protected void replaceFragment(int containerId, Fragment fragment) {
        replaceFragment(containerId, fragment, false);
    }

    /**
     * Uses the child fragment manager, so containerId must name a view inside this fragment's
     * layout. commitAllowingStateLoss avoids an exception after state is saved, but the change may
     * be dropped on restore.
     */
    protected void replaceFragment(int containerId, Fragment fragment, boolean addToBackStack) {
        if (addToBackStack) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(containerId, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(containerId, fragment)
                    .commitAllowingStateLoss();
        }
    }

    protected void addFragment(int containerId, Fragment fragment) {
        // Always added to the back stack, so Back removes it again.
        getChildFragmentManager()
                .beginTransaction()
                .add(containerId, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    // endregion

    // region: Toolbar customization

    protected int getToolbarLogoResId() {
        return 0;
    }

    protected String getToolbarTitle() {
        return null;
    }

    protected String getToolbarSubtitle() {
        return null;
    }

    // endregion

    // region: Analytics

    protected boolean isAnalyticsEnabled() {
        return true;
    }

    protected boolean sendAnalyticsAutomatically() {
        return true;
    }

    protected String getScreenName() {
        // The default name comes from the app's category hierarchy, so fragments in the same
        // category report the same name unless a subclass overrides this.
        return CarbonApp.getInstance().getCategoryHierarchy().toString();
    }

    public void sendScreenView() {
        if (isAnalyticsEnabled()) {
            AnalyticsUtils.sendScreenView(getScreenName());
        }
    }

    // endregion

    private void setBackArrowColor(int colorResId) {
        if (colorResId != ResourceUtils.INVALID_ID) {
            ThemeUtils.setBackArrowColor((AppCompatActivity) getActivity(), colorResId);
        }
    }

    protected final CarbonColorProvider getColorProvider() {
        return CarbonApp.getInstance().getColorProvider();
    }

    protected int getBackArrowColorResId() {
        return getColorProvider().getBackArrowColorResId();
    }

    // region: Multi state view

    protected void registerMultiStateView(final View fragmentView, int viewId) {
        // The view at viewId must exist and be a CarbonMultiStateView, or this throws; call it
        // once the view is created, for example from onViewCreated.
        multiStateView = (CarbonMultiStateView) fragmentView.findViewById(viewId);
        multiStateView.setDefaultLoadingViewResId(getLoadingViewResId());
        multiStateView.setDefaultErrorViewResId(getErrorViewResId());
        multiStateView.setDefaultEmptyViewResId(getEmptyViewResId());

        if (isMultiStateTintingEnabled()) {
            ((View) multiStateView).post(new Runnable() {
                @Override
                public void run() {
                    multiStateView.setErrorTextColorResId(getErrorTextColorResId());
                    multiStateView.setErrorIconTintColorResId(getErrorIconColorResId());
                    multiStateView.setEmptyTextColorResId(getEmptyTextColorResId());
                    multiStateView.setEmptyIconTintColorResId(getEmptyIconColorResId());
                }
            });
        }

        multiStateView.setRetryListener(new CarbonMultiStateView.RetryListener() {
            @Override
            public void onRetry() {
                // Retry taps are forwarded to the overridable onRetry.
                CarbonBaseFragment.this.onRetry();
            }
        });
    }

    public final CarbonMultiStateView getMultiStateView() {
        return multiStateView;
    }

    private CarbonMultiStateViewProvider getMultiStateViewProvider() {
        return CarbonApp.getInstance().getMultiStateViewProvider();
    }

    protected int getLoadingViewResId() {
        return getMultiStateViewProvider().getLoadingViewResId();
    }

    protected int getErrorViewResId() {
        return getMultiStateViewProvider().getErrorViewResId();
    }

    protected int getEmptyViewResId() {
        return getMultiStateViewProvider().getEmptyViewResId();
    }

    protected boolean isMultiStateTintingEnabled() {
        return true;
    }

    protected int getErrorTextColorResId() {
        return getColorProvider().getMultiStateTintColorResId();
    }

    /**
     * All four tint getters resolve to the same provider color, getMultiStateTintColorResId.
     */
    private int getErrorIconColorResId() {
        return getColorProvider().getMultiStateTintColorResId();
    }

    private int getEmptyIconColorResId() {
        return getColorProvider().getMultiStateTintColorResId();
    }

    private int getEmptyTextColorResId() {
        return getColorProvider().getMultiStateTintColorResId();
    }

    protected void onRetry() {
        // empty for overriding
    }

    public int getTimeoutErrorTextResId() {
        return R.string.carbon_error_text_timeout;
    }

    public int getEmptyErrorTextResId() {
        return R.string.carbon_error_text_empty;
    }

    public int getNetworkErrorTextResId() {
        return R.string.carbon_error_text_network;
    }

    public int getGenericErrorTextResId() {
        return R.string.carbon_error_text_generic;
    }

    // endregion

    // region: Interstitial ad methods

    public void onEvent(InterstitialAdClosedEvent interstitialAdClosedEvent) {
        // Arrives only while registered, from onStart to onStop; the handler records the close
        // only when this fragment is the visible one.
        getInterstitialAdHandler().onInterstitialAdClosed();
    }

    private boolean isHomePage() {
        return getAdConfig() != null && AdConfig.HOME_PAGE.equals(getAdConfig());
    }

    protected final CarbonInterstitialAdHandler getInterstitialAdHandler() {
        // Created on first use and then kept, so a single handler holds this fragment's
        // interstitial state across visibility changes.
        if (interstitialAdHandler == null) {
            interstitialAdHandler = new CarbonInterstitialAdHandler(this);
        }

        return interstitialAdHandler;
    }

    // endregion
}
