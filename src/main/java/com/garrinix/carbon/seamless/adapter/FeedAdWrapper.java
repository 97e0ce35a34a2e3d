/*
 * Interleaves ad slots among the items of an inner RecyclerView adapter and serves the combined
 * list through an outer wrapper adapter. A sparse array maps each combined position either to an
 * inner item, with its inner index, or to a FeedAd chosen by position rules; counts, view types,
 * holder creation and binding all read this map. Ad views are requested at most five at a time
 * through a bounded queue, and each finished load or failure triggers another request pass. Loaded
 * views are cached by position and attached at bind time, while change events from the inner
 * adapter rebuild the map.
 */
package com.garrinix.carbon.seamless.adapter;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.AdapterDataObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrinix.carbon.R;
import com.garrinix.carbon.debugscreen.log.CLog;
import com.garrinix.carbon.seamless.config.AdConfig;
import com.garrinix.carbon.seamless.network.model.AdType;
import com.garrinix.carbon.seamless.network.model.FeedAd;
import com.garrinix.carbon.seamless.utils.AdUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

/*package*/ final class FeedAdWrapper {
  private static final String TAG = FeedAdWrapper.class.getSimpleName();

  private static final int VIEW_TYPE_BANNER = R.id.carbon_view_type_banner;
  private static final int VIEW_TYPE_NATIVE = R.id.carbon_view_type_maia;
  private static final int VIEW_TYPE_CUSTOM_NATIVE = R.id.carbon_view_type_custom_native;
  private static final int VIEW_TYPE_INVALID = R.id.carbon_view_type_invalid;

  /**
   * At most 50 ad views are kept. Adding a 51st evicts the one inserted earliest.
   */
  private static final int MAX_ENTRY_SIZE = 50;
  /**
   * Capacity of the in-flight request queue, which limits concurrent ad loads to five.
   */
  private static final int MAX_AD_REQUEST_SIZE = 5;

  private final Context context;
  private final AdConfig adConfig;
  private final RecyclerView.Adapter adapter;
  /**
   * The adapter showing the combined list, which reports an ad slot's change at its position.
   */
  private final RecyclerView.Adapter wrapper;
  /**
   * Ad placement rules from the config. A null list produces no ad slots.
   */
  private final List<FeedAd> feedAds;
  private final AdapterDataObserver observer;

  /**
   * Keys run without gaps from 0 to the combined count minus one. getItemCount and the index loop
   * in initAdRequests depend on this.
   */
  private SparseArrayCompat<ItemInfo> itemInfoSparseArray;
  /**
   * Maps a combined position to its ad view once that ad has loaded or failed. It is read at bind
   * time.
   */
  private LinkedHashMap<Integer, PublisherAdView> adViewMap;
  private ArrayBlockingQueue<PublisherAdView> adRequestQueue;
  private boolean isPaused;
  private OnAdRequestQueueChangeListener onAdRequestQueueChangeListener;

  /**
   * Set by the first successful load at position 0, so the full refresh there happens only once.
   * flush does not reset it.
   */
  private boolean isInject;

  private int intNotify;

  private FeedAdWrapper(Builder builder) {
    context = builder.context;
    adapter = builder.adapter;
    wrapper = builder.wrapper;
    adConfig = builder.adConfig;

    observer = new AdapterDataObserver() {
      // The constructor maps the items the adapter starts with.
      private int prevItemCount = adapter.getItemCount();

      @Override
      public void onChanged() {
        super.onChanged();

        // On first fill or when items shrink, all mapping and ad state is dropped and rebuilt;
        // growth overwrites the item slots and adds new ones, and ad slots already mapped stay.
        if (prevItemCount == 0 || prevItemCount > adapter.getItemCount()) {
          reCreateItemInfoSparseArray(adapter.getItemCount());
        } else {
          createItemInfoSparseArray(adapter.getItemCount());
        }

        prevItemCount = adapter.getItemCount();
      }
    };
    adapter.registerAdapterDataObserver(observer);

    feedAds = AdUtils.getFeedAds(adConfig);
    adViewMap = new LinkedHashMap<Integer, PublisherAdView>(MAX_ENTRY_SIZE) {
      @Override
      protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > MAX_ENTRY_SIZE;
      }
    };
    itemInfoSparseArray = new SparseArrayCompat<>();
    adRequestQueue = new ArrayBlockingQueue<>(MAX_AD_REQUEST_SIZE);

    createItemInfoSparseArray(adapter.getItemCount());

    onAdRequestQueueChangeListener = new OnAdRequestQueueChangeListener() {
      @Override
      public void onAdRequestQueueChanged() {
        initAdRequests();
      }
    };
  }

  public final RecyclerView.Adapter getAdapter() {
    return adapter;
  }

  final int getItemCount() {
    return itemInfoSparseArray.size();
  }

  final int getItemViewType(int position) {
    // Before any mapping exists, as with an empty inner adapter, the inner adapter's own view type
    // is used. A position outside the map gives -1.
    if (itemInfoSparseArray.size() == 0) {
      return adapter.getItemViewType(position);
    }

    ItemInfo itemInfo = itemInfoSparseArray.get(position);
    return itemInfo == null ? -1 : itemInfo.viewType;
  }

  private void reCreateItemInfoSparseArray(int itemCount) {
    // clean up all data
    flush();
    createItemInfoSparseArray(itemCount);
  }

  /**
   * Walks the combined positions, placing an ad wherever a rule matches and otherwise the next
   * content item, until every content item is placed. No ad follows the last item. Example: one
   * rule with frequency 4 and start index 1, over 6 items, gives item0, ad, item1, item2, item3,
   * ad, item4, item5, for a count of 8.
   */
  private void createItemInfoSparseArray(int itemCount) {
    int originalPosition = 0;
    int itemSparsePosition = 0;
    while (originalPosition < itemCount) {
      FeedAd feedAd = getFeedAd(itemSparsePosition, feedAds);
      if (feedAd != null) {
        // A slot's ad depends on its position alone, so a mapped ad slot keeps its request state.
        if (itemInfoSparseArray.get(itemSparsePosition) == null) {
          itemInfoSparseArray.put(itemSparsePosition,
            ItemInfo.create(
              itemSparsePosition,
              convertAdTypeToViewType(feedAd.getAdType()),
              feedAd));
        }
      } else {
        // Content slots are always rewritten, so they pick up the inner adapter's current view
        // type for that index.
        itemInfoSparseArray.put(itemSparsePosition,
          ItemInfo.create(
            originalPosition,
            adapter.getItemViewType(originalPosition),
            null));
        originalPosition++;
      }
      itemSparsePosition++;
    }
  }

  /**
   * Only MAIA maps to the native type, and five listed types share the banner type. The
   * custom-native type is never returned.
   */
  private int convertAdTypeToViewType(AdType adType) {
    int viewType;

    switch (adType) {
      case MMA:
      case MRE:
      case INTERSTITIAL:
      case CUSTOM:
      case LB:
        viewType = VIEW_TYPE_BANNER;
        break;
      case MAIA:
        viewType = VIEW_TYPE_NATIVE;
        break;
      default:
        viewType = VIEW_TYPE_INVALID;
    }

    return viewType;
  }

  /**
   * The first matching rule wins. Frequency 0 places a single ad at the start index. Otherwise ads
   * repeat every frequency positions, offset by the start index, and a start index not below the
   * frequency never matches.
   */
  private FeedAd getFeedAd(int position, List<FeedAd> feedAds) {
    if (feedAds == null) return null;

    for (FeedAd feedAd : feedAds) {
      if ((feedAd.getAdFrequency() == 0 && position == feedAd.getAdStartIndex())
        || (feedAd.getAdFrequency() != 0 && position % feedAd.getAdFrequency() == feedAd.getAdStartIndex())) {
        return feedAd;
      }
    }

    return null;
  }

  final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder = null;

    // Content view types go to the inner adapter. A banner gets an empty FrameLayout holder, and
    // its ad view is attached at bind time.
    if (!isFeedAdViewType(viewType)) {
      viewHolder = adapter.onCreateViewHolder(parent, viewType);
    } else if (viewType == VIEW_TYPE_BANNER) {
      viewHolder = new AdViewHolder(new FrameLayout(parent.getContext()));
    } else if (viewType == VIEW_TYPE_NATIVE) {

    } else if (viewType == VIEW_TYPE_CUSTOM_NATIVE) {

    }

    return viewHolder;
  }

  private boolean isFeedAdViewType(int viewType) {
    return viewType == VIEW_TYPE_BANNER
      || viewType == VIEW_TYPE_CUSTOM_NATIVE
      || viewType == VIEW_TYPE_NATIVE;
  }

  final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (!(holder instanceof AdViewHolder)) {
      ItemInfo itemInfo = itemInfoSparseArray.get(position);
      // Content holders are bound using the inner adapter's own index, which is stored in the map.
      adapter.onBindViewHolder(holder, itemInfo.originalPosition);
    } else {
      AdViewHolder adViewHolder = (AdViewHolder) holder;

      if (adViewHolder.container.getChildCount() > 0) {
        // A recycled holder may still contain another slot's ad view.
        adViewHolder.container.removeAllViewsInLayout();
      }

      PublisherAdView adView = adViewMap.get(position);
      // Until the ad loads or fails, nothing is cached and the slot stays empty. The item-changed
      // notification sent on completion rebinds it.
      if (adView != null) {
        // A view can have only one parent, so the cached ad is first detached from any holder that
        // showed it before. Otherwise addView would throw.
        ViewGroup viewParent = (ViewGroup) adView.getParent();
        if (viewParent != null) {
          viewParent.removeView(adView);
        }

        adViewHolder.container.addView(adView);
      }
    }

  }

  private View createAdView(final int position) {
    // The position passed in is a combined position. For ad slots, the map stores that same value
    // as originalPosition.
    FeedAd feedAd = (FeedAd) itemInfoSparseArray.get(position).item;
    if (feedAd == null) return null;

    final PublisherAdView adView = new PublisherAdView(context);
    adView.setAdUnitId(feedAd.getAdUnitId());
    adView.setAdSizes(feedAd.getAdSizes());
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        // Height 0 collapses the slot of a failed ad.
        adView.getLayoutParams().height = 0;

        // remove completed request from queue and callback to notify
        adRequestQueue.poll();
        onAdRequestQueueChangeListener.onAdRequestQueueChanged();
        injectAndSaveAdView(position, adView, false);
        CLog.e(TAG, "Failed to load feed ad with ad unit: " + adView.getAdUnitId());
      }

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        // A loaded ad grows its slot to the ad's own height.
        adView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // remove completed request from queue and callback to notify
        adRequestQueue.poll();
        onAdRequestQueueChangeListener.onAdRequestQueueChanged();
        injectAndSaveAdView(position, adView, true);
        CLog.i(TAG, "Loaded feed ad with ad unit: " + adView.getAdUnitId());
      }
    });

    // The view starts at zero height, so its slot takes no space until an ad loads.
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.WRAP_CONTENT, 0
    );
    layoutParams.gravity = Gravity.CENTER;
    adView.setLayoutParams(layoutParams);

    return adView;
  }

  private void initAdRequests() {
    if (isPaused) return;

    // The index i is used as a map key, which works because the keys run without gaps from 0.
    for (int i = 0; i < itemInfoSparseArray.size(); i++) {
      ItemInfo itemInfo = itemInfoSparseArray.get(i);
      if (itemInfo.item instanceof FeedAd) {
        PublisherAdView adView = (PublisherAdView) createAdView(itemInfo.originalPosition);
        // offer fails once five requests are in flight. Those slots stay unrequested and are
        // retried on the next pass, which a completion triggers. Example: eight ad slots give five
        // requests now, then one more per completion.
        if (!itemInfo.isRequested && adRequestQueue.offer(adView)) {
          if (!itemInfo.isRequested) {
            performAdRequest(adView);
            itemInfo.isRequested = true;
          }
        }
      }
    }
  }

  private void performAdRequest(PublisherAdView adView) {
    PublisherAdRequest request = AdUtils.getPublisherAdRequest(context, adConfig);

    CLog.d(TAG, "Requested feed ad with ad unit: " + adView.getAdUnitId());
    adView.loadAd(request);
  }

  private void injectAndSaveAdView(int position, PublisherAdView adView, boolean loaded) {
    // The first successful load at position 0 refreshes through the inner adapter, which reaches
    // both the remapping observer and the outer adapter. Every other result refreshes only that
    // slot in the outer adapter.
    if (loaded && !isInject && position == 0) {
      isInject = true;
      adapter.notifyDataSetChanged();
    } else {
      wrapper.notifyItemChanged(position);
    }
    saveAdView(position, adView);
  }

  private void saveAdView(int position, PublisherAdView adView) {
    adViewMap.put(position, adView);
  }

  /**
   * Clears the cached views, the position map and the request queue. isInject is kept.
   */
  private void flush() {
    adViewMap.clear();
    itemInfoSparseArray.clear();
    adRequestQueue.clear();
  }

  final void start() {
    initAdRequests();
  }

  final void resume() {
    for (PublisherAdView adView : adViewMap.values()) {
      if (adView == null) continue;

      adView.resume();
    }
    isPaused = false;
    // Requests any ad slots not yet requested, now that isPaused no longer blocks them.
    initAdRequests();
  }

  final void pause() {
    for (PublisherAdView adView : adViewMap.values()) {
      if (adView == null) continue;

      adView.pause();
    }
    // Clearing the queue lets resume admit new requests right away, even though loads started
    // before the pause may still complete.
    adRequestQueue.clear();
    isPaused = true;
  }

  final void destroy() {
    for (PublisherAdView adView : adViewMap.values()) {
      if (adView == null) continue;

      adView.destroy();
    }
    flush();
    adapter.unregisterAdapterDataObserver(observer);
  }

  /**
   * The adapter must be set before build, because the constructor registers an observer on it and
   * maps its items straight away. The wrapper is first used when an ad finishes loading.
   */
  static final class Builder {

    private final Context context;
    private RecyclerView.Adapter adapter;
    private RecyclerView.Adapter wrapper;
    private AdConfig adConfig;

    Builder(Context context) {
      this.context = context;
    }

    final Builder adapter(RecyclerView.Adapter adapter) {
      this.adapter = adapter;
      return this;
    }

    final Builder wrapper(RecyclerView.Adapter wrapper) {
      this.wrapper = wrapper;
      return this;
    }

    final Builder adConfig(AdConfig adConfig) {
      this.adConfig = adConfig;
      return this;
    }

    final FeedAdWrapper build() {
      return new FeedAdWrapper(this);
    }
  }

  /**
   * For content, originalPosition is the inner adapter's index and item is null. For an ad slot,
   * originalPosition is the combined position and item is the FeedAd. isRequested turns true once,
   * when the slot's ad request is sent.
   */
  private static final class ItemInfo<T> {
    private final int originalPosition;
    private final int viewType;
    private final T item;
    private boolean isRequested;

    static <T> ItemInfo create(int originalPosition, int viewType, T item) {
      return new ItemInfo(originalPosition, viewType, item);
    }

    ItemInfo(int originalPosition, int viewType, T item) {
      this.originalPosition = originalPosition;
      this.viewType = viewType;
      this.item = item;
    }
  }

  /**
   * A full-width, wrap-height, centred frame that hosts one ad view at a time.
   */
  private static final class AdViewHolder extends RecyclerView.ViewHolder {
    public FrameLayout container;

    AdViewHolder(View itemView) {
      super(itemView);
      container = (FrameLayout) itemView;
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
      );
      layoutParams.gravity = Gravity.CENTER;
      container.setLayoutParams(layoutParams);
    }
  }

  /**
   * Called after each ad load finishes. Its one implementation, set in the constructor, runs
   * initAdRequests again.
   */
  private interface OnAdRequestQueueChangeListener {

    void onAdRequestQueueChanged();
  }
}
