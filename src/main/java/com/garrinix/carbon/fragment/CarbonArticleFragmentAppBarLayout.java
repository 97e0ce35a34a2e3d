/*
 * Article screen variant whose header sits in an AppBarLayout. The bar's height can be derived
 * from the image aspect ratio and the screen width, and a category label fades out as the bar
 * collapses and back in as it expands. The category text is set after each article response, and
 * categoryTransparent records the label's target alpha, so a fade starts only when that state
 * changes.
 */
package com.garrinix.carbon.fragment;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.network.model.CarbonArticleInterface;

public abstract class CarbonArticleFragmentAppBarLayout<A extends CarbonArticleInterface> extends CarbonBaseArticleFragment<A> {
    private AppBarLayout appBarLayout;
    private TextView category;

    private boolean categoryTransparent;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_carbon_article_app_bar_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appBarLayout = (AppBarLayout) view.findViewById(R.id.carbon_app_bar_layout);
        category = (TextView) view.findViewById(R.id.carbon_article_collapsing_toolbar_category_title);

        setAppBarLayoutOnOffsetChangedListener();

        setAppBarLayoutHeight();
    }

    private void setAppBarLayoutOnOffsetChangedListener() {
        // With no category view in the layout, no listener is registered and the fading logic is
        // skipped.
        if (category != null) {
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (category.getVisibility() == View.VISIBLE) {
                        // verticalOffset is 0 when the bar is fully expanded and grows negative as
                        // it collapses. With a 600 px bar and an 80 px label the threshold is 40 -
                        // 300 = -260, so an offset of -100 keeps the label opaque and -300 fades
                        // it out.
                        if (verticalOffset > category.getHeight() / 2 - appBarLayout.getHeight() / 2) {
                            if (categoryTransparent) {
                                category.animate().alpha(1f);
                                categoryTransparent = false;
                            }
                        } else {
                            if (!categoryTransparent) {
                                category.animate().alpha(0f);
                                categoryTransparent = true;
                            }
                        }
                    }
                }
            });
        }
    }

    private void setAppBarLayoutHeight() {
        float imageAspectRatio = getImageAspectRatio();
        // An aspect ratio of 0 keeps the height from the layout. Otherwise the height is ratio
        // times screen width, so 0.5625 × 1080 gives 607 px, and applyDimension in pixel units
        // returns that value unchanged.
        if (imageAspectRatio != 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (int) (imageAspectRatio * displayMetrics.widthPixels), getResources().getDisplayMetrics());

            // The cast requires the app bar's parent to be a CoordinatorLayout.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            layoutParams.height = imageHeight;
        }
    }

    private void setCategory(String text) {
        // Null or empty text leaves the label as it was; otherwise the label is shown fully opaque
        // with the divider color behind it.
        if (!TextUtils.isEmpty(text) && category != null) {
            category.setText(text);
            category.setBackgroundColor(getDividerColorInt());

            category.setVisibility(View.VISIBLE);
            category.animate().alpha(1);
            categoryTransparent = false;
        }
    }

    @Override
    protected void onResponse(A articleFeedItem) {
        // Base response handling runs first, then the category from getCategory, which defaults to
        // null and so shows nothing.
        super.onResponse(articleFeedItem);
        setCategory(getCategory());
    }

    @Override
    protected FloatingActionButton.Behavior getFabBehavior() {
        return new FloatingActionButton.Behavior();
    }

    protected final TextView getCategoryTextView() {
        return category;
    }

    protected String getCategory() {
        return null;
    }

    @Override
    protected int getFabAnchorId() {
        return R.id.carbon_app_bar_layout;
    }

    @Override
    protected int getImageHeightResId() {
        return R.dimen.carbon_app_bar_layout_article_image_height;
    }

    @Override
    protected void changeContentViewsVisibility(int visibility) {
        super.changeContentViewsVisibility(visibility);
        // The app bar is shown and hidden together with the base content views.
        appBarLayout.setVisibility(visibility);
    }

    protected final AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }
}
