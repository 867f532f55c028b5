/*
 * Base class for native ad adapters built on BaseAd. It builds the ad view that the app places in
 * its own layout. innerGetAdView picks a NativeAdLayout in a fixed order: the multi-style layout
 * for this feed type, then the fixed layout, then the layout policy. It inflates that layout and
 * asks the subclass to bind it through getAdView, caching the result until the next load. When a
 * returned view is first seen as an impression, the show call is recorded. The notify* overrides
 * forward ad events to mInnerAdListener once per load, and the first shown event and the first
 * click both mark the ad consumed. Toast helpers reuse one Toast instance.
 */
package com.tornerel.ads.core.internal.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.tornerel.ads.core.api.ad.nativead.layout.InteractiveArea;
import com.tornerel.ads.core.api.ad.nativead.layout.MultiStyleNativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.nativeinteraction.InteractionArea;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.NativeData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.impression.ImpressionTracker;
import com.tornerel.ads.core.internal.impression.SimpleImpressionInterface;

public abstract class NativeAdapter extends BaseAd {
    /**
     * View cached by the no-layout innerGetAdView overloads; notifyAdLoaded clears it.
     */
    private View mAdView;
    private Toast mToast;
    private AdUIHandler mUIHandler = new AdUIHandler(this);

    /**
     * Dedupe flags for one load; all of them are reset in notifyAdLoaded.
     */
    private boolean mHasTrackCallShow;
    private boolean mHasTrackShown;
    private boolean mHasTrackClick;
    private boolean mHasTrackClose;

    /**
     * The three setNativeAdLayout overloads fill these fields. innerGetAdView tries the
     * multi-style layout first, then this one, then the policy.
     */
    protected NativeAdLayout mNativeAdLayout;

    protected INativeAdLayoutPolicy mNativeAdLayoutPolicy;

    private MultiStyleNativeAdLayout mMultiStyleNativeAdLayout;

    protected NativeAdapter(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    public void setNativeAdLayout(NativeAdLayout nativeAdLayout) {
        this.mNativeAdLayout = nativeAdLayout;
    }

    public void setNativeAdLayout(INativeAdLayoutPolicy nativeAdLayoutPolicy) {
        this.mNativeAdLayoutPolicy = nativeAdLayoutPolicy;
    }

    public void setNativeAdLayout(MultiStyleNativeAdLayout multiStyleNativeAdLayout) {
        this.mMultiStyleNativeAdLayout = multiStyleNativeAdLayout;
    }

    /**
     * @deprecated {@link NativeAdLayout#setInteractiveArea(InteractiveArea)}
     */
    @Deprecated
    protected InteractionArea getInteractionArea() {
        return InteractionArea.ALL;
    }

    protected FeedType getFeedType() {
        // Default feed type, used as the key when choosing a layout from the multi-style layout.
        return FeedType.LARGE_IMAGE;
    }

    /**
     * The subclass binds its ad into the inflated layout. A null return and a thrown exception are
     * both handled as a failure to build the view.
     */
    protected abstract View getAdView(NativeAdLayout layout);

    public View innerGetAdView() {
        return innerGetAdView(mContext);
    }

    public View innerGetAdView(Context overrideContext) {
        // When a view is cached, it is returned as is and overrideContext is ignored.
        if (mAdView != null) {  //采用已经创建过的
            LogUtil.d(TAG, "Has Call getAdView(), Return Last Getted View");
            return mAdView;
        }

        NativeAdLayout nativeAdLayout;
        FeedType feedType = getFeedType();
        LogUtil.d(TAG, "FeedType: " + feedType.name());

        if (mMultiStyleNativeAdLayout != null) {
            // The multi-style layout may return null for this feed type, in which case the next
            // source is tried.
            nativeAdLayout = mMultiStyleNativeAdLayout.getLayout(feedType, mLineItem);
        } else {
            nativeAdLayout = null;
        }

        if (nativeAdLayout == null) {  //外部定义好了对象
            nativeAdLayout = mNativeAdLayout;
        }

        if (nativeAdLayout == null && mNativeAdLayoutPolicy != null) {
            nativeAdLayout = mNativeAdLayoutPolicy.getNativeAdLayout(mLineItem);
        }

        // If no layout was configured, null is returned without marking the ad consumed or
        // reporting an error.
        if (nativeAdLayout == null) {
            LogUtil.d(TAG, "getAdView() Return Null, Please setNativeAdLayout() Or use getAdView(NativeAdLayout)");
            return null;
        }

        // The chosen layout is copied before inflating, so the stored layout object is never
        // inflated itself.
        mAdView = innerGetAdViewImpl(overrideContext, nativeAdLayout.copy());
        return mAdView;
    }

    public View innerGetAdView(@NonNull NativeAdLayout nativeAdLayout) {
        return innerGetAdView(mContext, nativeAdLayout);
    }

    /**
     * The explicit-layout overloads neither read nor fill the cache, and they inflate the caller's
     * layout object directly.
     */
    public View innerGetAdView(Context overrideContext, @NonNull NativeAdLayout nativeAdLayout) {
        return innerGetAdViewImpl(overrideContext, nativeAdLayout);
    }

    private View innerGetAdViewImpl(Context overrideContext, @NonNull NativeAdLayout nativeAdLayout) {
        // A null override context falls back to the adapter's own context.
        nativeAdLayout.inflate(overrideContext == null ? mContext : overrideContext);
        // The interactive area defaults to the whole layout when none is set.
        if (nativeAdLayout.getInteractiveArea() == null) {
            nativeAdLayout.setInteractiveArea(InteractiveArea.All());
        }
        View adView = null;
        try {
            adView = getAdView(nativeAdLayout);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        // A missing view marks the ad consumed and reports an internal load error through the
        // status.
        if (adView == null) {
            LogUtil.d(TAG, "getAdView() Return Null, May Encounter Some Exception Or Error");
            setConsumed();
            getStatus().onLoadError(AdError.INTERNAL_ERROR().appendError("Network getAdView() Return Null"));
        }
        // A null view is ignored by trackCallShow.
        trackCallShow(adView);
        return adView;
    }

    private void trackCallShow(View adView) {
        // Armed at most once per load and only for a real view. The tracker is destroyed in its
        // first impression callback, so the show call is recorded once, when the view becomes an
        // impression rather than when it is built.
        if (!mHasTrackCallShow && adView != null) {
            mHasTrackCallShow = true;
            final ImpressionTracker impressionTracker = new ImpressionTracker(mContext);
            impressionTracker.setIsInnerAdapter(true);
            impressionTracker.track(adView, new SimpleImpressionInterface() {
                @Override
                public void recordImpression(View view) {
                    impressionTracker.destroy();
                    setCallShow();
                    TorneRelAdsTracker.getInstance().trackAdCallShow(mLineItem, getLineItemRequestId(), innerGetNativeData());
                }
            });
        }
    }

    /**
     * Any Exception or Error from the subclass's getNativeData is turned into an empty NativeData.
     */
    public NativeData innerGetNativeData() {
        try {
            return getNativeData();
        }catch (Exception | Error e) {
            e.printStackTrace();
        }
        return new NativeData();
    }

    protected NativeData getNativeData() {
        return new NativeData();
    }

    @Override
    protected void notifyAdLoaded() {
        super.notifyAdLoaded();
        mHasTrackCallShow = false;
        mHasTrackShown = false;
        mHasTrackClick = false;
        mHasTrackClose = false;
        // Clearing the cached view makes the next innerGetAdView build a new view for the new ad.
        mAdView = null;
        LogUtil.d(TAG, "# ad loaded");
        // Unlike the full-screen adapters, every load is treated as an ordinary load, with no
        // auto-request branch.
        getStatus().markLoaded();
        logLoadSpentTime();
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdLoaded(mLineItem.getId());
        }
    }

    @Override
    protected synchronized void notifyAdShown() {
        super.notifyAdShown();
        if (!mHasTrackShown) {
            mHasTrackShown = true;
            LogUtil.d(TAG, "# ad shown");
            setShow();
            // For native ads, the first shown event already consumes the ad.
            setConsumed();
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdShown(mLineItem.getId());
            }
        }else{
            LogUtil.d(TAG, "# ad shown again");
        }
    }

    @Override
    protected void notifyAdClicked() {
        super.notifyAdClicked();
        if (!mHasTrackClick) {
            mHasTrackClick = true;
            LogUtil.d(TAG, "# ad clicked");
            // A first click also consumes the ad, even if no shown event was reported.
            setConsumed();
            TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, getLineItemRequestId(), innerGetNativeData());
        }else{
            LogUtil.d(TAG, "# ad clicked again");
        }
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdClicked(mLineItem.getId());
        }
    }

    @Override
    protected void notifyAdClosed() {
        super.notifyAdClosed();
        // A close changes no ad state here; it is only forwarded to the listener once per load.
        if (!mHasTrackClose) {
            mHasTrackClose = true;
            LogUtil.d(TAG, "# ad closed");
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdClosed(mLineItem.getId());
            }
        }else{
            LogUtil.d(TAG, "# ad closed again");
        }
    }

    @Override
    protected void notifyAdLoadFailed(AdError error) {
        super.notifyAdLoadFailed(error);
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdFailedToLoad(mLineItem.getId(), error);
        }
    }

    protected void showToast(String message) {
        if (mContext == null) {
            return;
        }
        // The single Toast is cancelled and given the new text instead of being recreated.
        if (mToast != null) {
            mToast.cancel();
            mToast.setText(message);
        } else {
            mToast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
        }
        // The show is posted through mUIHandler 20 ms later, after the cancel above.
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again because the context or Toast may change before the delayed run.
                if (mContext != null && mToast != null) {
                    mToast.show();
                }
            }
        }, 20);
    }

    protected void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }
}
