/*
 * Base for one network's ad adapter bound to a single line item. It wraps the subclass hooks
 * loadAd, headerBidding, destroy, isReady and isHeaderBiddingReady with status tracking, timeouts
 * and listener forwarding. Callers go through the inner* methods, which check the AdStatus gates,
 * record the state change and create a request ID, then post the real hook to the main thread.
 * Each posted hook first schedules a delayed timeout message on the AdUIHandler; the notify*
 * success and failure paths remove that message, and if it fires first the handler reports a
 * timeout through the same failure path. A successful bid stores its response, and in SHUFFLE load
 * mode it starts the load directly.
 */
package com.tornerel.ads.core.internal.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.tornerel.ads.core.api.ad.config.AdConfig;
import com.tornerel.ads.core.api.ad.lifecycle.LifecycleListener;
import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfigs;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.listener.HeaderBiddingListener;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.bid.BidLossNotice;
import com.tornerel.ads.core.internal.bid.BidWinNotice;
import com.tornerel.ads.core.internal.adunit.LineItemConfig;
import com.tornerel.ads.core.internal.adunit.LoadStrategy;
import com.tornerel.ads.core.internal.adapter2.LifecycleManager;
import com.tornerel.ads.core.internal.listener.AdListener2;

import java.lang.ref.WeakReference;
import java.util.UUID;

abstract class BaseAd extends AdAdapter {
    /**
     * Message codes for the two delayed timeouts; each is removed by its matching success or
     * failure path, so only an unanswered request reaches AdUIHandler.
     */
    private static final int MSG_TIMEOUT = 0x1002;
    private static final int MSG_SET_HEADER_BIDDING_FAILED = 0x1003;

    /**
     * getClass() resolves on the actual instance, so this holds the subclass name rather than
     * BaseAd; setTag() may replace it.
     */
    protected String TAG = this.getClass().getSimpleName();
    Context mContext;
    LineItemConfig mLineItem;
    AdListener mAdListener;
    private Handler mUIHandler;
    /**
     * Holds the load, header-bidding and show state that gates canLoad, canHeaderBidding and the
     * ready checks, and times each phase.
     */
    private AdStatus mStatus;
    /**
     * Shared by a bid and the load that follows it: for header-bidding line items innerLoadAd
     * keeps the ID created in innerHeaderBidding.
     */
    private String mLineItemRequestId;
    private NetworkConfigs mNetworkConfigs;
    private AdConfig mAdConfig;
    private HeaderBiddingListener mHeaderBiddingListener;
    private LifecycleListener mLifecycleListener;
    boolean mIsDestroyed;
    AdListener2 mInnerAdListener;
    private com.tornerel.ads.core.internal.listener.HeaderBiddingListener mInnerHeaderBiddingListener;
    /**
     * Set only by a successful bid and cleared when a new bid round starts; win and loss notices
     * are sent only while it is non-null.
     */
    private HeaderBiddingResponse mBidResponse;
    /**
     * Allows a single win-or-loss notice per bid response; both notice flags are reset in
     * notifyHeaderBiddingSuccess.
     */
    private boolean mHasNotifyBidResult;
    private boolean mHasNotifyBidShow;

    /**
     * Runs first from the constructor, before any subclass field initializer has run, so an
     * override must not rely on its own class's fields.
     */
    protected void setTag() {
    }

    BaseAd(Context context, ILineItem lineItem) {
        setTag();
        mContext = context;
        mLineItem = (LineItemConfig) lineItem;
        // A virtual call from the constructor, so a subclass override of getMediationVersion also
        // runs before the subclass's fields are set.
        mLineItem.setInstanceId(getMediationVersion());
        LogUtil.d(TAG, "LineItem is: " + mLineItem.describe());
        mStatus = new AdStatus(mLineItem);
        mStatus.setErrorInterval(mLineItem.getRequestErrorTime());
        mStatus.setTag(mLineItem.getAdUnitConfig().getAdTypeName().concat("_").concat(mLineItem.getAdUnitConfig().getTruncatedId()));
        mUIHandler = new AdUIHandler(this);
        // Wrappers handed to subclasses: the network reports through these, and each call is
        // routed to an overridable notify* method so subclasses such as FeedAdapter can extend the
        // handling.
        mHeaderBiddingListener = new HeaderBiddingListener() {
            @Override
            public void onBidSuccess(HeaderBiddingResponse bidResponse) {
                notifyHeaderBiddingSuccess(bidResponse);
            }

            @Override
            public void onBidFailed(AdError error) {
                notifyHeaderBiddingFailed(error);
            }
        };
        mAdListener = new AdListener() {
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
        };
    }

    @Override
    public String getMediationVersion() {
        return "";
    }

    /**
     * A lower-cased random UUID, made once per header-bidding round, and once per load only for
     * line items that are not header bidding.
     */
    void generateLineItemRequestId() {
        mLineItemRequestId = UUID.randomUUID().toString().toLowerCase();
        LogUtil.d(TAG, "LineItem RequestId is: " + mLineItemRequestId);
    }

    /**
     * Clears the pending bid timeout first so it cannot report a failure after this success;
     * resetting both flags lets the new response be reported once for win or loss and once for
     * show.
     */
    private void notifyHeaderBiddingSuccess(HeaderBiddingResponse bidResponse) {
        mUIHandler.removeMessages(MSG_SET_HEADER_BIDDING_FAILED);
        mBidResponse = bidResponse;
        mHasNotifyBidResult = false;
        mHasNotifyBidShow = false;
        LogUtil.d(TAG, "HeaderBidding Success: " + bidResponse);
        getStatus().endHeaderBidding();
        if (mInnerHeaderBiddingListener != null)
            mInnerHeaderBiddingListener.onHeaderBiddingSuccess(mLineItem.getId(), mBidResponse);
        long spentTime = getStatus().getHeaderBiddingDuration();
        LogUtil.d(TAG, "HeaderBidding Success SpentTime is " + spentTime + "ms");
        // In SHUFFLE mode a winning bid is loaded at once; other modes leave loading to a later
        // innerLoadAd call.
        if (mLineItem.getAdUnitConfig().getLoadMode() == LoadStrategy.LoadMode.SHUFFLE) {
            innerLoadAd();
        }
    }

    /**
     * Reached from the network listener or from the bid timeout message; the error is tagged with
     * this line item and the time spent before failing.
     */
    private void notifyHeaderBiddingFailed(AdError error) {
        mUIHandler.removeMessages(MSG_SET_HEADER_BIDDING_FAILED);
        getStatus().onHeaderBiddingError(error);
        error.setLineItem(mLineItem);
        error.setLineItemFailedSpentTime(getStatus().getHeaderBiddingFailDuration());
        LogUtil.e(TAG, "HeaderBidding Failed, Error is:\n" + error);
        if (mInnerHeaderBiddingListener != null)
            mInnerHeaderBiddingListener.onHeaderBiddingFailed(mLineItem.getId(), error);
    }

    private void notifyHeaderBidding() {
        LogUtil.d(TAG, "HeaderBidding...");
        getStatus().startHeaderBidding();
    }

    protected AdListener getListener() {
        return mAdListener;
    }

    @Override
    public AdStatus getStatus() {
        return mStatus;
    }

    @Override
    public ILineItem getLineItem() {
        return mLineItem;
    }

    @Override
    public String getLineItemRequestId() {
        return mLineItemRequestId;
    }

    public int getNetworkId() {
        return mLineItem.getNetwork().getNetworkId();
    }

    protected HeaderBiddingListener getHeaderBiddingListener() {
        return mHeaderBiddingListener;
    }

    public void setNetworkConfigs(NetworkConfigs networkConfigs) {
        mNetworkConfigs = networkConfigs;
    }

    protected NetworkConfigs getNetworkConfigs() {
        return mNetworkConfigs;
    }

    protected <C> C getNetworkConfig(Class<C> configClass) {
        return mNetworkConfigs != null ? mNetworkConfigs.getNetworkConfig(configClass) : null;
    }

    protected <C> C getNetworkConfigOrGlobal(Class<C> configClass) {
        return mNetworkConfigs != null ? mNetworkConfigs.getNetworkConfigOrGlobal(configClass)
                : NetworkConfigs.getGlobalNetworkConfig(configClass);
    }

    public void setAdConfig(AdConfig adConfig) {
        mAdConfig = adConfig;
    }

    public AdConfig getAdConfig() {
        return mAdConfig;
    }

    @Override
    public void setAdListener(AdListener2 adListener) {
        mInnerAdListener = adListener;
    }

    @Override
    public void setHeaderBiddingListener(com.tornerel.ads.core.internal.listener.HeaderBiddingListener bidListener) {
        mInnerHeaderBiddingListener = bidListener;
    }

    @Override
    public boolean innerHeaderBidding() {
        // A round starts only when nothing is loaded, no bid is ready and the status allows a bid;
        // the return value tells whether one was started.
        if (canHeaderBidding()) {
            // Drops the previous round's response so no win or loss notice can be sent for it any
            // more.
            mBidResponse = null;
            LogUtil.d(TAG, "can HeaderBidding");
            notifyHeaderBidding();
            generateLineItemRequestId();
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Scheduled before headerBidding() so that a subclass reporting
                        // synchronously inside it removes the message; the default of 10 s gives a
                        // 10000 ms delay.
                        mUIHandler.sendEmptyMessageDelayed(MSG_SET_HEADER_BIDDING_FAILED, getMaxHeaderBiddingTime() * 1000);
                        headerBidding();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean innerCanHeaderBidding() {
        return canHeaderBidding();
    }

    boolean canHeaderBidding() {
        return !innerIsReady() && !innerIsHeaderBiddingReady() && getStatus().canHeaderBid();
    }

    @Override
    public boolean innerIsHeaderBiddingReady() {
        boolean isHeaderBiddingReady = true;
        try {
            isHeaderBiddingReady = isHeaderBiddingReady();
        } catch (Exception | Error e) {
            // a failing check counts as ready
        }
        // Both the status validity and the subclass check must pass, so the status alone can make
        // this false.
        return getStatus().isHeaderBiddingReadyValid() && isHeaderBiddingReady;
    }

    @Override
    public void innerNotifyHeaderBiddingWin(BidWinNotice notice) {
        // Only header-bidding line items with a stored response send a notice, and only the first
        // win or loss after that response counts; later calls are ignored.
        if (mLineItem.isHeaderBidding() && mBidResponse != null && !mHasNotifyBidResult) {
            mHasNotifyBidResult = true;
            // Rebuilt so the subclass receives this adapter's own bid response, keeping only the
            // win type and beat price from the caller's notice.
            notice = BidWinNotice.Builder(notice.getWinType())
                    .setBidResponse(mBidResponse)
                    .setBeatPrice(notice.getBeatPrice())
                    .build();
            LogUtil.d(TAG, "NotifyHeaderBiddingWin: " + notice);
            try {
                notifyHeaderBiddingWin(notice);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void innerNotifyHeaderBiddingLoss(BidLossNotice notice) {
        if (mLineItem.isHeaderBidding() && mBidResponse != null && !mHasNotifyBidResult) {
            mHasNotifyBidResult = true;
            BidLossNotice lossNotice = BidLossNotice.Builder(notice.getLossType())
                    .setBidResponse(mBidResponse)
                    .setWinnerPrice(notice.getWinnerPrice())
                    .build();
            LogUtil.d(TAG, "NotifyHeaderBiddingLoss: " + notice);
            // A loss also marks the header-bidding phase done in the status, as starting the load
            // of a bid does.
            getStatus().markHeaderBiddingDone();
            try {
                notifyHeaderBiddingLoss(lossNotice);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean innerLoadAd() {
        // Returns false with no side effects when canLoad() refuses; otherwise records loading at
        // once and runs the subclass load later on the main thread.
        if (canLoad()) {
            LogUtil.d(TAG, mLineItem.isHeaderBidding() ? "# loadAd From HeaderBidding" : "# loadAd");
            notifyAdLoading();
            // Header-bidding loads reuse the request ID of their bid round, so both are reported
            // under one ID.
            if (!mLineItem.isHeaderBidding())
                generateLineItemRequestId();
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The lifecycle listener is fetched once and cached; a null result just
                        // skips registration and is asked for again on the next load.
                        if (mLifecycleListener == null) {
                            mLifecycleListener = getLifecycleListener();
                        }
                        if (mLifecycleListener != null) {
                            LifecycleManager.getInstance().addLifecycleListener(mLifecycleListener);
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                    try {
                        // Scheduled before loadAd() for the same reason as the bid timeout, so a
                        // synchronous result removes it; the default of 30 s gives 30000 ms.
                        mUIHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, getMaxLoadTime() * 1000);
                        setHeaderBiddingConsumed();
                        if (mLineItem.isHeaderBidding()) LogUtil.d(TAG, "setHeaderBiddingConsumed");
                        loadAd();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }

                }
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean innerCanLoad() {
        return canLoad();
    }

    protected boolean canLoad() {
        // Example: a header-bidding line item with no ready bid returns false even when the status
        // allows loading, while any other line item needs only to be not ready and allowed by the
        // status.
        return mLineItem.isHeaderBidding()
                ? innerIsHeaderBiddingReady() && !innerIsReady() && getStatus().canLoad()
                : !innerIsReady() && getStatus().canLoad();
    }

    @Override
    public boolean innerIsReady() {
        boolean isReady = true;
        try {
            isReady = isReady();
        } catch (Exception | Error e) {
            // a failing check counts as ready
        }
        // As with the header-bidding check, a valid status and the subclass result must both hold.
        return getStatus().isReadyValid() && isReady;
    }

    @Override
    public void innerDestroy() {
        LogUtil.d(TAG, "# destroy");
        // Unregisters synchronously, while the subclass destroy() runs later on the main thread;
        // mIsDestroyed is already true before that posted call runs.
        LifecycleManager.getInstance().removeLifecycleListener(mLifecycleListener);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    destroy();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });
        mIsDestroyed = true;
    }

    @Override
    public int compareTo(@NonNull AdAdapter other) {
        // Ordering comes entirely from the line items; the other adapter's line item must be a
        // LineItemConfig or the cast throws.
        return mLineItem.compareLineItem((LineItemConfig) other.getLineItem());
    }

    protected boolean isHeaderBiddingReady() {
        return true;
    }

    /**
     * In seconds; multiplied by 1000 when the timeout message is scheduled.
     */
    protected int getMaxHeaderBiddingTime() {
        return 10;
    }

    /**
     * In seconds; multiplied by 1000 when the load timeout is scheduled.
     */
    protected int getMaxLoadTime() {
        return 30;
    }

    protected boolean isReady() {
        return true;
    }

    protected abstract void loadAd();

    protected void headerBidding() {
    }

    protected abstract void destroy();

    private void notifyAdLoading() {
        LogUtil.d(TAG, "# ad loading");
        getStatus().startLoading();
    }

    protected void notifyAdLoaded() {
        // Subclasses that override this must call super so the pending load timeout is cleared.
        mUIHandler.removeMessages(MSG_TIMEOUT);
    }

    protected void logLoadSpentTime() {
        long spentTime = getStatus().getLoadDuration();
        LogUtil.d(TAG, "Load Success SpentTime is " + spentTime / 1000f + "s");
    }

    /**
     * The base handling sends the header-bidding SHOW notice; subclasses add their own show
     * reporting after calling super.
     */
    protected void notifyAdShown() {
        notifyHeaderBiddingWinShow();
    }

    private void notifyHeaderBiddingWinShow() {
        // Sent at most once per bid response, apart from the flag that guards the win-or-loss
        // notice.
        if (mLineItem.isHeaderBidding() && !mHasNotifyBidShow) {
            mHasNotifyBidShow = true;
            BidWinNotice notice = BidWinNotice
                    .Builder(BidWinNotice.WinType.SHOW)
                    .setBidResponse(mBidResponse)
                    .build();
            LogUtil.d(TAG, "NotifyHeaderBiddingWin: " + notice);
            try {
                notifyHeaderBiddingWin(notice);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    protected void notifyHeaderBiddingWin(BidWinNotice notice) {
    }

    protected void notifyHeaderBiddingLoss(BidLossNotice notice) {
    }

    protected void notifyAdClicked() {
    }

    protected void notifyAdClosed() {
    }

    /**
     * Reached from the network listener or from the load timeout; removing the message keeps a
     * timeout from reporting a second failure.
     */
    protected void notifyAdLoadFailed(AdError error) {
        mUIHandler.removeMessages(MSG_TIMEOUT);
        getStatus().onLoadError(error);
        error.setLineItem(mLineItem);
        error.setLineItemFailedSpentTime(getStatus().getFailDuration());
        LogUtil.e(TAG, "Load Failed, Error is:\n" + error);
    }

    /**
     * With setShow and setConsumed below this marks the show lifecycle in the status: the request
     * timer starts here, ends in setShow, and setConsumed marks the state destroyed and resets the
     * line item's updated eCPM.
     */
    void setCallShow() {
        LogUtil.d(TAG, "# setCallShow");
        getStatus().startRequestTimer();
    }

    void setShow() {
        LogUtil.d(TAG, "# setShow");
        getStatus().markRequestEnd();
    }

    void setConsumed() {
        LogUtil.d(TAG, "# setConsumed");
        getStatus().markStateDestroyed();
        mLineItem.resetUpdatedEcpm();
    }

    /**
     * Runs on the main thread just before loadAd(), so a bid is marked done once its load starts.
     */
    private void setHeaderBiddingConsumed() {
        getStatus().markHeaderBiddingDone();
    }

    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    /**
     * Bound to the main looper, so timeout handling runs on the UI thread like the posted hooks.
     * The weak reference keeps a pending delayed message from holding the adapter; if the adapter
     * has been collected, the message is dropped.
     */
    public static class AdUIHandler extends Handler {
        private WeakReference<BaseAd> adapterRef;

        AdUIHandler(BaseAd adapter) {
            super(Looper.getMainLooper());
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseAd adapter = adapterRef.get();
            if (adapter == null) return;
            switch (msg.what) {
                case MSG_TIMEOUT:
                    adapter.notifyAdLoadFailed(AdError.TIMEOUT()
                            .appendError("TimeOut After MaxLoadTime: " + adapter.getMaxLoadTime() + "s"));
                    break;
                case MSG_SET_HEADER_BIDDING_FAILED:
                    adapter.notifyHeaderBiddingFailed(AdError.TIMEOUT()
                            .appendError("TimeOut After MaxHeaderBiddingTime: " + adapter.getMaxHeaderBiddingTime() + "s"));
                    break;
            }
        }
    }
}
