/*
 * Adds periodic reloading, size rules and once-per-ad event tracking to BaseAd for banner-style
 * ads. Loads and header bids are held back until a refresh interval has passed since the last
 * load. That interval is reset to the line item's value on success and grows by 1.5 times on each
 * failure, capped at 150000 ms. Each lifecycle notification (loaded, shown, clicked, closed,
 * failed) uses per-ad flags so its tracking fires once per loaded ad, then forwards to the inner
 * listener. Deprecated helpers watch a container's window visibility and poll on the main thread
 * until the container is on screen, then report an impression.
 */
package com.tornerel.ads.core.internal.adapter;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.ImpressionListener;
import com.tornerel.ads.core.api.listener.VisibilityChangeListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.BannerData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.internal.impression.ImpressionTracker;
import com.tornerel.ads.core.internal.impression.SimpleImpressionInterface;

import java.lang.ref.WeakReference;

// Banner Flavor
public abstract class RefreshableAdapter extends BaseAd {
    /**
     * Message code for the polling impression check; callers remove pending copies before sending,
     * so one check is normally queued at a time.
     */
    private final static int MSG_AD_CHECK_IMP = 0x1000;
    /**
     * With 1, the vertical checks allow up to 99% of the view's height to be off screen.
     */
    private final static int MIN_VIEWABILITY_PERCENTAGE = 1;

    /**
     * Cap in ms for the failure backoff of mRefreshInterval.
     */
    private final int MAX_REFRESH_INTERVAL = 150000;
    private final double BACKOFF_FACTOR = 1.5;

    /**
     * Bound to the main looper and holding the adapter only weakly, so queued checks neither run
     * off the UI thread nor keep a discarded adapter alive.
     */
    private Handler mUIHandler = new ImpressionHandler(this);
    @Deprecated
    private boolean mIsImpressed;
    /**
     * Once-per-ad guards for call-show, shown, click and close tracking; notifyAdLoaded clears all
     * four so every newly loaded ad reports each event again.
     */
    private boolean mHasTrackCallShow;
    private boolean mHasTrackShown;
    private boolean mHasTrackClick;
    private boolean mHasTrackClose;

    private ImpressionListener mImpressionListener;
    private VisibilityChangeListener mVisibilityChangeListener;
    @Deprecated
    private ViewGroup mRegisterImpViewGroup;
    /**
     * Current minimum wait in ms between loads; it starts at 0, which lets the first load through
     * once any time has elapsed.
     */
    private int mRefreshInterval;
    private int mScreenWidth;

    /**
     * Because the width is captured only here, getWidth keeps returning values based on the
     * display as it was when the adapter was created.
     */
    public RefreshableAdapter(Context context, ILineItem lineItem) {
        super(context, lineItem);
        // This is the screen width in pixels, read once at construction.
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public int getRefreshInterval() {
        return mRefreshInterval;
    }

    /**
     * Any value set here is overwritten by the next load success or failure.
     */
    public void setRefreshInterval(int refreshInterval) {
        mRefreshInterval = refreshInterval;
    }

    /**
     * Both the base checks and the refresh gate must pass before header bidding may start.
     */
    @Override
    boolean canHeaderBidding() {
        return super.canHeaderBidding() && hasPassBannerRefreshInterval();
    }

    /**
     * The refresh gate is tested first, so super.canLoad is skipped entirely while the interval
     * has not yet elapsed.
     */
    @Override
    protected boolean canLoad() {
        return hasPassBannerRefreshInterval() && super.canLoad();
    }

    /**
     * A configured interval of 0 turns gating off. Otherwise the reference time is the recorded
     * load end time, or the start time when no end is recorded; the check passes only when
     * strictly more than mRefreshInterval ms have elapsed. Example: end at T with interval 30000
     * allows a load from T+30001.
     */
    private boolean hasPassBannerRefreshInterval() {
        if (mLineItem.getBannerRefreshInterval() == 0) {
            LogUtil.d(TAG, "Don't Has Refresh Interval");
            return true;
        }
        long lastEndTime = getStatus().getLoadEndTime() > 0 ?
                getStatus().getLoadEndTime() : getStatus().getLoadStartTime();
        boolean ret = System.currentTimeMillis() - lastEndTime > mRefreshInterval;
        LogUtil.d(TAG, "hasPassBannerRefreshInterval: " + ret);
        return ret;
    }

    public abstract View getAdView();

    /**
     * Any Exception or Error thrown by the subclass is swallowed and yields null; call-show
     * tracking is armed only for a non-null view.
     */
    public View innerGetAdView() {
        View adView = null;
        try {
            adView = getAdView();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        trackCallShow(adView);

        return adView;
    }

    /**
     * Only the first non-null view per loaded ad is tracked. When the tracker reports the
     * impression it destroys itself first, so call-show is recorded and reported once with the
     * current banner data.
     */
    private void trackCallShow(View adView) {
        if (!mHasTrackCallShow && adView != null) {
            mHasTrackCallShow = true;
            final ImpressionTracker tracker = new ImpressionTracker(mContext);
            tracker.setIsInnerAdapter(true);
            tracker.track(adView, new SimpleImpressionInterface() {
                @Override
                public void recordImpression(View view) {
                    tracker.destroy();
                    setCallShow();
                    TorneRelAdsTracker.getInstance().trackAdCallShow(mLineItem, getLineItemRequestId(),
                            innerGetBannerData());
                }
            });
        }
    }

    @Deprecated
    public abstract String getHtml();

    /**
     * Returns pixels. For the Facebook network the 320x50, 300x250 and 320x100 sizes stretch to
     * the full screen width; other networks use the dp size converted to pixels. Smart banners and
     * unknown sizes use the screen width.
     */
    public int getWidth() {
        switch (mLineItem.getBannerAdSize()) {
            case BANNER_320_50:
                return mLineItem.getNetwork() == Network.FACEBOOK ? mScreenWidth
                        : ScreenUtil.dp2px(mContext, 320);
            case BANNER_300_250:
                return mLineItem.getNetwork() == Network.FACEBOOK ? mScreenWidth
                        : ScreenUtil.dp2px(mContext, 300);
            case BANNER_320_100:
                return mLineItem.getNetwork() == Network.FACEBOOK ? mScreenWidth
                        : ScreenUtil.dp2px(mContext, 320);
            case BANNER_728_90:
                return ScreenUtil.dp2px(mContext, 728);
            case BANNER_468_60:
                return ScreenUtil.dp2px(mContext, 468);
            case SMART_BANNER:
                return mScreenWidth;
            default:
                return mScreenWidth;
        }
    }

    /**
     * Facebook 320x100 banners get 90dp instead of 100dp; smart banners defer to
     * getSmartBannerHeight, and unknown sizes fall back to 50dp.
     */
    public int getHeight() {
        switch (mLineItem.getBannerAdSize()) {
            case BANNER_320_50:
                return ScreenUtil.dp2px(mContext, 50);
            case BANNER_300_250:
                return ScreenUtil.dp2px(mContext, 250);
            case BANNER_320_100:
                return mLineItem.getNetwork() == Network.FACEBOOK ?
                        ScreenUtil.dp2px(mContext, 90) : ScreenUtil.dp2px(mContext, 100);
            case BANNER_728_90:
                return ScreenUtil.dp2px(mContext, 90);
            case BANNER_468_60:
                return ScreenUtil.dp2px(mContext, 60);
            case SMART_BANNER:
                return getSmartBannerHeight(mContext);
            default:
                return ScreenUtil.dp2px(mContext, 50);
        }
    }

    /**
     * Defaults to 50dp; subclasses can override it for smart banners only.
     */
    protected int getSmartBannerHeight(Context context) {
        return ScreenUtil.dp2px(context, 50);
    }

    @Deprecated
    protected void resume() {
        LogUtil.d(TAG, "resume Unity");
    }

    @Deprecated
    protected void pause() {
        LogUtil.d(TAG, "pause Unity");
    }

    /**
     * When the status is not in a loading state, the network refreshed on its own. The adapter
     * then closes the load, resets the timer, issues a new request id, and reports the request and
     * loaded events itself with 0 ms spent. It also calls innerGetAdView to arm call-show
     * tracking. Otherwise the load is simply marked as done and timed.
     */
    @Override
    protected void notifyAdLoaded() {
        super.notifyAdLoaded();
        // The flags must be cleared before innerGetAdView below, since trackCallShow skips its
        // work while mHasTrackCallShow is still set.
        mHasTrackCallShow = false;
        mHasTrackShown = false;
        mHasTrackClick = false;
        mHasTrackClose = false;
        if (!getStatus().isStateLoading()) {
            LogUtil.d(TAG, "# ad auto request loaded");
            getStatus().finishLoad();
            getStatus().resetRequestTimer();
            // The new id must exist before the tracking calls so they all report the same request.
            generateLineItemRequestId();
            TorneRelAdsTracker.getInstance().trackAdRequest(mLineItem, getLineItemRequestId());
            TorneRelAdsTracker.getInstance().trackAdUnitRequest(mLineItem.getAdUnit());
            TorneRelAdsTracker.getInstance().trackAdUnitLoaded(mLineItem.getAdUnit(), 0L);
            innerGetAdView();
        } else {
            LogUtil.d(TAG, "# ad loaded");
            getStatus().markLoaded();
            logLoadSpentTime();
        }
        // Success drops any backoff back to the configured interval.
        mRefreshInterval = mLineItem.getBannerRefreshInterval();
        LogUtil.d(TAG, "reset refresh interval: " + mRefreshInterval + "ms");
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdLoaded(mLineItem.getId());
        }
    }

    /**
     * If the subclass throws, an empty BannerData is used so tracking calls still receive data.
     */
    private BannerData innerGetBannerData() {
        try {
            return getBannerData();
        } catch (Exception | Error e) {
            e.printStackTrace();
            return new BannerData();
        }
    }

    protected BannerData getBannerData() {
        return new BannerData();
    }

    /**
     * Synchronized so concurrent callbacks cannot both pass the flag check. Only the first call
     * per loaded ad marks the ad shown and consumed and notifies the listener; later calls just
     * log.
     */
    @Override
    protected synchronized void notifyAdShown() {
        super.notifyAdShown();
        if (!mHasTrackShown) {
            mHasTrackShown = true;
            LogUtil.d(TAG, "# ad shown");
            setShow();
            setConsumed();
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdShown(mLineItem.getId());
            }
        } else {
            LogUtil.d(TAG, "# ad shown again");
        }
    }

    /**
     * Tracking and setConsumed run on the first click per loaded ad only, but the inner listener
     * is told about every click.
     */
    @Override
    protected void notifyAdClicked() {
        super.notifyAdClicked();
        if (!mHasTrackClick) {
            mHasTrackClick = true;
            LogUtil.d(TAG, "# ad clicked");
            setConsumed();
            TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, getLineItemRequestId(), innerGetBannerData());
        } else {
            LogUtil.d(TAG, "# ad clicked again");
        }
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdClicked(mLineItem.getId());
        }
    }

    @Override
    protected void notifyAdClosed() {
        super.notifyAdClosed();
        if (!mHasTrackClose) {
            mHasTrackClose = true;
            LogUtil.d(TAG, "# ad closed");
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdClosed(mLineItem.getId());
            }
        } else {
            LogUtil.d(TAG, "# ad closed again");
        }
    }

    /**
     * On a network-driven refresh a new request id is issued and the request events are reported
     * before the base failure handling runs. Then the interval backs off: from 0 it takes the
     * configured value, otherwise it is multiplied by 1.5 and capped.
     */
    @Override
    protected void notifyAdLoadFailed(AdError adError) {
        if (!getStatus().isStateLoading()) {
            LogUtil.e(TAG, "# ad auto request failed");
            generateLineItemRequestId();
            TorneRelAdsTracker.getInstance().trackAdRequest(mLineItem, getLineItemRequestId());
            TorneRelAdsTracker.getInstance().trackAdUnitRequest(mLineItem.getAdUnit());
        } else {
            LogUtil.e(TAG, "# ad failed");
        }
        super.notifyAdLoadFailed(adError);
        if (mRefreshInterval == 0) {
            mRefreshInterval = mLineItem.getBannerRefreshInterval();
        } else {
            // The cast truncates. Starting from 30000: 45000, 67500, 101250, then 151875 capped to
            // 150000.
            mRefreshInterval = (int) Math.min(MAX_REFRESH_INTERVAL, mRefreshInterval * BACKOFF_FACTOR);
        }
        LogUtil.d(TAG, "update refresh interval: " + mRefreshInterval + "ms");
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdFailedToLoad(mLineItem.getId(), adError);
        }
    }

    /**
     * Null arguments are ignored. Both deprecated register methods share one watcher, so calling
     * either replaces the watcher view installed by the other.
     */
    @Deprecated
    protected void registerForImpression(ViewGroup adView, ImpressionListener listener) {
        if (adView == null || listener == null) {
            return;
        }
        mImpressionListener = listener;
        registerForImpression(adView);
    }

    @Deprecated
    protected void registerVisibilityChangeListener(ViewGroup adView, VisibilityChangeListener listener) {
        if (adView == null || listener == null) {
            return;
        }
        mVisibilityChangeListener = listener;
        registerForImpression(adView);
    }

    /**
     * Resets the impression flag and remembers the container for checkImpression. It then swaps
     * the first existing VisibilityWindowView child for a new one. The new view is 0x0 so it does
     * not affect layout, yet it still gets window visibility callbacks.
     */
    @Deprecated
    private void registerForImpression(ViewGroup adView) {
        mIsImpressed = false;
        mRegisterImpViewGroup = adView;

        VisibilityWindowView visibilityView = new VisibilityWindowView(adView.getContext(), new VisibilityCallback() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // The visibility listener hears every change, even after an impression, and
                // INVISIBLE is reported as false.
                if (mVisibilityChangeListener != null) {

                    if (visibility == View.VISIBLE) {
                        mVisibilityChangeListener.onVisibilityChange(true);
                    } else {
                        mVisibilityChangeListener.onVisibilityChange(false);
                    }
                }
                // GONE cancels the pending check, and VISIBLE restarts it after 500 ms. INVISIBLE
                // matches neither branch, so any queued check stays in place.
                if(mIsImpressed) return;
                if (visibility == View.GONE) {
                    if (mUIHandler != null) {
                        mUIHandler.removeMessages(MSG_AD_CHECK_IMP);
                        LogUtil.d(TAG, "window is gone, stop check ad imp");
                    }
                } else if (visibility == View.VISIBLE) {
                    if (mUIHandler != null) {
                        mUIHandler.removeMessages(MSG_AD_CHECK_IMP);
                        mUIHandler.sendEmptyMessageDelayed(MSG_AD_CHECK_IMP, 500);
                        LogUtil.d(TAG, "window is visible, resume check ad imp");
                    }
                }
            }
        });

        int childNum = adView.getChildCount();
        View oldVisibilityView = null;
        for (int i = 0; i < childNum; i++) {
            View child = adView.getChildAt(i);
            if (child instanceof VisibilityWindowView) {
                oldVisibilityView = child;
                break;
            }
        }

        if (oldVisibilityView != null) {
            adView.removeView(oldVisibilityView);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
        adView.addView(visibilityView, params);
    }

    /**
     * Sets the listener on the view and, recursively, on every descendant, replacing any click
     * listener each one had.
     */
    @Deprecated
    protected void registerForClick(View adView, View.OnClickListener listener) {
        if (adView == null || listener == null) {
            return;
        }
        if (adView instanceof ViewGroup) {
            adView.setOnClickListener(listener);
            ViewGroup view = (ViewGroup) adView;
            int count = view.getChildCount();
            for (int i = 0; i < count; i++) {
                registerForClick(view.getChildAt(i), listener);
            }
        } else {
            adView.setOnClickListener(listener);
        }
    }

    @Deprecated
    private interface VisibilityCallback {
        void onVisibilityChanged(int visibility);
    }

    /**
     * Forwards window visibility changes to the callback after the normal View handling.
     */
    @Deprecated
    private class VisibilityWindowView extends View {

        private VisibilityCallback callback;

        public VisibilityWindowView(Context context, VisibilityCallback callback) {
            super(context);
            this.callback = callback;
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            LogUtil.d(TAG, "visibility Changed: " + visibility);
            super.onWindowVisibilityChanged(visibility);
            if (callback != null) {
                callback.onVisibilityChanged(visibility);
            }
        }
    }

    /**
     * Does nothing once the adapter has been collected or destroyed, and in that case it does not
     * reschedule, so polling stops. A passing check sets mIsImpressed and notifies the listener
     * once; a failing one retries after 1000 ms.
     */
    @Deprecated
    private static class ImpressionHandler extends Handler {
        private WeakReference<RefreshableAdapter> adapterRef;

        ImpressionHandler(RefreshableAdapter adapter) {
            super(Looper.getMainLooper());
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RefreshableAdapter adapter = adapterRef.get();
            if (adapter == null) return;

            switch (msg.what) {
                case MSG_AD_CHECK_IMP:
                    if (!adapter.mIsDestroyed) {
                        LogUtil.d(adapter.TAG, "check ad impression");
                        if (adapter.checkImpression()) {
                            LogUtil.d(adapter.TAG, "ad impressed");
                            adapter.mIsImpressed = true;
                            if (adapter.mImpressionListener != null) {
                                adapter.mImpressionListener.onImpression();
                            }
                        } else {
                            sendEmptyMessageDelayed(MSG_AD_CHECK_IMP, 1000);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Every condition must hold: a context and a container that is attached, VISIBLE and at least
     * 0.9 alpha. The container must sit fully within the screen width, overhang the top or bottom
     * by no more than the offset, and the screen must be on and unlocked.
     */
    @Deprecated
    private boolean checkImpression() {
        if (mContext == null) {
            return false;
        }

        if (mRegisterImpViewGroup == null) {
            return false;
        }

        if (mRegisterImpViewGroup.getParent() == null) {
            return false;
        }

        if (mRegisterImpViewGroup.getVisibility() != View.VISIBLE) {
            return false;
        }

        // getAlpha exists only from API 11, so older devices skip the alpha test.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && mRegisterImpViewGroup.getAlpha() < 0.9f) {
            return false;
        }

        int width = mRegisterImpViewGroup.getWidth();
        int height = mRegisterImpViewGroup.getHeight();

        // A NullPointerException while reading the position counts as not visible.
        int[] location = new int[2];
        try {
            mRegisterImpViewGroup.getLocationOnScreen(location);
        } catch (NullPointerException e) {
            return false;
        }

        // Check if at least 1% of the view's height is on the screen.
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();

        // Check if the view is within the visible horizontal portion of the screen.
        if (location[0] < 0 || displayMetrics.widthPixels - location[0] < width) {
            return false;
        }
        // Example: a height of 150 gives (99 * 150) / 100 = 148.5, truncated to 148 px allowed off
        // screen at either edge.
        int offset = (int) ((100.0 - MIN_VIEWABILITY_PERCENTAGE) * height / 100);

        // Check if the view is within the visible vertical portion of the screen.
        if (location[1] < 0 && Math.abs(location[1]) > offset) {
            return false;
        }
        // This is how many pixels of the view extend below the bottom of the display; with height
        // 150, a top at heightPixels - 1 overhangs 149 and fails.
        if (location[1] + height - displayMetrics.heightPixels > offset) {
            return false;
        }

        // The screen state is checked last, after all the cheaper geometry tests.
        if (!checkScreenStatus()) {
            return false;
        }

        return true;
    }

    /**
     * Fails when the screen is off or the keyguard restricts input; any Exception or Error, such
     * as a missing system service, also counts as not visible.
     */
    @Deprecated
    private boolean checkScreenStatus() {
        try {
            PowerManager pm = ((PowerManager) (mContext.getSystemService(Context.POWER_SERVICE)));
            if (!pm.isScreenOn()) {
                return false;
            }
            KeyguardManager km = ((KeyguardManager) (mContext.getSystemService(Context.KEYGUARD_SERVICE)));
            if (km.inKeyguardRestrictedInputMode()) {
                return false;
            }
        } catch (Exception | Error err) {
            return false;
        }

        return true;
    }
}
