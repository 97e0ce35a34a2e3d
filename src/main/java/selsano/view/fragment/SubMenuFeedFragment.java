/*
 * Shows the paged feed for one sub-menu item as a tab, using either the item's own path or its
 * child path. For the episodes menu it gets a redirect episode count, from the app's cache or from
 * BluTvRedirectService through a broadcast. When a list item is clicked, every item at or beyond
 * that count is flagged so that ArticleFragment offers the external redirection instead of normal
 * playback.
 */
package selsano.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrinix.carbon.event.FeedItemClickEvent;
import com.garrinix.carbon.seamless.utils.CustomKeyword;
import com.garrinix.carbon.utils.CarbonTextUtils;

import java.util.ArrayList;
import java.util.List;

import selsano.view.R;
import selsano.view.adapter.FeedAdapter;
import selsano.view.core.SelsanoApp;
import selsano.view.model.response.FeedItem;
import selsano.view.model.response.SubMenuItem;
import selsano.view.service.BluTvRedirectService;
import selsano.view.util.FeedQueryBuilder;
import selsano.view.util.TitleBuilder;
import selsano.view.util.TrackingKeywords;

public final class SubMenuFeedFragment extends FeedListFragment {

    /**
     * Read from the arguments in onCreate and used by the receiver, URL building, tracking and the
     * episodes-menu checks.
     */
    SubMenuItem subMenuItem;
    private String path;
    private boolean showAll;
    /**
     * -1 means not yet known, and 0 also disables flagging in onEvent.
     */
    private int redirectEpisodeCount = -1;

    private BroadcastReceiver redirectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String id = intent.getStringExtra("id");
            // Broadcasts for other parent ids are ignored, so only this menu's episode count is
            // stored.
            if (id.equals(subMenuItem.getParentId())) {
                final int redirectEpisodeCount = intent.getIntExtra("redirect_episode_count", -1);
                setRedirectEpisodeCount(redirectEpisodeCount);
            }
        }
    };

    public static SubMenuFeedFragment newInstance(@NonNull SubMenuItem subMenuItem) {
        final Bundle args = new Bundle();
        args.putParcelable("sub_menu_item", subMenuItem);

        final SubMenuFeedFragment fragment = new SubMenuFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected FeedAdapter createListAdapter(final ArrayList<FeedItem> items) {
        return createFeedAdapter(items);
    }

    /**
     * Reuses newInstance's arguments and adds the is_all flag, which makes buildPageUrl query the
     * item's own path.
     */
    public static SubMenuFeedFragment newAllInstance(@NonNull SubMenuItem subMenuItem) {
        final SubMenuFeedFragment subMenuFeedFragment = newInstance(subMenuItem);
        final Bundle args = subMenuFeedFragment.getArguments();
        args.putBoolean("is_all", true);

        subMenuFeedFragment.setArguments(args);
        return subMenuFeedFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        path = getArguments().getString("path");
        subMenuItem = getArguments().getParcelable("sub_menu_item");
        showAll = getArguments().getBoolean("is_all", false);

        if (isEpisodesMenu(subMenuItem)) {
            final String parentId = subMenuItem.getParentId();
            // The app-level cache is checked first. Only on a -1 miss is the service started and
            // the receiver registered to deliver the count later.
            redirectEpisodeCount = SelsanoApp.getApp().getIndex(parentId);
            if (redirectEpisodeCount == -1) {
                BluTvRedirectService.startRedirect(getContext(), parentId);
                BluTvRedirectService.registerRedirectReceiver(getActivity(), redirectReceiver);
            }
        }
    }

    private static boolean isEpisodesMenu(final SubMenuItem subMenuItem) {
        // Matches the episodes menu by a fixed name, a path segment and an exact title; all three
        // must match.
        return "bolumler".equals(subMenuItem.getName()) && subMenuItem.getPath().contains("diziler") && subMenuItem.getTitle().equals("B\u00f6l\u00fcmler");
    }

    @Override
    public void onDestroy() {
        // Uses the same episodes-menu check as onCreate for unregistering the receiver.
        if (isEpisodesMenu(subMenuItem)) {
            BluTvRedirectService.unregisterRedirectReceiver(getActivity(), redirectReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected String buildPageUrl(final int page) {
        String pageUrl;
        // Both branches use the same paging, field, content-type and StartDate-descending options
        // (%20 is an encoded space) and differ only in the path. The show-all path is the item's
        // own path; otherwise the item's path and name are joined, for example "/a/" and "b" give
        // "/a/b/".
        if (showAll) {
            pageUrl = new FeedQueryBuilder(getString(R.string.news_start_url))
                    .setPageNumber(page)
                    .enablePaging()
                    .setSelectFields(true)
                    .enableContentTypeQuery()
                    .setPath(subMenuItem.getPath())
                    .setOrdered(true)
                    .setOrderBy("StartDate%20desc")
                    .addContentTypes(getResources().getStringArray(R.array.content_types))
                    .build();
        } else {
            final String menuPath;
            if (subMenuItem != null) {
                menuPath = subMenuItem.getPath() + subMenuItem.getName() + "/";
            } else {
                menuPath = path;
            }

            pageUrl = new FeedQueryBuilder(getString(R.string.news_start_url))
                    .setPageNumber(page)
                    .enablePaging()
                    .setSelectFields(true)
                    .enableContentTypeQuery()
                    .setPath(menuPath)
                    .setOrdered(true)
                    .setOrderBy("StartDate%20desc")
                    .addContentTypes(getResources().getStringArray(R.array.content_types))
                    .build();
        }

        return pageUrl;
    }

    @Override
    protected FeedAdapter createFeedAdapter(ArrayList<FeedItem> items) {
        return new FeedAdapter(getActivity(), items);
    }

    @Override
    protected boolean isToolbarCustomized() {
        return false;
    }

    @Override
    protected boolean isTabFragment() {
        return true;
    }

    @Override
    protected String getScreenName() {
        // Appends the home-page label in show-all mode, or the sub-menu title otherwise; without a
        // sub-menu item the base name is used.
        return subMenuItem != null ? CarbonTextUtils.joinWithDash(super.getScreenName(), showAll ? getString(R.string.home_page) : subMenuItem.getTitle()) : super.getScreenName();
    }

    @NonNull
    @Override
    protected String getSeamlessEntity() {
        return CarbonTextUtils.joinWithDash(SelsanoApp.getInstance().getParentCategory(), TitleBuilder.buildSubMenuTitle(getContext(), subMenuItem, showAll));
    }

    @Override
    protected List<CustomKeyword> getCustomKeywords() {
        final List<CustomKeyword> customKeywords = new ArrayList<>();
        customKeywords.add(new CustomKeyword.Builder().withKey("selsano_kategori").addValue(TrackingKeywords.buildSubMenuKeywords(subMenuItem)).build());
        return customKeywords;
    }

    final void setRedirectEpisodeCount(final int redirectEpisodeCount) {
        this.redirectEpisodeCount = redirectEpisodeCount;
    }

    @Override
    public void onEvent(final FeedItemClickEvent<FeedItem> event) {
        // Only the fragment currently visible to the user rewrites the flags. With count 3 and
        // five items, indexes 3 and 4 get showBluTv set to true and 0 to 2 get false. The event is
        // then always passed to the base handler.
        if (getUserVisibleHint()) {
            if (redirectEpisodeCount != -1 && redirectEpisodeCount != 0) {
                final List<FeedItem> feedItems = event.getFeedItems();
                for (int i = 0, feedItemsSize = feedItems.size(); i < feedItemsSize; i++) {
                    final FeedItem feedItem = feedItems.get(i);
                    feedItem.setShowBluTv(i >= redirectEpisodeCount);
                }
            }
        }
        super.onEvent(event);
    }
}
