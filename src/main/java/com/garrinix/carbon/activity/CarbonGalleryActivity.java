/*
 * Pages through gallery items with a view pager, a progress bar and a page indicator in the
 * toolbar. Items come, in order of preference, from saved instance state, from the intent's
 * "gallery_items" extra, or from the subclass's fetchGallery; galleryItemListSubscriber also feeds
 * fetched lists into onResponse. Every path ends in onResponse, which builds the adapter and picks
 * the start page. While started, an ImageTapEvent toggles the toolbar, each page change sends a
 * screen view, and finishing returns the current page to the caller under KEY_LAST_POSITION.
 */
package com.garrinix.carbon.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.garrinix.carbon.R;
import com.garrinix.carbon.adapter.CarbonGalleryFragmentPagerAdapter;
import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.core.CarbonBaseDetailActivity;
import com.garrinix.carbon.event.ImageTapEvent;
import com.garrinix.carbon.network.model.CarbonGalleryInterface;
import com.garrinix.carbon.utils.AnalyticsUtils;
import com.garrinix.carbon.utils.BundleUtils;
import com.garrinix.carbon.utils.CarbonErrorHandler;
import com.garrinix.carbon.utils.CarbonTextUtils;
import com.garrinix.carbon.widget.CarbonViewPager;

import java.util.ArrayList;

import rx.Subscriber;

public abstract class CarbonGalleryActivity<A extends CarbonGalleryFragmentPagerAdapter,
        G extends CarbonGalleryInterface>
        extends CarbonBaseDetailActivity implements ViewPager.OnPageChangeListener {

    /**
     * Result extra carrying the page shown when the activity finishes.
     */
    public static final String KEY_LAST_POSITION = "last_position";
    private static final String KEY_GALLERY_ITEMS = "gallery_items";
    private static final String KEY_IS_TOOLBAR_SHOWN = "is_toolbar_shown";

    private String title;
    private String galleryId;
    /**
     * -1 means no start page was given, so onResponse falls back to getStartPosition().
     */
    private int startPosition = -1;
    private CarbonViewPager viewPager;
    private ArrayList<G> galleryItems;
    private ProgressBar progressBar;
    private TextView pageIndicator;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_carbon_gallery;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        galleryId = BundleUtils.getStringFromBundle(extras, "gallery_id");
        title = BundleUtils.getStringFromBundle(extras, "gallery_title");
        galleryItems = BundleUtils.getParcelableArrayListFromBundle(extras, "gallery_items");
        startPosition = BundleUtils.getIntFromBundle(extras, "gallery_start_position");
        pageIndicator = (TextView) getToolbar().findViewById(R.id.carbon_gallery_indicator);
        viewPager = (CarbonViewPager) findViewById(R.id.carbon_view_pager);
        progressBar = (ProgressBar) findViewById(R.id.carbon_progress_bar);
        viewPager.addOnPageChangeListener(this);
        // Saved state is used only if it has both a non-null item list and the toolbar flag. The
        // list is saved as null when no items had arrived yet, and then the extras or a fresh
        // fetch are used instead.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_GALLERY_ITEMS) &&
                savedInstanceState.<G>getParcelableArrayList(KEY_GALLERY_ITEMS) != null &&
                savedInstanceState.containsKey(KEY_IS_TOOLBAR_SHOWN)) {
            onResponse(savedInstanceState.<G>getParcelableArrayList(KEY_GALLERY_ITEMS));
            setToolbarVisibility(savedInstanceState.getBoolean(KEY_IS_TOOLBAR_SHOWN));
        } else if (galleryItems != null) {
            onResponse(galleryItems);
        } else {
            // Nothing to show yet: the progress bar stays visible until onResponse hides it.
            progressBar.setVisibility(View.VISIBLE);
            fetchGallery();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_GALLERY_ITEMS, galleryItems);
        // Stored so a toolbar hidden by a tap stays hidden after recreation.
        outState.putBoolean(KEY_IS_TOOLBAR_SHOWN, getToolbar().isShown());
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.carbon_menu_gallery, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void finish() {
        // RESULT_OK with the position is set only when a non-empty adapter exists; otherwise the
        // result is left as it was.
        if (viewPager != null && viewPager.getAdapter() != null) {
            if (viewPager.getAdapter().getCount() != 0) {
                int position = viewPager.getCurrentItem();
                Intent intent = new Intent();
                intent.putExtra(KEY_LAST_POSITION, position);
                setResult(Activity.RESULT_OK, intent);
            }
        }
        super.finish();
    }

    @Override
    protected int getDefaultScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }

    protected void setViewPagerAdapter(A adapter) {
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onPageSelected(int position) {
        // Pages are zero-based, so the indicator adds one: page 0 of a 5-item adapter is shown
        // with 1 and 5.
        pageIndicator.setText(getString(R.string.carbon_gallery_page_indicator, position + 1,
                viewPager.getAdapter().getCount()));
        sendScreenView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected int getStatusBarColorResId() {
        return android.R.color.black;
    }

    protected abstract A createViewPagerAdapter(ArrayList<G> galleryItems);

    protected abstract void fetchGallery();

    protected Subscriber<ArrayList<G>> galleryItemListSubscriber() {
        return new Subscriber<ArrayList<G>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable error) {
                // Errors go to CarbonErrorHandler with the theme from getDialogThemeResId, so a
                // subclass can restyle the dialog.
                CarbonErrorHandler.onError(CarbonGalleryActivity.this, error, getDialogThemeResId());
            }

            @Override
            public void onNext(ArrayList<G> galleryItemsList) {
                onResponse(galleryItemsList);
            }
        };
    }

    /**
     * Replaces the stored items, hides the progress bar and rebuilds the adapter, so a second call
     * resets the pager to the start page. The start page is the extra when it is not -1, else
     * getStartPosition(). The indicator then reads the pager's actual current item, since
     * ViewPager clamps an out-of-range position.
     */
    public void onResponse(ArrayList<G> galleryItems) {
        this.galleryItems = galleryItems;
        progressBar.setVisibility(View.GONE);
        setViewPagerAdapter(createViewPagerAdapter(galleryItems));
        viewPager.setCurrentItem(startPosition == -1 ? getStartPosition() : startPosition);
        pageIndicator.setText(getString(R.string.carbon_gallery_page_indicator,
                viewPager.getCurrentItem() + 1, viewPager.getAdapter().getCount()));
    }

    protected int getDialogThemeResId() {
        return CarbonApp.getInstance().getThemeProvider().getDialogThemeResId();
    }

    private void changeToolbarVisibility() {
        // isShown also needs every ancestor to be visible, not only the toolbar itself.
        setToolbarVisibility(!getToolbar().isShown());
    }

    private void setToolbarVisibility(boolean isShown) {
        if (isShown) {
            getToolbar().setVisibility(View.VISIBLE);
        } else {
            getToolbar().setVisibility(View.GONE);
        }
    }

    public void onEvent(ImageTapEvent event) {
        changeToolbarVisibility();
    }

    protected final String getId() {
        return galleryId;
    }

    /**
     * Hook for the page used when no start position was passed; 0 is the first item.
     */
    protected int getStartPosition() {
        return 0;
    }

    protected void sendScreenView() {
        AnalyticsUtils.sendScreenView(getScreenName());
    }

    protected String getScreenName() {
        // The screen name is the app's category hierarchy and this gallery's title joined with a
        // dash.
        return CarbonTextUtils.joinWithDash(CarbonApp.getInstance().getCategoryHierarchy().toString(), title);
    }

}
