/*
 * Shows one or more feed items in a lockable view pager. The items come from the launching
 * intent's extras in onCreate, and a subclass-built adapter displays them. The extras may carry a
 * full list with a start position, or a single item, id or push item that the subclass turns into
 * a one-element list. While started, the activity listens on the default EventBus so that lock
 * events can freeze paging. The back key is turned into a posted event rather than closing the
 * activity directly.
 */
package com.garrinix.carbon.activity;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

import com.garrinix.carbon.R;
import com.garrinix.carbon.adapter.CarbonArticleFragmentPagerAdapter;
import com.garrinix.carbon.core.CarbonBaseArticleDetailActivity;
import com.garrinix.carbon.event.BackPressEvent;
import com.garrinix.carbon.event.LockViewPagerEvent;
import com.garrinix.carbon.network.model.CarbonFeedInterface;
import com.garrinix.carbon.network.model.CarbonPushInterface;
import com.garrinix.carbon.widget.CarbonLockableViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class CarbonArticlePagerActivity<A extends CarbonArticleFragmentPagerAdapter<F>, F extends CarbonFeedInterface> extends CarbonBaseArticleDetailActivity {

    private static final int DEFAULT_POSITION = 0;

    private CarbonLockableViewPager viewPager;
    private List<F> feedItems;
    private int position = DEFAULT_POSITION;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_carbon_article_pager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = (CarbonLockableViewPager) findViewById(R.id.carbon_article_view_pager);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Only the list form reads "position". The single-item forms keep DEFAULT_POSITION,
            // which is the only page they have.
            if (extras.containsKey("feed_items")) {
                feedItems = extras.getParcelableArrayList("feed_items");
                position = extras.getInt("position");
            } else if (extras.containsKey("feed_item")) {
                feedItems = new ArrayList<>(1);
                feedItems.add(extras.getParcelable("feed_item"));
            } else if (extras.containsKey("feed_id")) {
                feedItems = new ArrayList<>(1);
                feedItems.add(createFeedItemFromId(extras.getString("feed_id")));
            } else if (extras.containsKey("push_item")) {
                feedItems = new ArrayList<>(1);
                feedItems.add(createFeedItemFromPushItem(extras.getParcelable("push_item")));
            } else {
                // With extras but none of the known keys, no adapter is set and the pager stays
                // empty; the same happens when there are no extras at all.
                return;
            }
            setViewPagerAdapter();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity here; whichever subscriber
        // receives BackPressEvent decides what happens.
        EventBus.getDefault().post(new BackPressEvent());
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void setViewPagerAdapter() {
        if (feedItems != null) {
            viewPager.setAdapter(createViewPagerAdapter(feedItems));
            viewPager.setCurrentItem(position);
        }
    }

    public void onEvent(LockViewPagerEvent event) {
        viewPager.setLocked(event.isLocked());
    }

    protected abstract A createViewPagerAdapter(List<F> feedItems);

    protected abstract F createFeedItemFromId(String feedId);

    protected abstract F createFeedItemFromPushItem(CarbonPushInterface pushItem);
}
