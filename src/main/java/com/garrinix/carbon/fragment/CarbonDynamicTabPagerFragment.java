/*
 * Tab pager whose tabs come from a network request. `onViewCreated` shows LOADING and calls
 * `fetchItems`. `itemListSubscriber` routes results to `onResponse` and failures to
 * `onNetworkError`. `onResponse` shows the tab layout, switches to CONTENT and installs a new
 * pager adapter. Errors go to `CarbonErrorHandler`, and retry returns to LOADING and fetches
 * again.
 */
package com.garrinix.carbon.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.garrinix.carbon.R;
import com.garrinix.carbon.utils.CarbonErrorHandler;
import com.garrinix.carbon.widget.CarbonMultiStateView;

import java.util.ArrayList;

import rx.Subscriber;

public abstract class CarbonDynamicTabPagerFragment<A extends FragmentPagerAdapter, T> extends CarbonBaseTabPagerFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_carbon_dynamic_tab_pager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The multi-state view is registered before the state is set, so the LOADING state shows
        // while `fetchItems` runs.
        registerMultiStateView(view, R.id.carbon_multi_state_frame_layout);
        getMultiStateView().setState(CarbonMultiStateView.State.LOADING);
        fetchItems();
    }

    abstract protected A createViewPagerAdapter(ArrayList<T> items);

    abstract protected void fetchItems();

    protected Subscriber<ArrayList<T>> itemListSubscriber() {
        return new Subscriber<ArrayList<T>>() {
            @Override
            public void onCompleted() {
                // Ignored
            }

            @Override
            public void onError(Throwable e) {
                onNetworkError(e);
            }

            @Override
            public void onNext(ArrayList<T> items) {
                onResponse(items);
            }
        };
    }

    protected void onResponse(ArrayList<T> items) {
        getTabLayout().setVisibility(View.VISIBLE);
        getMultiStateView().setState(CarbonMultiStateView.State.CONTENT);
        // A new adapter is created for each response, and `setViewPagerAdapter` also sets the
        // toolbar elevation to 0.
        setViewPagerAdapter(createViewPagerAdapter(items));
    }

    @Override
    public void onRetry() {
        // Shows LOADING again before refetching, so the retry produces the same sequence as the
        // first load.
        getMultiStateView().setState(CarbonMultiStateView.State.LOADING);
        fetchItems();
    }

    protected void onNetworkError(Throwable e) {
        CarbonErrorHandler.onError(this, e);
    }
}
