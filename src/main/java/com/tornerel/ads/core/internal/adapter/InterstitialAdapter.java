/*
 * Base class for interstitial ad adapters built on BaseAd. innerShow allows one show at a time
 * through mIsShowing. It posts work to a main-looper handler that tracks the show call, arms a
 * timeout message and then calls the subclass's show(Activity). Subclasses report ad events
 * through the notify* overrides, which forward them to mInnerAdListener. Per-load flags make sure
 * each of shown, click and close is tracked only once, and a new load resets those flags. A show
 * ends in one of three ways: the first close, an exception thrown by show, or the timeout handler,
 * which also marks the ad consumed.
 */
package com.tornerel.ads.core.internal.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.InterstitialData;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.lang.ref.WeakReference;

public abstract class InterstitialAdapter extends BaseAd {
    /**
     * What-code of the delayed message that ends a show which never reported a close.
     */
    private static final int MSG_SHOW_TIMEOUT = 4098;
    /**
     * Default show limit in seconds, used by getMaxShowTime.
     */
    private static final int MAX_SHOW_TIME = 180;

    /**
     * True from an accepted innerShow until the first close, a failed show or the timeout, and it
     * blocks any overlapping show.
     */
    private boolean mIsShowing;

    /**
     * Dedupe flags for one load, cleared in notifyAdLoaded.
     */
    private boolean mHasTrackShown;
    private boolean mHasTrackClick;
    private boolean mHasTrackClose;

    /**
     * Bound to the main looper, so the posted show and the timeout message both run on the UI
     * thread.
     */
    private Handler mUIHandler = new InterstitialTimeoutHandler(this);

    public InterstitialAdapter(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    @Deprecated
    public void innerShow() {
        // Passes mContext only when it is an Activity, and null otherwise.
        innerShow(mContext instanceof Activity? (Activity)mContext : null);
    }

    public void innerShow(@Nullable final Activity activity) {
        if (!innerIsReady() || mIsShowing) {
            return;
        }

        // Set before posting, so a second call made before the runnable runs is already rejected.
        mIsShowing = true;

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Tracking failures are caught on their own so they cannot stop the show
                    // below.
                    TorneRelAdsTracker.getInstance().trackAdCallShow(mLineItem, getLineItemRequestId(), innerGetInterstitialData());
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

                try {
                    int timeout = getMaxShowTime();
                    if (timeout > 0) {
                        // Seconds are converted to milliseconds, so the default 180 becomes 180000
                        // ms; a zero or negative value arms no timeout.
                        mUIHandler.sendEmptyMessageDelayed(MSG_SHOW_TIMEOUT, timeout * 1000);
                    }
                    // The show call is recorded before handing control to the subclass.
                    setCallShow();
                    show(activity);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    // Nothing is showing, so the show ends here and a later call may show the ad.
                    mUIHandler.removeMessages(MSG_SHOW_TIMEOUT);
                    mIsShowing = false;
                }
            }
        });
    }

    /**
     * Any Exception or Error from the subclass's getInterstitialData is turned into an empty
     * InterstitialData, so tracking calls always get a value.
     */
    private InterstitialData innerGetInterstitialData() {
        try {
            return getInterstitialData();
        }catch (Exception  | Error e) {
            e.printStackTrace();
        }
        return new InterstitialData();
    }

    protected InterstitialData getInterstitialData() {
        return new InterstitialData();
    }

    @Deprecated
    public boolean isShown() {
        // Reports whether a show is in progress, not whether the ad was actually displayed.
        return mIsShowing;
    }

    @Deprecated
    protected void show() {
    }

    protected abstract void show(@Nullable Activity activity);

    @Override
    protected int getMaxLoadTime() {
        return 60;
    }

    protected int getMaxShowTime() {
        return MAX_SHOW_TIME;
    }

    @Override
    protected void notifyAdLoaded() {
        super.notifyAdLoaded();

        // Drops a pending timeout from an earlier show so that it cannot consume the ad that has
        // just loaded.
        mUIHandler.removeMessages(MSG_SHOW_TIMEOUT);
        mHasTrackShown = false;
        mHasTrackClick = false;
        mHasTrackClose = false;

        // A load that arrives while the status is not loading counts as an auto request. It
        // finishes the load, gets a fresh request id and tracks a request. Otherwise this is an
        // ordinary requested load, which is marked loaded and timed.
        if (!getStatus().isStateLoading()) { // Auto Request
            LogUtil.d(TAG, "# ad auto request loaded");
            getStatus().finishLoad();
            generateLineItemRequestId();
            TorneRelAdsTracker.getInstance().trackAdRequest(mLineItem, getLineItemRequestId());
        } else {
            LogUtil.d(TAG, "# ad loaded");
            getStatus().markLoaded();
            logLoadSpentTime();
        }
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdLoaded(mLineItem.getId());
        }
    }

    @Override
    protected void notifyAdShown() {
        super.notifyAdShown();

        // Only the first shown event per load calls setShow and the listener; repeats are only
        // logged.
        if (!mHasTrackShown) {
            mHasTrackShown = true;
            LogUtil.d(TAG, "# ad shown");
            setShow();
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

        // The click is tracked once per load, but the listener below is told about every click.
        if (!mHasTrackClick) {
            mHasTrackClick = true;
            LogUtil.d(TAG, "# ad clicked");
            TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, getLineItemRequestId(), innerGetInterstitialData());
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

        // The timeout is cancelled on every close, even a repeated one.
        mUIHandler.removeMessages(MSG_SHOW_TIMEOUT);

        if (!mHasTrackClose) {
            mHasTrackClose = true;
            LogUtil.d(TAG, "# ad closed");

            // Consuming the ad and clearing mIsShowing happen only on the first close per load.
            setConsumed();

            mIsShowing = false;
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

    /**
     * Static, with a weak reference, so queued timeout messages do not keep the adapter alive.
     */
    private static class InterstitialTimeoutHandler extends Handler {
        private WeakReference<InterstitialAdapter> adRef;

        InterstitialTimeoutHandler(InterstitialAdapter ad) {
            super(Looper.getMainLooper());
            adRef = new WeakReference<>(ad);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            InterstitialAdapter interstitialAdapter = adRef.get();
            // If the adapter has already been collected, the message is ignored.
            if (interstitialAdapter == null) {
                return;
            }

            if (msg.what == MSG_SHOW_TIMEOUT) {
                LogUtil.d(interstitialAdapter.TAG, "Reach MaxShowTime: " +
                        interstitialAdapter.getMaxShowTime() + "s");

                // On timeout the ad is marked consumed and the show ends, so a reloaded ad can be
                // shown.
                interstitialAdapter.setConsumed();
                interstitialAdapter.mIsShowing = false;
            }
        }
    }
}
