/*
 * Shows one article on a tab page. It first fills the header from the feed item stored in the
 * arguments, asks the subclass to fetch the full article, and then rebinds the header and renders
 * the body as templated HTML in a WebView once the subscriber delivers the article. Subclasses
 * must supply fetchArticle and formatDate, and can override protected hooks for colors, fonts,
 * sizes, toolbar items, share buttons and the action icon. The chrome client moves full-screen
 * video into its own container, hides the toolbar and one ad view, and locks the view pager
 * through the event bus; back press or pause undoes all of this. Ads load while the page is
 * visible, are destroyed when it is hidden, and visibility events keep the two ad types from
 * showing together, while a connection receiver retries a failed fetch when the network returns.
 */
package com.garrinix.carbon.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.orhanobut.hawk.Hawk;
import com.bumptech.glide.Glide;
import com.garrinix.carbon.R;
import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.core.CarbonBaseFragment;
import com.garrinix.carbon.event.AdLoadedEvent;
import com.garrinix.carbon.event.AdVisibleEvent;
import com.garrinix.carbon.event.BackPressEvent;
import com.garrinix.carbon.event.LockViewPagerEvent;
import com.garrinix.carbon.event.TextSizeDiffChangeEvent;
import com.garrinix.carbon.network.model.CarbonArticleInterface;
import com.garrinix.carbon.network.model.CarbonFeedInterface;
import com.garrinix.carbon.receiver.ConnectionChangeReceiver;
import com.garrinix.carbon.utils.AnalyticsUtils;
import com.garrinix.carbon.utils.BundleUtils;
import com.garrinix.carbon.utils.CarbonErrorHandler;
import com.garrinix.carbon.utils.CarbonTextUtils;
import com.garrinix.carbon.utils.ResourceUtils;
import com.garrinix.carbon.utils.ShareOption;
import com.garrinix.carbon.utils.ShareUtils;
import com.garrinix.carbon.utils.TextViewUtils;
import com.garrinix.carbon.utils.ThemeUtils;
import com.garrinix.carbon.widget.AspectRatioImageView;
import com.garrinix.carbon.widget.CarbonAdView;
import com.garrinix.carbon.widget.CarbonMultiStateView;
import com.garrinix.carbon.widget.CarbonTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscriber;

/**
 * The article type A is also passed where a feed item is expected, so the article fills the header
 * through the same binding as the feed item. The fragment itself listens for share button clicks,
 * connectivity changes and retry requests from the error view.
 */
public abstract class CarbonBaseArticleFragment<A extends CarbonArticleInterface> extends CarbonBaseFragment
        implements
        View.OnClickListener,
        ConnectionChangeReceiver.ConnectionChangeListener,
        CarbonMultiStateView.RetryListener
{
    /**
     * Because it is static, one handler queues the delay runnables of every instance; each
     * instance posts and removes only its own delayRunnable.
     */
    private static final Handler DELAY_HANDLER = new Handler();
    /**
     * Time between the page becoming visible and onDelayPassed running, as long as the page is
     * still added and visible then.
     */
    private static final int AD_LOAD_DELAY_MS = 1000;

    /**
     * FAB makes the floating action button the action icon; any other style uses the plain image
     * view instead.
     */
    protected enum ActionIconStyle
    {
        CENTERED,
        FAB
    }

    /**
     * Stays null until the first article is bound; until then the toolbar menu ignores clicks.
     */
    private A articleItem;
    private ViewStub viewStub;
    private AspectRatioImageView image;
    private FloatingActionButton fab;
    private ImageView actionIcon;
    private CarbonTextView title;
    private CarbonTextView spot;
    private CarbonTextView date;
    private ProgressBar progressBar;
    private WebView content;
    private FrameLayout videoContainer;
    private View divider;

    /**
     * Holds the WebView callback while full-screen video is shown, so it can be told when the
     * video view goes away.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Starts true, so hiding full-screen video before any video was shown does nothing.
     */
    private boolean customVideoViewHidden = true;

    /**
     * Set when the wrapped action icon listener runs, so that on coming back the ads reload once
     * without an interstitial.
     */
    private boolean refreshAdsOnResume;

    private ConnectionChangeReceiver connectionChangeReceiver;

    /**
     * Ad views reported visible while this page is visible; it is cleared when the page is hidden
     * so stale views do not hide newly loaded ads.
     */
    private List<CarbonAdView> visibleAdViewList = new ArrayList<>();

    /**
     * Only onDelayPassed sets this; nothing in this class sets it back to false.
     */
    private boolean delayPassed;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        image = (AspectRatioImageView) view.findViewById(R.id.carbon_article_image);
        fab = (FloatingActionButton) view.findViewById(R.id.carbon_article_fab);
        actionIcon = (ImageView) view.findViewById(R.id.carbon_article_action_icon);
        title = (CarbonTextView) view.findViewById(R.id.carbon_article_title);
        spot = (CarbonTextView) view.findViewById(R.id.carbon_article_spot);
        date = (CarbonTextView) view.findViewById(R.id.carbon_article_date);
        progressBar = (ProgressBar) view.findViewById(R.id.carbon_article_progress_bar);
        content = (WebView) view.findViewById(R.id.carbon_article_content);
        videoContainer = (FrameLayout) view.findViewById(R.id.carbon_article_video_container);
        divider = view.findViewById(R.id.carbon_article_divider);
        viewStub = (ViewStub) view.findViewById(R.id.carbon_article_stub_view);

        // Gives the base class the frame that switches between content and error states, which
        // onRetry and onConnectionChanged rely on.
        registerMultiStateView(view, R.id.carbon_multi_state_frame_layout);

        setImageHeight();
        setTextColor(getTextColorResId());
        setBackgroundColor(getBackgroundColorResId());
        setProgressBarColor(getProgressBarColorResId());
        // Must run before setTextStyles, because the stored text size difference is added to the
        // default font size set here.
        setWebView();
        setTextStyles();

        // Shows the title, spot and image from the feed item right away while the full article
        // loads; articleItem is still null here, so the image always loads.
        bindViewsWithFeedItem(getFeedItem());
        fetchArticle(getFeedItem().getId());
        // Loads ads now only if the page is already visible; otherwise onFragmentVisible loads
        // them when the page is shown.
        loadAdsIfVisible();

        // Created once here but registered only between onResume and onPause.
        connectionChangeReceiver = new ConnectionChangeReceiver(this);
    }

    @Override
    public final void onClick(View v)
    {
        // Each id comes from a ShareOption view built in initArticleShareOptions; ids that match
        // none of the branches are ignored.
        final int id = v.getId();

        if (id == R.id.carbon_article_share_facebook)
        {
            AnalyticsUtils.sendEvent(getString(R.string.carbon_action_event), getString(R.string.carbon_article_action_share_facebook));
            ShareUtils.openFacebook(getActivity(), getArticleItem());
        }
        else if (id == R.id.carbon_article_share_twitter)
        {
            AnalyticsUtils.sendEvent(getString(R.string.carbon_action_event), getString(R.string.carbon_article_action_share_twitter));
            ShareUtils.openTwitter(getActivity(), getArticleItem());
        }
        else if (id == R.id.carbon_article_share_bip)
        {
            AnalyticsUtils.sendEvent(getString(R.string.carbon_action_event), getString(R.string.carbon_article_action_share_bip));
            ShareUtils.openBip(getActivity(), getArticleItem());
        }
        else if (id == R.id.carbon_article_share_googleplus)
        {
            AnalyticsUtils.sendEvent(getString(R.string.carbon_action_event), getString(R.string.carbon_article_action_share_googleplus));
            ShareUtils.openGPlus(getActivity(), getArticleItem());
        }
        else if (id == R.id.carbon_article_share_whatsapp)
        {
            AnalyticsUtils.sendEvent(getString(R.string.carbon_action_event), getString(R.string.carbon_article_action_share_whatsapp));
            ShareUtils.openWhatsapp(getActivity(), getArticleItem());
        }
        else if (id == R.id.carbon_article_share_pinterest)
        {
            AnalyticsUtils.sendEvent(getString(R.string.carbon_action_event), getString(R.string.carbon_article_action_share_pinterest));
            ShareUtils.openPinterest(getActivity(), getArticleItem());
        }
    }

    /**
     * Returning null means no share bar is inflated; the ids of returned options must match those
     * handled in onClick to do anything.
     */
    protected List<ShareOption> getShareOptions()
    {
        return null;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        content.onResume();
        // Paired with the unregister call in onPause, so connectivity changes only retry while the
        // fragment is resumed.
        ConnectionChangeReceiver.registerReceiver(getActivity(), connectionChangeReceiver);

        // The flag is cleared right after the reload, so one action icon click causes at most one
        // ad refresh.
        if (refreshAdsOnResume)
        {
            loadAds(false);
            refreshAdsOnResume = false;
        }
    }

    @Override
    public void onPause()
    {
        // Leaves full-screen video and restores portrait before pausing; this does nothing when no
        // video is shown.
        webChromeClient.onHideCustomView();
        content.onPause();

        ConnectionChangeReceiver.unregisterReceiver(getActivity(), connectionChangeReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // The WebView is destroyed with the fragment and must not be used afterwards.
        content.destroy();
        super.onDestroy();
    }

    protected void loadAds()
    {
        // Reloads ads together with an interstitial.
        loadAds(true);
    }

    protected void loadAdsIfVisible()
    {
        if (getUserVisibleHint())
        {
            loadAds(true);
        }
    }

    /**
     * Does nothing unless seamless ads are enabled, which is true unless a subclass overrides
     * isSeamlessEnabled.
     */
    protected void loadAds(boolean loadInterstitial)
    {
        if (isSeamlessEnabled())
        {
            loadMre(getMreView(), false);
            loadMma(getMmaView(), false);
            if (loadInterstitial)
            {
                loadInterstitial();
            }
        }
    }

    @Override
    protected String getContentId()
    {
        return getFeedItem().getId();
    }

    @Override
    public void onRetry()
    {
        // Switches from the error view back to content and shows the spinner until a response or a
        // new error hides it.
        getMultiStateView().setState(CarbonMultiStateView.State.CONTENT);
        progressBar.setVisibility(View.VISIBLE);
        // Refetches the same article id from the feed item in the arguments.
        fetchArticle(getFeedItem().getId());
    }

    @Override
    protected void onFragmentVisible()
    {
        super.onFragmentVisible();
        // content is null until onViewCreated runs, so visibility can change before the views
        // exist.
        if (content != null)
        {
            content.onResume();
            getMreView().setVisibility(View.VISIBLE);
        }
        // Starts the one-second delay; onFragmentInvisible removes it, so hiding the page within
        // that second cancels onDelayPassed.
        DELAY_HANDLER.postDelayed(delayRunnable, AD_LOAD_DELAY_MS);
        if (isSeamlessEnabled())
        {
            // Always asks for an interstitial too, unlike the reload after resume.
            loadAds();
        }
    }

    @Override
    protected void onFragmentInvisible()
    {
        super.onFragmentInvisible();
        if (content != null)
        {
            content.onPause();
        }
        // Forget which ads were visible, so the hide rules in the ad events start fresh the next
        // time the page is shown.
        flushVisibilitySettings();

        // Destroys the ad only when a view was actually created, which skips pages whose ads never
        // loaded.
        if(getMreView() != null && getMreView().getAdView() != null) {
            getMreView().destroy();
        }

        if(getMmaView() != null && getMmaView().getAdView() != null) {
            getMmaView().destroy();
        }

        // Cancels the pending delay for this instance only.
        DELAY_HANDLER.removeCallbacks(delayRunnable);
    }

    private void flushVisibilitySettings()
    {
        visibleAdViewList.clear();
    }

    protected boolean isDividerEnabled()
    {
        return true;
    }

    private void setDivider()
    {
        if (isDividerEnabled())
        {
            divider.setVisibility(View.VISIBLE);
            final int color = getDividerColorInt();
            // A color of 0, the default, keeps whatever divider color the layout defines.
            if (color != 0)
            {
                divider.setBackgroundColor(color);
            }
        }
    }

    protected int getDividerColorInt()
    {
        return 0;
    }

    protected int getFabBackgroundColorInt()
    {
        // Uses the accent color from the color provider unless a subclass overrides this.
        return getResources().getColor(getColorProvider().getAccentColorResId());
    }

    // region Feature items

    protected void onTextSizeClicked()
    {
        // Opens the text size dialog with the 16sp dimension resource as its argument.
        CarbonTextSizeDialogFragment.newInstance(R.dimen.carbon_text_size_16sp)
                .show(getActivity().getSupportFragmentManager(), CarbonTextSizeDialogFragment.TAG);
    }

    private void onShareClicked()
    {
        AnalyticsUtils.sendEvent(getString(R.string.carbon_action_event), getString(R.string.carbon_action_share));
        // Uses the bound article directly; the toolbar only calls this once articleItem is set.
        ShareUtils.shareArticleItem(getActivity(), articleItem);
    }

    protected void onCommentClicked()
    {
        // Here this only records the analytics event; subclasses override it to open comments.
        AnalyticsUtils.sendEvent(getString(R.string.carbon_action_event), getString(R.string.carbon_action_comment));
    }

    @Override
    protected String getSeamlessEntity()
    {
        // Tags ads with the parent category joined to the detail string.
        return CarbonTextUtils.joinWithUnderscore(CarbonApp.getInstance().getParentCategory(),
                CarbonApp.getInstance().getString(R.string.carbon_seamless_detail));
    }

    @Override
    protected boolean isTabFragment()
    {
        return true;
    }

    // endregion


    //region Image
    private void setImageHeight()
    {
        // An aspect ratio of 0, the default, means no ratio, and the fixed height from the
        // dimension resource is used instead.
        final float aspectRatio = getImageAspectRatio();
        final int height = getResources().getDimensionPixelSize(getImageHeightResId());
        if (aspectRatio != 0)
        {
            setImageAspectRatio(aspectRatio);
        }
        else
        {
            // Changes the existing layout params in place; this runs before the first layout pass,
            // so no new request is needed.
            image.getLayoutParams().height = height;
        }
    }

    protected final void setImageAspectRatio(float aspectRatio)
    {
        // The ratio is switched on first so the value set next takes effect.
        image.setAspectRatioEnabled(true);
        image.setAspectRatio(aspectRatio);
    }

    protected float getImageAspectRatio()
    {
        return 0;
    }

    protected int getImageHeightResId()
    {
        return R.dimen.carbon_article_image_height;
    }

    // endregion

    // region Text

    private void setTextColor(int color)
    {
        // The parameter arrives as a color resource id and is replaced by the resolved color; an
        // invalid id leaves the layout colors as they are.
        if (ResourceUtils.isValidId(color))
        {
            color = ContextCompat.getColor(getContext(), color);
            title.setTextColor(color);
            spot.setTextColor(color);
            // The date view is checked for null because a layout may leave it out.
            if (date != null)
            {
                date.setTextColor(color);
            }
        }
    }

    protected int getTextColorResId()
    {
        return android.R.color.black;
    }

    private void setBackgroundColor(int backgroundColorResId)
    {
        // Only the WebView background is changed; the header keeps its layout background.
        final int color = getResources().getColor(backgroundColorResId);
        content.setBackgroundColor(color);
    }

    protected int getBackgroundColorResId()
    {
        return android.R.color.white;
    }


    private void setProgressBarColor(int progressBarColorResId)
    {
        // SRC_IN keeps the spinner's shape and replaces its color with the given one.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(progressBarColorResId), PorterDuff.Mode.SRC_IN);
    }

    protected int getProgressBarColorResId()
    {
        return getColorProvider().getAccentColorResId();
    }

    // endregion

    // region WebView

    private final WebChromeClient webChromeClient = new WebChromeClient()
    {
        // Enters fullscreen video. If a custom view is already showing, its callback is released
        // and its view removed first so WebView does not keep two at once. The orientation is
        // forced to landscape, the ad and toolbar views are hidden, and the FAB behavior is removed
        // so it does not react while the video is up.
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            if (!customVideoViewHidden)
            {
                customViewCallback.onCustomViewHidden();
                videoContainer.removeAllViews();
            }
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            customViewCallback = callback;
            customVideoViewHidden = false;

            changeContentViewsVisibility(View.GONE);

            videoContainer.setVisibility(View.VISIBLE);
            videoContainer.addView(view);

            if (isFabEnabled() && fab != null)
            {
                setFabBehavior(null);
            }

            EventBus.getDefault().post(new LockViewPagerEvent(true));
        }

        @Override
        public void onHideCustomView()
        {
            // Runs only while video is showing, so the repeated calls from onPause and back press
            // do nothing otherwise.
            if (!customVideoViewHidden)
            {
                // Undoes, step by step, what onShowCustomView did: orientation, callback, content
                // views, container, FAB and pager lock.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                customViewCallback.onCustomViewHidden();

                customVideoViewHidden = true;

                changeContentViewsVisibility(View.VISIBLE);

                videoContainer.setVisibility(View.GONE);
                videoContainer.removeAllViews();

                if (isFabEnabled() && fab != null)
                {
                    // Restores the anchor and, only if an action icon resource is set, the scroll
                    // behavior that was removed for the video.
                    setFabAnchorId(getFabAnchorId());
                    if (ResourceUtils.isValidId(getActionIconResId()))
                    {
                        setFabBehavior(getFabBehavior());
                    }
                }

                // Unlocks the view pager so the user can swipe between articles again.
                EventBus.getDefault().post(new LockViewPagerEvent(false));
            }
        }

        @Override
        public View getVideoLoadingProgressView()
        {
            // WebView shows a new spinner each time a video is loading.
            return new ProgressBar(getActivity());
        }
    };

    private final WebViewClient webViewClient = new WebViewClient()
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            try
            {
                // Any link tapped in the article opens in an outside app, and returning true stops
                // the WebView from navigating.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            catch (ActivityNotFoundException e)
            {
                // When no app can handle the URL, returning false lets the WebView load it itself.
                return false;
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    protected void setWebView()
    {
        content.setWebChromeClient(webChromeClient);
        // Goes through getWebViewClient so subclasses can supply their own link handling.
        content.setWebViewClient(getWebViewClient());

        final WebSettings webSettings = content.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The base content size comes from an integer resource; setTextStyles later adds the
        // user's stored difference to it.
        webSettings.setDefaultFontSize(getContentTextSize());
    }

    protected WebViewClient getWebViewClient()
    {
        return webViewClient;
    }

    // endregion

    // region Text styles

    private void setTextStyles()
    {
        setFont(title, getTitleFontNameResId());
        setFont(spot, getSpotFontNameResId());
        setTextSize(title, getTitleSizeResId());
        setTextSize(spot, getSpotSizeResId());
        // Applies the saved difference through the same handler as live changes. For example, a
        // base of 16 and a stored difference of 2 make the WebView default 18.
        onEvent(new TextSizeDiffChangeEvent(getTextSizeDiff()));
    }

    private void setTextSize(TextView textView, int textSizeResId)
    {
        // getDimension returns pixels, so the size is set in pixel units to avoid scaling it
        // twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeResId));
    }

    private void setFont(CarbonTextView textView, int fontResId)
    {
        textView.setFont(fontResId);
    }

    // endregion

    // region Toolbar

    @Override
    protected boolean hasSeparateToolbar()
    {
        return true;
    }

    @Override
    protected void customizeToolbar(Toolbar toolbar)
    {
        super.customizeToolbar(toolbar);

        if (toolbar != null)
        {
            // The menu is inflated and then adjusted, so disabled items are hidden instead of
            // removed.
            toolbar.inflateMenu(R.menu.carbon_menu_article);
            customizeToolbarMenu(toolbar.getMenu());

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    // Clicks that arrive before the article is bound return false and are not
                    // consumed.
                    boolean shouldConsume = false;

                    if (articleItem != null)
                    {
                        final int id = item.getItemId();

                        if (id == R.id.carbon_article_share)
                        {
                            onShareClicked();
                            shouldConsume = true;
                        }
                        else if (id == R.id.carbon_article_comment)
                        {
                            onCommentClicked();
                            shouldConsume = true;
                        }
                        else if (id == R.id.carbon_article_text_size)
                        {
                            onTextSizeClicked();
                            shouldConsume = true;
                        }
                    }
                    return shouldConsume;
                }
            });
            // The back arrow is tinted with the color from getBackArrowColorResId.
            toolbar.setNavigationIcon(ThemeUtils.getTintedDrawable(getContext(),
                    R.drawable.abc_ic_ab_back_material, getBackArrowColorResId()));
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Calls the back press handler directly; that handler still checks that this
                    // page is visible.
                    onEvent(new BackPressEvent());
                }
            });
        }
    }

    private void customizeToolbarMenu(Menu menu)
    {
        setItemIconIfEnabled(menu, R.id.carbon_article_share, getShareIconResId(), isShareButtonEnabled());
        setItemIconIfEnabled(menu, R.id.carbon_article_text_size, getTextSizeIconResId(), isTextSizeEnabled());
        setItemIconIfEnabled(menu, R.id.carbon_article_comment, getCommentIconResId(), isCommentEnabled());
    }

    private void setItemIconIfEnabled(Menu menu, int menuId, int iconResId, boolean shouldEnable)
    {
        // Disabled items stay in the menu but are made invisible; enabled ones get the icon from
        // the hook.
        final MenuItem item = menu.findItem(menuId);
        if (shouldEnable)
        {
            item.setIcon(iconResId);
        }
        else
        {
            item.setVisible(false);
        }
    }

    protected int getShareIconResId()
    {
        return R.drawable.carbon_ic_share;
    }

    protected boolean isShareButtonEnabled()
    {
        return true;
    }

    protected int getTextSizeIconResId()
    {
        return R.drawable.carbon_ic_text_size;
    }

    protected boolean isTextSizeEnabled()
    {
        return true;
    }

    protected int getCommentIconResId()
    {
        return R.drawable.carbon_ic_comment;
    }

    protected boolean isCommentEnabled()
    {
        return true;
    }

    // endregion

    // region Views

    private void bindViewsWithFeedItem(CarbonFeedInterface feedItem)
    {
        if (feedItem != null)
        {
            final Activity activity = getActivity();
            // Skips binding when the activity is gone or finishing, since Glide and the views need
            // a live activity.
            if (activity != null && !activity.isFinishing())
            {

                // Compares the bound article with the arguments' feed item. On the first call
                // articleItem is null, so the image loads; when the article is rebound with the
                // same URL, the reload is skipped.
                if (!hasArticleAndFeedSameImage(articleItem, getFeedItem()))
                {
                    loadImage(feedItem);
                }

                TextViewUtils.checkAndSetTextGone(title, feedItem.getTitle());
                TextViewUtils.checkAndSetTextGone(spot, feedItem.getSpot());
            }
        }
    }

    private boolean hasArticleAndFeedSameImage(A articleItem, CarbonFeedInterface feedItem)
    {
        // This is false when there is no article or its URL is empty; equals is called on the
        // article's URL, so a null feed URL gives false and does not throw.
        return articleItem != null && !TextUtils.isEmpty(articleItem.getImageUrl())
                && articleItem.getImageUrl().equals(feedItem.getImageUrl());
    }

    protected void loadImage(CarbonFeedInterface feedItem)
    {
        // The placeholder defaults to 0; subclasses override getPlaceholderResId to show one while
        // loading.
        Glide.with(getActivity())
                .load(feedItem.getImageUrl())
                .placeholder(getPlaceholderResId())
                .into(image);
    }

    protected int getPlaceholderResId()
    {
        return 0;
    }

    // endregion

    // region Network

    protected Subscriber<A> articleItemSubscriber()
    {
        // A new subscriber is built on each call. Every emitted article is bound again, and errors
        // go to onNetworkError; completion does nothing.
        return new Subscriber<A>()
        {
            @Override
            public void onCompleted()
            {

            }

            @Override
            public void onError(Throwable e)
            {
                onNetworkError(e);
            }

            @Override
            public void onNext(A article)
            {
                onResponse(article);
            }

        };
    }

    protected void onResponse(A articleItem)
    {
        bindViewsWithArticleItem(articleItem);
    }

    /**
     * Called with the feed item's id when the view is created and on every retry.
     */
    protected abstract void fetchArticle(String articleId);

    protected void onNetworkError(Throwable e)
    {
        // Hands the error to the shared handler, which may switch the view to its error state, and
        // hides the spinner.
        CarbonErrorHandler.onError(this, e);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected String getScreenName()
    {
        // The screen name joins the category hierarchy, the news detail string and the feed item's
        // title.
        return CarbonTextUtils.joinWithDash(CarbonApp.getInstance().getCategoryHierarchy().toString(),
                CarbonApp.getInstance().getString(R.string.carbon_seamless_news_detail), getFeedItem().getTitle());
    }

    // endregion

    // region Article Item

    protected void bindViewsWithArticleItem(A articleItem)
    {
        // Stored before the attached check, so share and menu actions can use the article even if
        // the views are not filled.
        this.articleItem = articleItem;

        setDivider();
        setActionIcon();
        // The spinner is hidden even when the fragment is no longer attached.
        progressBar.setVisibility(View.GONE);

        // getString and the views need an attached fragment, so the article content is rendered
        // only then.
        if (isAdded())
        {
            bindViewsWithFeedItem(articleItem);

            TextViewUtils.checkAndSetTextGone(date, formatDate(articleItem.getDate()));

            //html
            final int cssRulesResId = getCssRulesResId();
            // Format arguments go into the template in this order: filtered content, font name,
            // CSS rules or an empty string, and line height (1.2 by default). The placeholders in
            // the template resource must follow the same order.
            String htmlString = getString(
                    getContentHtmlResourceId(),
                    filterContent(articleItem.getContent()),
                    getString(getContentFontNameResId()),
                    cssRulesResId == 0 ? "" : getString(cssRulesResId),
                    getContentLineHeight());

            // Relative image paths are rewritten to absolute ones for this app
            if (CarbonApp.getInstance() != null
                    && CarbonApp.getInstance().getAppName() != null
                    && CarbonApp.getInstance().getAppName().equals(CarbonApp.KANAL_D))
            {
                htmlString = htmlString.replace("src=\"/images/",
                        "src=\"https://static.media.example/ps/assets/");
            }

            // Loaded as UTF-8 HTML with no base URL.
            content.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
            // Because a ViewStub can only be inflated once, this must not run again for the same
            // view when a second article is bound.
            initArticleShareOptions();
        }
    }

    private void initArticleShareOptions()
    {
        List<ShareOption> shareOptions = getShareOptions();
        if (shareOptions != null)
        {
            viewStub.setLayoutResource(R.layout.layout_carbon_article_share);
            View shareView = viewStub.inflate();
            LinearLayout shareOptionsContainer = (LinearLayout) shareView.findViewById(R
                    .id.carbon_article_share_options_container);
            for (ShareOption item : shareOptions)
            {
                // Each option becomes an ImageView with the option's id and drawable, and clicks
                // go to onClick, which dispatches on that id.
                ImageView shareOption = new ImageView(getContext());
                shareOption.setId(item.getId());
                shareOption.setBackgroundResource(item.getDrawableRes());
                shareOption.setOnClickListener(this);
                shareOptionsContainer.addView(shareOption);
            }
        }
    }

    /**
     * Subclasses choose how the article date is shown; the result fills the date view.
     */
    protected abstract String formatDate(Date articleDate);

    protected int getTitleFontNameResId()
    {
        return CarbonApp.getInstance().getFontProvider().getMediumFontNameResId();
    }

    protected int getSpotFontNameResId()
    {
        return CarbonApp.getInstance().getFontProvider().getMediumFontNameResId();
    }

    protected int getTitleSizeResId()
    {
        return R.dimen.carbon_text_size_20sp;
    }

    protected int getSpotSizeResId()
    {
        return R.dimen.carbon_text_size_16sp;
    }

    protected float getContentLineHeight()
    {
        return 1.2f;
    }

    private int getContentHtmlResourceId()
    {
        return R.string.carbon_content_html;
    }

    /**
     * 0 means no extra CSS, and the template gets an empty string in its place.
     */
    protected int getCssRulesResId()
    {
        return 0;
    }

    protected int getContentFontNameResId()
    {
        return CarbonApp.getInstance().getFontProvider().getRegularFontNameResId();
    }

    /**
     * A hook for changing the article HTML before it is templated; by default the HTML is returned
     * unchanged.
     */
    protected String filterContent(String content)
    {
        return content;
    }

    // endregion

    // region Action Icon
    protected void setActionIcon()
    {
        // getActionIcon picks the FAB or the image view depending on the style; nothing happens if
        // the chosen view is missing.
        final View actionIcon = getActionIcon();
        if (actionIcon != null)
        {
            final int actionIconResId = getActionIconResId();
            // A resource id of 0, the default, hides the icon and detaches the FAB's behavior.
            if (actionIconResId != 0)
            {
                actionIcon.setOnClickListener(wrappedActionIconClickListener);
                actionIcon.setVisibility(View.VISIBLE);
                ((ImageView) actionIcon).setImageResource(actionIconResId);

                if (actionIcon instanceof FloatingActionButton)
                {
                    configureFab((FloatingActionButton) actionIcon, true);
                }
            }
            else
            {
                actionIcon.setVisibility(View.GONE);
                if (actionIcon instanceof FloatingActionButton)
                {
                    configureFab((FloatingActionButton) actionIcon, false);
                }
            }
        }
    }

    protected void configureFab(FloatingActionButton fab, boolean enable)
    {
        if (enable)
        {
            // Anchor and behavior are set before the FAB is shown, so it appears already in its
            // final place.
            setFabAnchorId(getFabAnchorId());
            setFabBehavior(getFabBehavior());
            fab.setBackgroundTintList(ColorStateList.valueOf(getFabBackgroundColorInt()));
            fab.show();
            final Resources res = getResources();
            final int fabSize = res.getDimensionPixelSize(R.dimen.fab_size);
            // The title's right margin grows by the FAB size plus the default margin; for example,
            // 168px plus 48px adds 216px. Because the amount is added to the current margin, each
            // enable adds it again.
            int titleMargin = fabSize + res.getDimensionPixelOffset(R.dimen.carbon_default_margin);
            setTitleMargin(titleMargin);
        }
        else
        {
            setFabBehavior(null);
        }
    }

    protected void setFabAnchorId(int anchorId)
    {
        if (ResourceUtils.isValidId(anchorId))
        {
            ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).setAnchorId(anchorId);
        }
    }

    /**
     * Passing null removes the FAB's scroll behavior so it stops reacting to the coordinator
     * layout.
     */
    private void setFabBehavior(FloatingActionButton.Behavior behavior)
    {
        ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).setBehavior(behavior);
    }

    protected final View getActionIcon()
    {
        // With the default FAB style the FAB is used, and with CENTERED the image view.
        return isFabEnabled() ? fab : actionIcon;
    }

    protected final boolean isFabEnabled()
    {
        return getActionIconStyle() == ActionIconStyle.FAB;
    }

    protected ActionIconStyle getActionIconStyle()
    {
        return ActionIconStyle.FAB;
    }

    protected int getContentTextSize()
    {
        return getResources().getInteger(R.integer.carbon_text_size_default_content);
    }

    private int getTextSizeDiff()
    {
        // Reads the user's stored text size difference, which is 0 if none was ever saved.
        return Hawk.get(getString(R.string.carbon_preference_key_text_size_diff), 0);
    }

    protected int getFabAnchorId()
    {
        return 0;
    }

    protected int getActionIconResId()
    {
        return 0;
    }

    /**
     * With the default null, clicks on the action icon do nothing and do not refresh ads.
     */
    protected View.OnClickListener getActionIconClickListener()
    {
        return null;
    }

    @Override
    protected int getErrorViewResId()
    {
        return R.layout.layout_msv_error_article;
    }

    private void setTitleMargin(int extraMargin)
    {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
        params.setMargins(
                params.leftMargin,
                params.topMargin,
                params.rightMargin + extraMargin,
                params.bottomMargin);
    }

    protected FloatingActionButton.Behavior getFabBehavior()
    {
        return null;
    }

    protected final A getArticleItem()
    {
        return articleItem;
    }

    protected final CarbonFeedInterface getFeedItem()
    {
        // The feed item is read from the arguments on every call, not cached.
        return BundleUtils.getParcelableFromBundle(getArguments(), "feed_item");
    }

    // endregion

    // region Event listeners

    @Override
    public void onConnectionChanged(boolean isNetworkAvailable)
    {
        // Retries only from the error state; when the network comes back while content is shown,
        // nothing is refetched.
        if (isNetworkAvailable && getMultiStateView().getState() == CarbonMultiStateView.State.ERROR)
        {
            onRetry();
        }
    }

    public void onEvent(BackPressEvent event)
    {
        // Only the visible page reacts, because every page in the pager gets this event.
        if (getUserVisibleHint())
        {
            // Without video, the WebView is paused and the activity closes; with full-screen
            // video, the first back press only leaves the video.
            if (customVideoViewHidden)
            {
                content.onPause();
                getActivity().finish();
            }
            else
            {
                webChromeClient.onHideCustomView();
            }
        }
    }

    public void onEvent(TextSizeDiffChangeEvent event)
    {
        final int textSizeDiff = event.getTextSizeDiff();
        final WebSettings webSettings = content.getSettings();
        // The difference is added to the current size, so successive events add up: 16 with +2
        // gives 18, and a later -1 gives 17.
        int defaultFontSize = webSettings.getDefaultFontSize();
        webSettings.setDefaultFontSize(defaultFontSize + textSizeDiff);

        // The same difference is applied to the header text views.
        changeTextSize(textSizeDiff, title, spot, date);
    }

    public void onEvent(AdVisibleEvent event)
    {
        if (getUserVisibleHint())
        {
            // Only the visible page records the ad, so ads from other pages do not affect its
            // rules.
            visibleAdViewList.add(event.getCarbonAdView());

            // Hide visible ads of type 1 once an ad of type 0 becomes visible
            if (event.getCarbonAdView().getAdType() == CarbonAdView.MRE)
            {
                for (CarbonAdView adView : visibleAdViewList)
                {
                    if (adView.getAdType() == CarbonAdView.MMA)
                    {
                        adView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public void onEvent(AdLoadedEvent event)
    {
        if (getUserVisibleHint())
        {
            // The loaded ad is shown first, then hidden again if one of the visible ads calls for
            // it.
            event.getCarbonAdView().setVisibility(View.VISIBLE);

            // A type 1 ad loaded while a type 0 ad is visible stays hidden
            for (CarbonAdView adView : visibleAdViewList)
            {
                if (adView.getAdType() == CarbonAdView.MRE &&
                        event.getCarbonAdView().getAdType() == CarbonAdView.MMA)
                {
                    event.getCarbonAdView().setVisibility(View.GONE);
                }
            }
        }
    }

    private void changeTextSize(int diff, CarbonTextView... textViews)
    {
        for (CarbonTextView textView : textViews)
        {
            // Null views are skipped, since the date view may be missing from the layout.
            if (textView != null)
            {
                textView.changeTextSize(diff);
            }
        }
    }

    protected void changeContentViewsVisibility(int visibility)
    {
        // While video is full screen, one ad view and the toolbar are hidden and later shown again
        // with the same call.
        getMmaView().setVisibility(visibility);
        getToolbar().setVisibility(visibility);
    }

    // endregion

    protected void onDelayPassed()
    {
        // Subclasses can override this to act once the page has been visible for the delay;
        // isDelayPassed reports it afterwards.
        delayPassed = true;
    }

    protected final boolean isDelayPassed()
    {
        return delayPassed;
    }

    @Override
    protected boolean isSeamlessEnabled()
    {
        return true;
    }

    /**
     * Returns the listener set on the action icon, which wraps {@link #getActionIconClickListener()}.
     */
    public View.OnClickListener getWrappedActionIconClickListener()
    {
        return wrappedActionIconClickListener;
    }

    /**
     * Forwards clicks on the action icon to {@link #getActionIconClickListener()} and marks the ads
     * to be refreshed on the next resume.
     */
    private View.OnClickListener wrappedActionIconClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Without a listener, the click does nothing and no ad refresh is scheduled.
            if (getActionIconClickListener() != null)
            {
                refreshAdsOnResume = true;
                getActionIconClickListener().onClick(v);
            }
        }
    };

    protected final AspectRatioImageView getImage()
    {
        return image;
    }

    protected final FloatingActionButton getFab()
    {
        return fab;
    }

    private final Runnable delayRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Checked again when it runs, because the page may have been detached or hidden since
            // the post.
            if (isAdded() && getUserVisibleHint())
            {
                onDelayPassed();
            }
        }
    };
}
