/*
 * Exposes a content adapter with ads interleaved as a single RecyclerView adapter. Counts, view
 * types, holder creation and binding are delegated to a FeedAdWrapper built around that adapter.
 * The lifecycle methods forward to the same wrapper: start begins ad requests, and destroy tears
 * down the ad views and detaches this adapter's observer.
 */
package com.garrinix.carbon.seamless.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.garrinix.carbon.adapter.CarbonBaseTypeRecyclerAdapter;
import com.garrinix.carbon.seamless.config.AdConfig;

public class CarbonSeamlessRecyclerWrapperAdapter<T extends CarbonBaseTypeRecyclerAdapter> extends RecyclerView.Adapter {
  private boolean isAdRequestsStarted;
  private final FeedAdWrapper feedAdWrapper;

  /**
   * Forwards only full data-set changes from the content adapter. This observer is registered
   * before the FeedAdWrapper's own, and RecyclerView notifies the last-registered observer first.
   * So the position map is rebuilt before this relayed change reaches the list.
   */
  private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
    @Override
    public void onChanged() {
      super.onChanged();
      notifyDataSetChanged();
    }
  };

  public CarbonSeamlessRecyclerWrapperAdapter(Context context, T adapter, AdConfig config) {
    adapter.registerAdapterDataObserver(observer);
    feedAdWrapper = new FeedAdWrapper.Builder(context).adapter(adapter).wrapper(this).adConfig(config).build();
  }

  public T getAdapter() {
    return (T) feedAdWrapper.getAdapter();
  }

  @Override
  public int getItemCount() {
    return feedAdWrapper.getItemCount();
  }

  @Override
  public int getItemViewType(int position) {
    return feedAdWrapper.getItemViewType(position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return feedAdWrapper.onCreateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    feedAdWrapper.onBindViewHolder(holder, position);
  }

  public void start() {
    feedAdWrapper.start();
    // Set only here and never cleared, so it reports whether start has ever run, even after pause
    // or destroy.
    isAdRequestsStarted = true;
  }

  public void resume() {
    feedAdWrapper.resume();
  }

  public void pause() {
    feedAdWrapper.pause();
  }

  public void destroy() {
    feedAdWrapper.destroy();
    getAdapter().unregisterAdapterDataObserver(observer);
  }

  public boolean isAdRequestsStarted() {
    return isAdRequestsStarted;
  }
}
