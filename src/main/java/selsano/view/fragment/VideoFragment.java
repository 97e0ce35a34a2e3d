/*
 * Lists video feed items page by page, builds each page URL from R.string.video_start_url, titles
 * the toolbar with the video string and tags tracking with that title in lower case as the
 * category keyword.
 */
package selsano.view.fragment;

import com.garrinix.carbon.seamless.utils.CustomKeyword;

import java.util.List;

import selsano.view.R;
import selsano.view.util.FeedQueryBuilder;
import selsano.view.util.TrackingKeywords;

public final class VideoFragment extends FeedListFragment {

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    @Override
    protected String buildPageUrl(int pageNumber) {
        // The built query asks for paging and ordering by StartDate descending, filtered by the
        // content types in R.array.content_types; "%20" is an encoded space.
        return new FeedQueryBuilder(getString(R.string.video_start_url))
                .setPageNumber(pageNumber)
                .setSelectFields(false)
                .setOrdered(true)
                .enableContentTypeQuery()
                .enablePaging()
                .setOrderBy("StartDate%20desc")
                .addContentTypes(getResources().getStringArray(R.array.content_types))
                .build();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.video);
    }

    @Override
    protected List<CustomKeyword> getCustomKeywords() {
        return TrackingKeywords.buildCategoryKeywords(getString(R.string.video).toLowerCase());
    }
}
