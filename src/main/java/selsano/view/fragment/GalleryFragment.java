/*
 * Supplies the paged gallery feed. Each page's URL is built from the gallery base URL with paging
 * and content-type filtering on, and the fragment also gives the toolbar title and tracking
 * keywords; loading and display are left to FeedListFragment.
 */
package selsano.view.fragment;

import com.garrinix.carbon.seamless.utils.CustomKeyword;

import java.util.List;

import selsano.view.R;
import selsano.view.util.FeedQueryBuilder;
import selsano.view.util.TrackingKeywords;

public final class GalleryFragment extends FeedListFragment {

    public static GalleryFragment newGalleryFragment() {
        return new GalleryFragment();
    }

    @Override protected String buildPageUrl(int page) {
        // Newest first by StartDate; the space in the order clause is already percent-encoded.
        return new FeedQueryBuilder(getString(R.string.gallery_start_url))
                .setPageNumber(page)
                .setSelectFields(false)
                .setOrdered(true)
                .enableContentTypeQuery()
                .enablePaging()
                .setOrderBy("StartDate%20desc")
                .addContentTypes(getResources().getStringArray(R.array.content_types))
                .build();
    }

    @Override protected String getToolbarTitle() {
        return getString(R.string.gallery);
    }

    @Override protected List<CustomKeyword> getCustomKeywords() {
        // Keywords use the gallery name in lowercase.
        return TrackingKeywords.buildCategoryKeywords(getString(R.string.gallery_ixname).toLowerCase());
    }
}
