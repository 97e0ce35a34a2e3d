package selsano.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garrinix.carbon.adapter.CarbonArticleFragmentPagerAdapter;

import java.util.List;

import selsano.view.fragment.ArticleFragment;
import selsano.view.model.response.FeedItem;

/**
 * One article page per feed item.
 */
public final class ArticlePagerAdapter extends CarbonArticleFragmentPagerAdapter<FeedItem> {

    public ArticlePagerAdapter(FragmentManager fm, List<FeedItem> feedItems) {
        super(fm, feedItems);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment per call, built from the list given to the constructor.
        return ArticleFragment.newInstance(items.get(position));
    }
}
