/*
 * Article screen built on a scroll view that gives the header image a parallax effect. While the
 * fragment is user-visible, scrolling moves the image down by half the scroll distance, and moves
 * either the floating action button up or the action icon down by the same half. A custom FAB
 * behavior then hides the button once the image has shifted far enough relative to its height.
 */
package com.garrinix.carbon.fragment;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.network.model.CarbonArticleInterface;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

public abstract class CarbonArticleFragment<A extends CarbonArticleInterface> extends CarbonBaseArticleFragment<A> {
    private ObservableScrollView scrollView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_carbon_article;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = (ObservableScrollView) view.findViewById(R.id.carbon_article_scroll_view);
        scrollView.setBackgroundColor(getResources().getColor(getBackgroundColorResId()));

        setScrollViewCallbacks();
    }

    private void setScrollViewCallbacks() {
        scrollView.setScrollViewCallbacks(new com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // The user-visible check limits the effect to the page the user sees, such as the
                // current page of a pager. Integer division applies: a scrollY of 301 gives a
                // shift of 150.
                if (getUserVisibleHint()) {
                    getImage().setTranslationY(scrollY / 2);
                    if (isFabEnabled()) {
                        getFab().setTranslationY(-scrollY / 2);
                    } else {
                        getActionIcon().setTranslationY(scrollY / 2);
                    }
                }
            }

            @Override
            public void onDownMotionEvent() {
            }

            @Override
            public void onUpOrCancelMotionEvent(com.github.ksoichiro.android.observablescrollview.ScrollState scrollState) {
            }

        });
    }

    @Override
    protected FloatingActionButton.Behavior getFabBehavior() {
        return new FloatingActionButton.Behavior() {
            @Override
            public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton fab, View dependency) {
                // Every ImageView in the coordinator layout becomes a dependency, so the check
                // below runs whenever such an image moves.
                return dependency instanceof ImageView;
            }

            @Override
            public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton fab, View dependency) {
                float translationY = dependency.getTranslationY();
                // Doubling translationY gives back about the scroll distance. With a 600 px image,
                // a 112 px button and no top padding, a translation of 280 gives 560 + 56 = 616 >
                // 600, so the button hides.
                if (translationY * 2 + fab.getHeight() / 2 + fab.getPaddingTop() > dependency.getHeight()) {
                    fab.hide();
                } else {
                    if (fab.getVisibility() != View.VISIBLE) {
                        fab.show();
                    }
                }
                return true;
            }

        };
    }

    @Override
    protected boolean isDividerEnabled() {
        return false;
    }
}
