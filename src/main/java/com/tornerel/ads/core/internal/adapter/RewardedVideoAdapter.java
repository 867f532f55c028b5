/*
 * Base class for rewarded video ad adapters built on BaseAd, with the same show, timeout and
 * dedupe flow as the interstitial adapter. The constructor installs a RewardedVideoAdListener as
 * mAdListener, which turns each network callback into the matching notify* method. innerShow posts
 * the show to a main-looper handler, tracks the show call and arms a timeout message. The first
 * close, a failed show or the timeout ends the show, and the close and the timeout also consume
 * the ad. Video start, video completion, reward and reward-failure events are forwarded on every
 * call, with no dedupe, to mInnerAdListener cast to InnerRewardedAdListener.
 */
package com.tornerel.ads.core.internal.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.RewardedVideoData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.listener.InnerRewardedAdListener;

import java.lang.ref.WeakReference;

public abstract class RewardedVideoAdapter extends BaseAd {
    /**
     * What-code of the delayed message that ends a show which never reported a close.
     */
    private static final int MSG_SHOW_TIMEOUT = 4098;
    /**
     * Default show limit in seconds, returned by getMaxShowTime.
     */
    private static final int MAX_SHOW_TIME = 180;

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
    private Handler mUIHandler = new RewardedTimeoutHandler(this);

    public RewardedVideoAdapter(Context context, ILineItem lineItem) {
        super(context, lineItem);

        // Each callback is routed to the notify* method of the same name, so subclasses report
        // through this listener and the bookkeeping below runs.
        mAdListener = new RewardedVideoAdListener() {
            @Override
            public void onAdLoaded() {
                notifyAdLoaded();
            }

            @Override
            public void onAdShown() {
                notifyAdShown();
            }

            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }

            @Override
            public void onAdClosed() {
                notifyAdClosed();
            }

            @Override
            public void onAdFailedToLoad(AdError error) {
                notifyAdLoadFailed(error);
            }

            @Override
            public void onVideoStarted() {
                notifyVideoStart();
            }

            @Override
            public void onVideoCompleted() {
                notifyVideoCompleted();
            }

            @Override
            public void onRewarded(RewardedVideoAd.RewardItem rewardItem) {
                notifyRewarded(rewardItem);
            }

            @Override
            public void onRewardFailed() {
                notifyRewardFailed();
            }
        };
    }

    @Override
    protected RewardedVideoAdListener getListener() {
        // The constructor sets mAdListener to a RewardedVideoAdListener, which is what this cast
        // relies on.
        return (RewardedVideoAdListener) mAdListener;
    }

    @Deprecated
    public void innerShow() {
        // Passes mContext only when it is an Activity, and null otherwise.
        innerShow(mContext instanceof Activity ? (Activity) mContext : null);
    }

    public void innerShow(@Nullable final Activity activity) {
        // Returns quietly when not ready or already showing; mIsShowing clears on the first close,
        // the show timeout or a failed show.
        if (!innerIsReady() || mIsShowing) {
            return;
        }

        // Set before posting, so a second call made before the runnable runs is rejected.
        mIsShowing = true;

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Tracking failures are caught on their own so they cannot stop the show
                    // below.
                    TorneRelAdsTracker.getInstance().trackAdCallShow(mLineItem, getLineItemRequestId(), innerGetRewardedVideoData());
                } catch (Exception  | Error e) {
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
                } catch (Exception  | Error e) {
                    e.printStackTrace();
                    // Nothing is showing, so the show ends here and a later call may show the ad.
                    mUIHandler.removeMessages(MSG_SHOW_TIMEOUT);
                    mIsShowing = false;
                }

            }
        });
    }

    /**
     * Any Exception or Error from the subclass's getRewardedVideoData is turned into an empty
     * RewardedVideoData, so tracking calls always get a value.
     */
    private RewardedVideoData innerGetRewardedVideoData() {
        try {
            return getRewardedVideoData();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return new RewardedVideoData();
    }

    protected RewardedVideoData getRewardedVideoData() {
        return new RewardedVideoData();
    }

    @Deprecated
    protected void show() {}

    protected abstract void show(@Nullable Activity activity);

    @Override
    protected int getMaxLoadTime() {
        return 60;
    }

    protected int getMaxShowTime() {
        return MAX_SHOW_TIME;
    }

    @Deprecated
    public void setRewardData(RewardedVideoAd.RewardInData rewardInData) {}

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
            TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, getLineItemRequestId(), innerGetRewardedVideoData());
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
            // Clearing mIsShowing and consuming the ad happen only on the first close per load.
            mIsShowing = false;
            setConsumed();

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
     * The four video and reward notifiers run on every event. Each one requires a non-null
     * mInnerAdListener to be an InnerRewardedAdListener, or the cast throws.
     */
    private void notifyVideoStart() {
        LogUtil.d(TAG, "# video start");
        if (mInnerAdListener != null) {
            ((InnerRewardedAdListener) mInnerAdListener).onVideoStarted(mLineItem.getId());
        }
    }

    private void notifyVideoCompleted() {
        LogUtil.d(TAG, "# video completed");
        if (mInnerAdListener != null) {
            ((InnerRewardedAdListener) mInnerAdListener).onVideoCompleted(mLineItem.getId());
        }
    }

    private void notifyRewarded(RewardedVideoAd.RewardItem rewardItem) {
        LogUtil.d(TAG, "# rewarded");
        if (mInnerAdListener != null) {
            ((InnerRewardedAdListener) mInnerAdListener).onRewarded(mLineItem.getId(), rewardItem);
        }
    }

    private void notifyRewardFailed() {
        LogUtil.d(TAG, "# reward failed");
        if (mInnerAdListener != null) {
            ((InnerRewardedAdListener) mInnerAdListener).onRewardFailed(mLineItem.getId());
        }
    }

    /**
     * Static, with a weak reference, so queued timeout messages do not keep the adapter alive.
     */
    private static class RewardedTimeoutHandler extends Handler {
        private WeakReference<RewardedVideoAdapter> adRef;

        RewardedTimeoutHandler(RewardedVideoAdapter ad) {
            super(Looper.getMainLooper());
            adRef = new WeakReference<>(ad);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            RewardedVideoAdapter rewardedVideoAdapter = adRef.get();
            // If the adapter has already been collected, the message is ignored.
            if (rewardedVideoAdapter == null) {
                return;
            }

            if (msg.what == MSG_SHOW_TIMEOUT) {
                LogUtil.d(rewardedVideoAdapter.TAG, "Reach MaxShowTime: " +
                        rewardedVideoAdapter.getMaxShowTime() + "s");

                // The timeout consumes the ad and ends the show, so a reloaded ad can be shown.
                rewardedVideoAdapter.setConsumed();
                rewardedVideoAdapter.mIsShowing = false;
            }
        }
    }
}
