/*
 * Shows one article inside the base app-bar article screen and adapts it to the feed item it was
 * opened from. newInstance stores the feed item in the arguments, and fetchArticle loads the full
 * article on an IO thread. onResponse then adjusts the category icon and the image. The action
 * icon's listener picks a media path and opens VideoActivity, unless a geo rule blocks the
 * article. Once the base delay has passed, onDelayPassed derives the sectionSlug and tag fields,
 * sends OneSignal tags through trackVisit and posts a hit. When the feed item asks for
 * redirection, a button that opens an external app is inserted into the toolbar.
 */
package selsano.view.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garrinix.carbon.config.CarbonVideoConfig;
import com.garrinix.carbon.fragment.CarbonArticleFragmentAppBarLayout;
import com.garrinix.carbon.network.model.CarbonArticleInterface;
import com.garrinix.carbon.seamless.utils.CustomKeyword;
import com.garrinix.carbon.utils.BundleUtils;
import com.garrinix.carbon.utils.CarbonTextUtils;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import selsano.view.R;
import selsano.view.activity.VideoActivity;
import selsano.view.core.SelsanoApp;
import selsano.view.model.raw.MediaFile;
import selsano.view.model.response.ArticleItem;
import selsano.view.model.response.FeedItem;
import selsano.view.util.AppDateFormats;
import selsano.view.util.ImageUrls;
import selsano.view.util.TitleBuilder;
import selsano.view.util.TrackingKeywords;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ArticleFragment extends CarbonArticleFragmentAppBarLayout {

    /**
     * First segment of the feed item's URL path, later overridden by the app's sub-menu name; it
     * forms the first part of the combined OneSignal tag.
     */
    private String sectionSlug;
    /**
     * Trailer or episode label, or the app's tab name when one is set; it stays null until
     * onDelayPassed or trackVisit assigns it.
     */
    private String tag;


    @Override
    protected void onResponse(CarbonArticleInterface articleInterface) {
        // The cast assumes the article API delivers ArticleItem instances.
        ArticleItem articleItem = (ArticleItem) articleInterface;
        super.onResponse(articleItem);

        // The icon is only set once the category text is non-empty, so an empty category gets no
        // icon.
        if (getCategoryTextView() != null && !TextUtils.isEmpty(getCategory())) {
            getCategoryTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_watched, 0, 0, 0);
        }

        // Artist pages load a separate image id and fit it whole inside the view instead of using
        // the base scaling.
        if (articleItem.getPathString().contains(getString(R.string.artists))) {
            getImage().setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(this).load(ImageUrls.buildImageUrl(articleItem.getImageId())).into(getImage());
        }
    }

    /**
     * The feed item is stored in the arguments bundle so it survives re-creation of the fragment
     * by the system.
     */
    public static ArticleFragment newInstance(@NonNull FeedItem feedItem) {
        final Bundle args = new Bundle();
        BundleUtils.putFeedItemToBundle(args, feedItem);

        final ArticleFragment articleFragment = new ArticleFragment();
        articleFragment.setArguments(args);
        return articleFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FeedItem feedItem = (FeedItem) getFeedItem();
        // The redirection layout is added at the action icon's current index. This pushes the icon
        // one slot later, so the icon is drawn above the new layout. The image shadow is also
        // darkened to 70% black.
        if (feedItem.showBluTv()) {
            final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.carbon_collapsing_toolbar);
            final View actionIconView = collapsingToolbarLayout.findViewById(R.id.carbon_article_action_icon);
            final int actionIconIndex = collapsingToolbarLayout.indexOfChild(actionIconView);
            final LinearLayout redirectionLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_blu_tv_redirection, collapsingToolbarLayout, false);
            collapsingToolbarLayout.addView(redirectionLayout, actionIconIndex);
            final View redirectionButton = redirectionLayout.findViewById(R.id.blu_tv_button);
            redirectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openBluTv();
                }
            });

            final View shadowView = collapsingToolbarLayout.findViewById(R.id.carbon_article_image_shadow);
            shadowView.setBackgroundResource(R.color.black_70);
        }
    }

    @Override
    protected void fetchArticle(@NonNull String articleId) {
        // The request runs on the IO scheduler and results are delivered on the main thread to the
        // base class's articleItemSubscriber.
        SelsanoApp.getApp().obtainNetworkManager().getArticleApi()
                .getArticle(articleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(articleItemSubscriber());
    }

    @Override
    protected View.OnClickListener getActionIconClickListener() {
        final FeedItem feedItem = (FeedItem) getFeedItem();
        final ArticleItem articleItem = (ArticleItem) getArticleItem();
        View.OnClickListener onClickListener;


        // For 360-enabled items the returned listener ignores clicks.
        if (feedItem.is360Enabled()) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                }
            };
        } else {
            // Wall-clock time in milliseconds, compared against each media file's parsed end date.
            final long now = Calendar.getInstance().getTime().getTime();
            String path = null;
            //search for live-stream
            if (articleItem.getMediaFiles().get(0).getEndDate() != null) {
                for (int i = 0; i < articleItem.getMediaFiles().size(); i++) {
                    // With more than two files, the second-to-last one is the idle fallback and is
                    // never checked by date. Other files are taken only if now is at most three
                    // hours past their end date. Example with files [A ended 5h ago, B ends
                    // tonight, C, D]: A is skipped, B is chosen and the loop stops. If B had also
                    // ended 5h ago, C's path is recorded at i=2, and D is picked only if it has an
                    // end date that is not more than three hours past; otherwise C's path stands.
                    if (articleItem.getMediaFiles().size() > 2 && i == articleItem.getMediaFiles().size() - 2) {
                        //idle-stream url, used if no live stream is found afterwards
                        path = articleItem.getMediaFiles().get(i).getPath();
                    } else {
                        if (articleItem.getMediaFiles().get(i).getEndDate() == null) {
                            continue;
                        }

                        final long endDate = SelsanoApp.parseDate(articleItem.getMediaFiles().get(i).getEndDate()).getTime();

                        if (now > (endDate + TimeUnit.HOURS.toMillis(3))) {
                            continue;
                        } else {
                            path = articleItem.getMediaFiles().get(i).getPath();
                            break;
                        }
                    }
                }
                // Reached when no file qualified and there is no idle slot, for example with two
                // or fewer files that have all ended; the first file's path is used.
                if (path == null) {
                    path = articleItem.getMediaFiles().get(0).getPath();
                }
            } else {
                //search for vod-stream
                path = articleItem.getMediaFiles().get(0).getPath();
            }

            final String articleId = articleItem.getId();
            final String articleUrl = articleItem.getUrl();
            // A final copy is needed because the anonymous listener captures it.
            final String finalPath = path;

            // The video URL is left empty here; the chosen path goes to VideoActivity.launch
            // separately.
            final CarbonVideoConfig carbonVideoConfig = CarbonVideoConfig.builder("")
                    .screenName(getScreenName())
                    .liveStream(false)
                    .build();


            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    //block playback when the article path is restricted for the current key
                    if (SelsanoApp.geoBlockList != null && SelsanoApp.geoBlockList.getGeoRules() != null && SelsanoApp.geoBlockList.getGeoRules().size() > 0) {
                        // Geo rules map an article path string to an array of country codes. When
                        // SelsanoApp.geoIpCountry is in that array, only the warning toast is
                        // shown and playback does not start.
                        final String[] blockedCountries = SelsanoApp.geoBlockList.getGeoRules().get(articleItem.getPathString());
                        if (blockedCountries != null && Arrays.asList(blockedCountries).contains(SelsanoApp.geoIpCountry) && SelsanoApp.geoBlockList.getGeoRules().containsKey(articleItem.getPathString())) {
                            Toast.makeText(getContext(), SelsanoApp.geoBlockList.getWarnMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            // The visit is tagged with the watched label before the player opens,
                            // on both launch branches.
                            trackVisit(getString(R.string.watched_tag));
                            VideoActivity.launch(getActivity(), articleId, finalPath, articleUrl, articleItem, carbonVideoConfig);
                        }
                    } else {
                        trackVisit(getString(R.string.watched_tag));
                        VideoActivity.launch(getActivity(), articleId, finalPath, articleUrl, articleItem, carbonVideoConfig);

                    }

                }
            };
        }
        return onClickListener;
    }

    @Nullable
    @Override
    protected String getCategory() {
        String category;
        // For videos the category line shows the view count with US grouping and two leading
        // spaces after the left icon, for example 12345 becomes "  12,345".
        if (((FeedItem) getFeedItem()).isVideo()) {
            int numberOfViews = ((ArticleItem) getArticleItem()).getViewCount();
            category = "  " + NumberFormat.getNumberInstance(Locale.US).format(numberOfViews);
        } else {
            category = super.getCategory();
        }
        return category;
    }

    @Override
    protected String getScreenName() {
        // The screen name is the parent category and the feed title joined by dashes.
        return CarbonTextUtils.joinWithDash(SelsanoApp.getInstance().getParentCategory(), getFeedItem().getTitle());
    }

    @Override
    protected int getTitleFontNameResId() {
        return SelsanoApp.getInstance().getFontProvider().getBoldFontNameResId();
    }

    @DimenRes
    @Override
    protected int getTitleSizeResId() {
        return R.dimen.article_title;
    }

    @DimenRes
    @Override
    protected int getSpotSizeResId() {
        return R.dimen.carbon_text_size_18sp;
    }

    @NonNull
    @Override
    protected String getSeamlessEntity() {
        // The seamless entity uses TitleBuilder's feed title instead of the raw title used in
        // getScreenName.
        return CarbonTextUtils.joinWithDash(SelsanoApp.getInstance().getParentCategory(), TitleBuilder.buildFeedTitle(getContext(), (FeedItem) getFeedItem()));
    }

    @ColorInt
    @Override
    protected int getFabBackgroundColorInt() {
        return ContextCompat.getColor(getContext(), R.color.primary_color);
    }

    @DrawableRes
    @Override
    protected int getActionIconResId() {
        // The play icon is used only when there is no redirection, the article has loaded, it has
        // at least one media file and it is a video; every other case falls back to the base icon.
        @DrawableRes int actionIconResId;
        if (((FeedItem) getFeedItem()).showBluTv()) {
            actionIconResId = super.getActionIconResId();
        } else {
            final ArticleItem articleItem = (ArticleItem) getArticleItem();
            if (articleItem == null) {
                actionIconResId = super.getActionIconResId();
            } else {
                final List<MediaFile> mediaFiles = articleItem.getMediaFiles();
                if (mediaFiles == null || mediaFiles.isEmpty()) {
                    actionIconResId = super.getActionIconResId();
                } else {
                    if (articleItem.isVideo()) {
                        actionIconResId = R.drawable.ic_play_fab;
                    } else {
                        actionIconResId = super.getActionIconResId();
                    }
                }
            }
        }

        return actionIconResId;
    }

    @Override
    protected String formatDate(Date date) {
        return AppDateFormats.DATE_FORMAT_DAY_NAME.format(date);
    }

    @Override
    protected int getPlaceholderResId() {
        return R.drawable.selsano_place_holder;
    }

    @Override
    protected boolean isCommentEnabled() {
        return false;
    }

    @Override
    protected int getContentTextSize() {
        return getResources().getInteger(R.integer.selsano_content_text_size);
    }

    @Override
    protected List<CustomKeyword> getCustomKeywords() {
        final FeedItem feedItem = (FeedItem) getFeedItem();
        final List<CustomKeyword> customKeywords = new ArrayList<>();
        // A single keyword under the fixed key, whose value comes from TrackingKeywords for this
        // feed item.
        customKeywords.add(new CustomKeyword.Builder().withKey("selsano_kategori").addValue(TrackingKeywords.buildFeedKeywords(feedItem)).build());
        return customKeywords;
    }

    @Override
    protected boolean getAdsEnabled() {
        return ((FeedItem) getFeedItem()).isAdsEnabled();
    }

    @Override
    protected void onDelayPassed() {
        super.onDelayPassed();

        final FeedItem feedItem = (FeedItem) getFeedItem();
        if (!TextUtils.isEmpty(feedItem.getUrl())) {
            // Strip the leading character, then keep everything before the first slash. For
            // example, "/series/show/ep" gives "series".
            sectionSlug = feedItem.getUrl();
            sectionSlug = sectionSlug.substring(1, sectionSlug.length());

            if (sectionSlug.contains("/"))
                sectionSlug = sectionSlug.substring(0, sectionSlug.indexOf("/"));

            // A title containing the trailer marker wins over the video check. If neither matches,
            // tag keeps its previous value.
            if (feedItem.getTitle().toLowerCase().contains(getString(R.string.fragman_tag)))
                tag = getString(R.string.trailer_tag);
            else if (feedItem.isVideo())
                tag = getString(R.string.episode_tag);

            // An empty action tag marks a plain visit, as opposed to the watched tag sent on
            // playback.
            trackVisit("");
        }

        // The hit is posted even when the feed item has no URL, sending the package name and item
        // id as form fields.
        FormBody formBody = new FormBody.Builder()
                .add("Application", getActivity().getPackageName())
                .add("ItemId", getFeedItem().getId())
                .build();

        Request request = new Request.Builder()
                .url("http://stats.example/hit.ashx")
                .post(formBody)
                .build();

        SelsanoApp.getApp().obtainNetworkManager().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {

            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // The response is closed so OkHttp can release the connection; the body is not
                // read.
                response.close();
            }
        });
    }

    /**
     * App-wide sub-menu and tab names, when non-empty, replace the slug and tag derived from the
     * feed item. Two OneSignal tags with the value "visited" are sent: the dash-joined slug, tag
     * and action, and the tag on its own.
     */
    private void trackVisit(String actionTag) {
        if (!TextUtils.isEmpty(SelsanoApp.getApp().getSubMenuName())) {
            sectionSlug = SelsanoApp.getApp().getSubMenuName();
        }
        if (!TextUtils.isEmpty(SelsanoApp.getApp().getTabName())) {
            tag = SelsanoApp.getApp().getTabName();
        }

        OneSignal.sendTag(CarbonTextUtils.joinWithDash(sectionSlug, tag, actionTag), "visited");
        OneSignal.sendTag(tag, "visited");
    }

    @Override
    @NonNull
    protected String getContentUrl() {
        // Base website string followed by the feed item's URL path; without a path only the
        // website string is returned.
        String contentUrl = getString(R.string.website);
        final FeedItem feedItem = (FeedItem) getFeedItem();
        if (feedItem != null && !TextUtils.isEmpty(feedItem.getUrl())) {
            contentUrl += feedItem.getUrl();
        }

        return contentUrl;
    }

    final void openBluTv() {
        final String applicationId = "com.dsmart.blu.android";
        // If the app is installed, its launcher activity is started. Otherwise the store app is
        // asked for its details page, and when no activity handles the market scheme the store's
        // web page is opened.
        if (isPackageInstalled(applicationId)) {
            final PackageManager pm = getContext().getPackageManager();
            final Intent launchIntent = pm.getLaunchIntentForPackage(applicationId);
            startActivity(launchIntent);
        } else {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + applicationId));
                startActivity(intent);
            }
        }
    }

    private boolean isPackageInstalled(String applicationId) {
        final Context context = getContext();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is what this check relies on.
            context.getPackageManager().getPackageInfo(applicationId, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
