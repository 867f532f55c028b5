/*
 * Base for ad adapters that render a view: subclasses supply getAdView, and callers fetch it
 * through innerGetAdView, which also starts impression tracking on the returned view. The notify
 * overrides pass lifecycle events from the subclass to the base class and the inner listener.
 * Per-load flags make show, click tracking and close report once until the next successful load
 * resets them. Splash data for tracker reports always goes through innerGetSplashData, which
 * substitutes an empty object when the subclass throws.
 */
package com.tornerel.ads.core.internal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.SplashData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.internal.impression.ImpressionTracker;
import com.tornerel.ads.core.internal.impression.SimpleImpressionInterface;

public abstract class BaseViewAdapter extends BaseAd {
    private ViewGroup container;
    /**
     * Set when a tracker is attached to a view and cleared by notifyAdLoaded, so each loaded ad
     * gets at most one impression tracker.
     */
    private boolean impressionTracked;
    private boolean adShown;
    private boolean adClicked;
    private boolean adClosed;

    public BaseViewAdapter(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    protected ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    @Deprecated
    public int getWidth() {
        return ScreenUtil.getScreenWidth(mContext);
    }

    @Deprecated
    public int getHeight() {
        return ScreenUtil.getScreenHeight(mContext);
    }

    /**
     * Any exception or error from the subclass is swallowed and yields null, which trackImpression
     * ignores, so a failing getAdView costs only the impression.
     */
    public View innerGetAdView() {
        View view = null;
        try {
            view = getAdView();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        trackImpression(view);
        return view;
    }

    private void trackImpression(View view) {
        if (!impressionTracked && view != null) {
            impressionTracked = true;
            final ImpressionTracker tracker = new ImpressionTracker(mContext);
            tracker.setIsInnerAdapter(true);
            // The tracker destroys itself inside its own callback, so it reports at most once; the
            // call-show is recorded when the tracker reports the view as seen, not when the view
            // is merely returned.
            tracker.track(view, new SimpleImpressionInterface() {
                @Override
                public void recordImpression(View view) {
                    tracker.destroy();
                    setCallShow();
                    TorneRelAdsTracker.getInstance()
                            .trackAdCallShow(mLineItem, getLineItemRequestId(), innerGetSplashData());
                }
            });
        }
    }

    @Deprecated
    protected View getBottomArea() {
        return null;
    }

    protected abstract View getAdView();

    @Override
    protected int getMaxLoadTime() {
        return 10;
    }

    @Override
    protected void notifyAdLoaded() {
        super.notifyAdLoaded();
        // Resetting the once-only flags here lets a reused adapter report impression, show, click
        // and close again for the newly loaded ad.
        impressionTracked = false;
        adShown = false;
        adClicked = false;
        adClosed = false;
        LogUtil.d(TAG, "# ad loaded");
        getStatus().markLoaded();
        logLoadSpentTime();
        if (mInnerAdListener != null)
            mInnerAdListener.onAdLoaded(mLineItem.getId());
    }

    @Override
    protected void notifyAdShown() {
        super.notifyAdShown();
        if (!adShown) {
            adShown = true;
            LogUtil.d(TAG, "# ad shown");
            setShow();
            setConsumed();
            if (mInnerAdListener != null)
                mInnerAdListener.onAdShown(mLineItem.getId());
        } else {
            LogUtil.d(TAG, "# ad shown again");
        }
    }

    @Override
    protected void notifyAdClicked() {
        super.notifyAdClicked();
        if (!adClicked) {
            adClicked = true;
            LogUtil.d(TAG, "# ad clicked");
            TorneRelAdsTracker.getInstance()
                    .trackAdClicked(mLineItem, getLineItemRequestId(), innerGetSplashData());
        } else {
            LogUtil.d(TAG, "# ad clicked again");
        }
        // The tracker gets the click only the first time per load, but the listener is told about
        // every click.
        if (mInnerAdListener != null)
            mInnerAdListener.onAdClicked(mLineItem.getId());
    }

    /**
     * Wraps getSplashData so tracker calls get an object even when a subclass override throws; the
     * throw becomes an empty SplashData.
     */
    public SplashData innerGetSplashData() {
        try {
            return getSplashData();
        } catch (Exception | Error error) {
            error.printStackTrace();
            return new SplashData();
        }
    }

    protected SplashData getSplashData() {
        return new SplashData();
    }

    @Override
    protected void notifyAdClosed() {
        super.notifyAdClosed();
        if (!adClosed) {
            adClosed = true;
            LogUtil.d(TAG, "# ad closed");
            setConsumed();
            if (mInnerAdListener != null)
                mInnerAdListener.onAdClosed(mLineItem.getId());
        } else {
            LogUtil.d(TAG, "# ad closed again");
        }
    }

    @Override
    protected void notifyAdLoadFailed(AdError error) {
        super.notifyAdLoadFailed(error);
        if (mInnerAdListener != null)
            mInnerAdListener.onAdFailedToLoad(mLineItem.getId(), error);
    }

}
