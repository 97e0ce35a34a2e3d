/*
 * Drives the home feed with a single unpaged request whose URL is built in fetchItems. The request
 * is held back until the splash screen reports it is done, unless the fragment was opened from the
 * menu. A SplashFinishEvent sets the flag and triggers both the first fetch and an interstitial.
 * Screen views are sent by hand from onResume after a short delay instead of by the base class,
 * and the ad config uses the homepage section.
 */
package selsano.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.garrinix.carbon.core.CarbonBaseActivity;
import com.garrinix.carbon.event.SplashFinishEvent;
import com.garrinix.carbon.seamless.config.AdConfig;
import com.garrinix.carbon.seamless.utils.CustomKeyword;

import java.util.List;

import selsano.view.R;
import selsano.view.core.SelsanoApp;
import selsano.view.util.FeedQueryBuilder;
import selsano.view.util.TrackingKeywords;

import rx.schedulers.Schedulers;

public final class HomeFragment extends FeedListFragment {

    public static HomeFragment newHomeWithMenu() {
        Bundle args = new Bundle();
        // The "menu" argument lets onCreate set menuMode, which skips waiting for the splash.
        args.putBoolean("menu", true);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean splashFinished;
    private boolean menuMode;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            menuMode = getArguments().getBoolean("menu");
        }
    }

    /**
     * pageNumber is ignored. The URL has no page number and paging is disabled, so the whole feed
     * comes in one request. Before the splash finishes, a call here does nothing.
     */
    @Override protected void fetchItems(int pageNumber) {
        // Wait for the splash to finish unless opened from the menu
        if (splashFinished || menuMode) {
            String url = new FeedQueryBuilder(getString(R.string.home_page_start_url))
                    .setSelectFields(false)
                    .addContentTypes(getResources().getStringArray(R.array.content_types))
                    .build();

            SelsanoApp.getApp().obtainNetworkManager()
                    .getFeedApi()
                    .getHomeFeedList(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(homeFeedSubscriber());
        }
    }

    /**
     * Returns null because this fragment builds its URL in fetchItems.
     */
    @Override protected String buildPageUrl(int page) {
        return null;
    }

    @Override protected int getToolbarLogoResId() {
        return R.drawable.selsano_logo;
    }

    public void onEvent(SplashFinishEvent event) {
        // Removing the sticky event keeps it from being delivered again when a subscriber
        // registers later.
        de.greenrobot.event.EventBus.getDefault().removeStickyEvent(SplashFinishEvent.class);
        splashFinished = true;
        fetchItems(getFirstPageNumber());
        loadInterstitial();
    }

    @Override protected boolean sendAnalyticsAutomatically() {
        return false;
    }

    @Override protected boolean isPagingEnabled() {
        return false;
    }

    @Override protected int getGemiusIdentifierResId() {
        return SelsanoApp.getInstance().getGemiusHomeScriptIdentifier();
    }

    @Override protected List<CustomKeyword> getCustomKeywords() {
        return TrackingKeywords.buildCategoryKeywords(getString(R.string.home_page_ixname));
    }

    @Override protected AdConfig getAdConfig() {
        return new AdConfig.Builder("homepage")
                .contentId(getContentId())
                .contentUrl(getContentUrl())
                .customKeywords(getCustomKeywords())
                .keyword(getKeyword())
                .showAds(getAdsEnabled())
                .build();
    }

    @Override public void onResume() {
        super.onResume();
        // After the 200 ms delay, the check skips the screen view if the activity has paused in
        // the meantime or the fragment is detached, since a null activity fails the instanceof
        // test.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                FragmentActivity activity = getActivity();
                if (activity instanceof CarbonBaseActivity && !((CarbonBaseActivity) activity).isPaused()) {
                    sendScreenView();
                }
            }
        }, 200);
    }
}
