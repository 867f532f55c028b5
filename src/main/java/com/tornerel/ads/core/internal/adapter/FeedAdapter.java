/*
 * Extends the base adapter for feed-style native ads, which yield a list of Feed items wrapping
 * the network's data type T. After a load succeeds, the next innerGetFeedList call pulls a fresh
 * list from the subclass, and later calls return copies of that cached list. innerGetView picks a
 * layout, lets the subclass build the view and attaches an impression tracker that records the
 * show when the view is seen. Show, click and close callbacks arrive either per feed or, with a
 * null feed, for the ad as a whole; per-feed events are de-duplicated against lists of feeds
 * already seen.
 */
package com.tornerel.ads.core.internal.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.feedlist.FeedData;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.tornerel.ads.core.api.ad.nativead.layout.InteractiveArea;
import com.tornerel.ads.core.api.ad.nativead.layout.MultiStyleNativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.nativeinteraction.InteractionArea;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.FeedAdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.impression.ImpressionTracker;
import com.tornerel.ads.core.internal.impression.SimpleImpressionInterface;
import com.tornerel.ads.core.internal.listener.AdListener2;

import java.util.ArrayList;
import java.util.List;

public abstract class FeedAdapter<T> extends BaseAd {
    private com.tornerel.ads.core.internal.listener.FeedAdListener innerFeedAdListener;
    private List<Feed<T>> feedList;
    /**
     * Requested number of feeds; getCount treats zero or a negative value as 1.
     */
    private int count = 1;
    private NativeAdLayout nativeAdLayout;
    private INativeAdLayoutPolicy layoutPolicy;
    private MultiStyleNativeAdLayout multiStyleLayout;
    private List<Feed> shownFeeds;
    private List<Feed> clickedFeeds;
    private List<Feed> closedFeeds;
    /**
     * Set on each successful load and cleared by the first innerGetFeedList after it, so
     * getFeedList() runs once per load.
     */
    private boolean needRefreshFeedList;

    /**
     * For subclasses to pass to the network. Its shown, clicked and closed calls go straight to
     * the per-feed handlers rather than through notifyAdShown, so they do not send the
     * header-bidding SHOW notice.
     */
    private FeedAdListener feedAdListener = new FeedAdListener() {
        @Override
        public void onAdLoaded() {
            notifyAdLoaded();
        }

        @Override
        public void onAdShown(@Nullable Feed feed) {
            onFeedShown(feed);
        }

        @Override
        public void onAdClicked(@Nullable Feed feed) {
            onFeedClicked(feed);
        }

        @Override
        public void onAdClosed(@Nullable Feed feed) {
            onFeedClosed(feed);
        }

        @Override
        public void onAdFailedToLoad(AdError error) {
            notifyAdLoadFailed(error);
        }
    };

    protected FeedAdapter(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    protected FeedAdListener getFeedAdListener() {
        return feedAdListener;
    }

    public void setFeedAdListener(com.tornerel.ads.core.internal.listener.FeedAdListener listener) {
        innerFeedAdListener = listener;
    }

    public int getCount() {
        return count > 0 ? count : 1;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setNativeAdLayout(NativeAdLayout nativeAdLayout) {
        this.nativeAdLayout = nativeAdLayout;
    }

    public void setNativeAdLayout(INativeAdLayoutPolicy layoutPolicy) {
        this.layoutPolicy = layoutPolicy;
    }

    public void setNativeAdLayout(MultiStyleNativeAdLayout multiStyleNativeAdLayout) {
        this.multiStyleLayout = multiStyleNativeAdLayout;
    }

    @Deprecated
    protected InteractionArea getInteractionArea() {
        return InteractionArea.ALL;
    }

    public View innerGetView(T data) {
        if (data == null) return null;

        // Layout precedence: the multi-style layout for this feed type, then the single layout,
        // then the policy; if none yields a layout the view is null.
        FeedType feedType = getFeedType(data);
        LogUtil.d(TAG, "FeedType: " + feedType.name());
        NativeAdLayout adLayout = null;
        if (multiStyleLayout != null) adLayout = multiStyleLayout.getLayout(feedType, mLineItem);
        if (adLayout == null) adLayout = nativeAdLayout;
        if (adLayout == null && layoutPolicy != null)
            adLayout = layoutPolicy.getNativeAdLayout(mLineItem);
        if (adLayout == null) {
            LogUtil.d(TAG, "getView() Return Null, Please setNativeAdLayout() Or use getAdView(NativeAdLayout)");
            return null;
        }
        // Inflates the result of copy() here, while the two-argument overload inflates the
        // caller's layout as given.
        return createTrackedView(data, feedType, adLayout.copy());
    }

    public View innerGetView(T data, NativeAdLayout nativeAdLayout) {
        if (data == null || nativeAdLayout == null) return null;
        return createTrackedView(data, getFeedType(data), nativeAdLayout);
    }

    private View createTrackedView(final T data, FeedType feedType, @NonNull NativeAdLayout layout) {
        LogUtil.d(TAG, "FeedType: " + feedType.name());
        layout.inflate(mContext);
        // A layout with no interactive area is made fully interactive.
        if (layout.getInteractiveArea() == null)
            layout.setInteractiveArea(InteractiveArea.All());
        View view = getView(data, feedType, layout);

        final ImpressionTracker tracker = new ImpressionTracker(mContext);
        tracker.setIsInnerAdapter(true);
        // The callback first tears down the tracker, then records the start in the status and
        // reports a call-show event under the current request ID.
        tracker.track(view, new SimpleImpressionInterface() {
            @Override
            public void recordImpression(View view) {
                tracker.destroy();
                getStatus().recordAdStart(data);
                TorneRelAdsTracker.getInstance().trackAdCallShow(mLineItem, getLineItemRequestId(), innerGetFeedData(data));
            }
        });
        return view;
    }

    protected abstract View getView(@NonNull T data, FeedType feedType, NativeAdLayout nativeAdLayout);

    public FeedData innerGetFeedData(T data) {
        try {
            // Any exception or error in the subclass falls back to an empty FeedData, so the
            // tracking calls always receive a value.
            return getFeedData(data);
        } catch (Exception | Error e) {
            e.printStackTrace();
            return new FeedData();
        }
    }

    protected FeedData getFeedData(T data) {
        return new FeedData();
    }

    public List<Feed<T>> innerGetFeedList() {
        // Each call marks the ad consumed, even when the cached list is returned again.
        setConsumed();
        if (needRefreshFeedList) {
            needRefreshFeedList = false;
            feedList = getFeedList();
        }
        // A new list each time, so callers cannot change the cached one; with no list yet the
        // result is empty.
        return feedList != null ? new ArrayList<>(feedList) : new ArrayList<Feed<T>>();
    }

    public abstract List<Feed<T>> getFeedList();

    public FeedType getFeedType(@NonNull T data) {
        return FeedType.LARGE_IMAGE;
    }

    @Override
    protected void notifyAdLoaded() {
        super.notifyAdLoaded();
        // Super runs first to clear the load timeout; the flag makes the next feed-list request
        // fetch new data.
        needRefreshFeedList = true;
        LogUtil.d(TAG, "# ad loaded");
        getStatus().markLoaded();
        logLoadSpentTime();
        if (innerFeedAdListener != null) innerFeedAdListener.onAdLoaded(mLineItem.getId());
    }

    @Override
    protected void notifyAdShown() {
        super.notifyAdShown();
        onFeedShown(null);
    }

    private void onFeedShown(Feed feed) {
        // A null feed is an ad-level event and is always reported; a given feed is reported only
        // on its first show, matched with equals() through contains().
        if (feed == null) {
            LogUtil.d(TAG, "# ad shown");
            getStatus().recordAdReady(null);
            if (innerFeedAdListener != null) innerFeedAdListener.onAdShown(mLineItem.getId(), feed);
        } else {
            if (shownFeeds == null) shownFeeds = new ArrayList<>();
            if (!shownFeeds.contains(feed)) {
                LogUtil.d(TAG, "# ad shown");
                getStatus().recordAdReady(feed.getOriginData());
                shownFeeds.add(feed);
                if (innerFeedAdListener != null)
                    innerFeedAdListener.onAdShown(mLineItem.getId(), feed);
            } else {
                LogUtil.d(TAG, "# ad shown again");
            }
        }
    }

    @Override
    protected void notifyAdClicked() {
        super.notifyAdClicked();
        onFeedClicked(null);
    }

    private void onFeedClicked(Feed feed) {
        // Ad-level clicks are tracked every time with the FeedData for null; per-feed clicks are
        // tracked once per feed, yet the listener below hears every click, repeats included.
        if (feed == null) {
            LogUtil.d(TAG, "# ad clicked");
            TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, getLineItemRequestId(), innerGetFeedData(null));
        } else {
            if (clickedFeeds == null) clickedFeeds = new ArrayList<>();
            if (!clickedFeeds.contains(feed)) {
                LogUtil.d(TAG, "# ad clicked");
                clickedFeeds.add(feed);
                try {
                    TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, getLineItemRequestId(), innerGetFeedData((T) feed.getOriginData()));
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.d(TAG, "# ad clicked again");
            }
        }
        if (innerFeedAdListener != null) innerFeedAdListener.onAdClicked(mLineItem.getId(), feed);
    }

    @Override
    protected void notifyAdClosed() {
        super.notifyAdClosed();
        onFeedClosed(null);
    }

    private void onFeedClosed(Feed feed) {
        // Closes only update the de-duplication list and the log; the listener below is told of
        // every close.
        if (feed == null) {
            LogUtil.d(TAG, "# ad closed");
        } else {
            if (closedFeeds == null) closedFeeds = new ArrayList<>();
            if (!closedFeeds.contains(feed)) {
                LogUtil.d(TAG, "# ad closed");
                closedFeeds.add(feed);
            } else {
                LogUtil.d(TAG, "# ad closed again");
            }
        }
        if (innerFeedAdListener != null) innerFeedAdListener.onAdClosed(mLineItem.getId(), feed);
    }

    @Override
    protected void notifyAdLoadFailed(AdError error) {
        // Super clears the load timeout and records the error in the status before the listener
        // hears of it.
        super.notifyAdLoadFailed(error);
        if (innerFeedAdListener != null)
            innerFeedAdListener.onAdFailedToLoad(mLineItem.getId(), error);
    }

    @Override
    public void setAdListener(AdListener2 adListener2) {
        //Ignore
    }
}
