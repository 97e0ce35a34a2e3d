/*
 * Supplies the paged news feed. Page URLs come from the news base URL with paging, content-type
 * filtering and filterByBuket, newest StartDate first. The fragment also gives the toolbar title
 * and tracking keywords built from the news title in lowercase.
 */
package selsano.view.fragment;

import com.garrinix.carbon.seamless.utils.CustomKeyword;

import java.util.List;

import selsano.view.R;
import selsano.view.util.FeedQueryBuilder;
import selsano.view.util.TrackingKeywords;

public final class NewsFragment extends FeedListFragment {

    public static NewsFragment newNewsFragment() {
        return new NewsFragment();
    }

    @Override protected String buildPageUrl(int page) {
        // Differs from the gallery query only in its base URL and the added filterByBuket call.
        return new FeedQueryBuilder(getString(R.string.news_start_url))
                .setPageNumber(page)
                .setSelectFields(false)
                .setOrdered(true)
                .enableContentTypeQuery()
                .enablePaging()
                .filterByBuket()
                .setOrderBy("StartDate%20desc")
                .addContentTypes(getResources().getStringArray(R.array.content_types))
                .build();
    }

    @Override protected String getToolbarTitle() {
        return getString(R.string.news);
    }

    @Override protected List<CustomKeyword> getCustomKeywords() {
        return TrackingKeywords.buildCategoryKeywords(getString(R.string.news).toLowerCase());
    }
}
