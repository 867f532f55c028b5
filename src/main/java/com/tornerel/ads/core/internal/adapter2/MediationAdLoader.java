/*
 * Drives one public ad object's loading. loadAd asks ConfigManager for the unit config, then on
 * the main thread builds or reuses an AdMediator. The mediator creates adapters through create and
 * reports events back through the callbacks at the bottom. Every event goes through dispatch,
 * which moves to the main thread, reschedules banner auto-refresh after a load or failure, records
 * the ready adapter on load, calls the public listener and then calls onReady for subclasses.
 * mRequestingConfig and the mediator's running state together make loadAd a no-op while a load is
 * in flight.
 */
package com.tornerel.ads.core.internal.adapter2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfigs;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.core.api.model.AdType;
import com.tornerel.ads.core.api.model.BannerAdSize;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.requestfilter.LineItemFilter;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adapter.InterstitialAdapter;
import com.tornerel.ads.core.internal.adapter.RefreshableAdapter;
import com.tornerel.ads.core.internal.adapter.RewardedVideoAdapter;
import com.tornerel.ads.core.internal.adunit.AdUnitConfig;
import com.tornerel.ads.core.internal.adunit.LineItemConfig;
import com.tornerel.ads.core.internal.config.ConfigManager;
import com.tornerel.ads.core.internal.listener.InnerRewardedAdListener;
import com.tornerel.ads.core.internal.mediator.AdMediator;
import com.tornerel.ads.core.internal.mediator.AdapterFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The loader behind the public ad objects: it fetches the unit config through ConfigManager, runs
 * an AdMediator over it (rebuilt only when the config changed) and hands the mediator's callbacks
 * to the public listener on the main thread. A banner unit with a refresh time loads again that
 * long after each result.
 */
public class MediationAdLoader<T extends AdAdapter> implements AdLoader, AdapterFactory<T>, InnerRewardedAdListener {
    private static final String TAG = "MediationAdLoader";
    /**
     * Event codes passed to dispatch; each maps to one listener callback.
     */
    private static final int LOADED = 0, SHOWN = 1, CLICKED = 2, CLOSED = 3, FAILED = 4,
            VIDEO_STARTED = 5, VIDEO_COMPLETED = 6, REWARDED = 7, REWARD_FAILED = 8;

    private final Context mContext;
    private final Class<T> mAdapterClass;
    /**
     * Posting to this handler moves config results, off-thread events and refresh reloads onto the
     * main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single shared Runnable, so removeCallbacks can cancel a pending refresh before a new one
     * is scheduled.
     */
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };
    private String mAdUnitId;
    private LineItemFilter mLineItemFilter;
    private NetworkConfigs mNetworkConfigs;
    private BannerAdSize mBannerAdSize;
    private AdListener mAdListener;
    private AdUnitConfig mAdUnit;
    private AdMediator<T> mMediator;
    /**
     * True from loadAd until the config arrives, so isLoading also covers the gap before a
     * mediator is running.
     */
    private boolean mRequestingConfig;
    /**
     * The adapter last reported loaded or taken for showing; it is read only by getReadyLineItem.
     */
    private T mReadyAd;

    public MediationAdLoader(Context context, Class<T> adapterClass) {
        mContext = context;
        mAdapterClass = adapterClass;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void setBannerAdSize(BannerAdSize bannerAdSize) {
        mBannerAdSize = bannerAdSize;
    }

    @Override
    public void setNetworkConfigs(NetworkConfigs networkConfigs) {
        mNetworkConfigs = networkConfigs;
    }

    @Override
    public List<AdAdapter> getReadyAds() {
        // Returns a new list, not the mediator's own, and null instead of an empty list before any
        // mediator exists.
        return mMediator != null ? new ArrayList<AdAdapter>(mMediator.getReadyAds()) : null;
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    @Override
    public void setLineItemFilter(LineItemFilter lineItemFilter) {
        mLineItemFilter = lineItemFilter;
    }

    @Override
    public void loadAd() {
        // A call made during a config request or while the mediator runs is dropped, so one loader
        // runs at most one load at a time.
        if (isLoading()) {
            LogUtil.d(TAG, "loadAd " + mAdUnitId + ": Is Loading");
            return;
        }
        // Set before the request, so a loadAd call made while the config is on its way is dropped.
        mRequestingConfig = true;
        ConfigManager.getInstance().requestAdUnitConfig(mContext, mAdUnitId, new ConfigManager.AdUnitCallback() {
            @Override
            public void onAdUnitLoaded(final AdUnitConfig adUnitConfig) {
                // Posting makes startMediator run on the main thread, whatever thread the callback
                // arrives on.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startMediator(adUnitConfig);
                    }
                });
            }
        });
    }

    private void startMediator(AdUnitConfig adUnit) {
        // Cleared first, so a failure below still lets the next loadAd proceed.
        mRequestingConfig = false;
        // A null config, or one with no line items for the filter, ends the load with an internal
        // error instead of starting a mediator.
        if (adUnit == null || !adUnit.hasLineItems(mLineItemFilter)) {
            dispatch(FAILED, AdError.INTERNAL_ERROR().appendError("No LineItem In AdUnit " + mAdUnitId));
            return;
        }
        // A size set on the view overrides the configured banner size on this config object.
        if (mBannerAdSize != null) {
            adUnit.setBannerAdSize(mBannerAdSize);
        }
        // While the config equals the last one, the same mediator is restarted; a new or changed
        // config gets a new mediator.
        if (mMediator == null || !adUnit.equals(mAdUnit)) {
            LogUtil.d(TAG, "New Mediator For AdUnit " + mAdUnitId);
            if (mMediator != null) {
                mMediator.destroy();
            }
            mAdUnit = adUnit;
            // This loader serves both as the mediator's adapter factory and as its listener.
            mMediator = new AdMediator<>(adUnit, mLineItemFilter, this);
            mMediator.setAdListener(this);
        }
        mMediator.start();
    }

    @Override
    public void setMuted(boolean muted) {
        LogUtil.d(TAG, "setMuted: " + muted);
    }

    @Override
    public boolean isLoading() {
        // Loading covers both the config request and the mediator's own run.
        return mRequestingConfig || (mMediator != null && mMediator.isRunning());
    }

    @Override
    public boolean isReady() {
        return mMediator != null && mMediator.isReady();
    }

    /**
     * The best ready adapter, or null. It becomes the one getReadyLineItem describes.
     */
    public T takeReadyAd() {
        // Asks the mediator on every call, so two calls may return different adapters; a null
        // result leaves the last recorded adapter in place.
        T readyAd = mMediator != null ? mMediator.getReadyAd() : null;
        if (readyAd != null) {
            mReadyAd = readyAd;
        }
        return readyAd;
    }

    /**
     * The line item of the adapter last reported loaded or taken to show.
     */
    public ILineItem getReadyLineItem() {
        return mReadyAd != null ? mReadyAd.getLineItem() : null;
    }

    /**
     * Called on the main thread with the ready adapter after the listener heard onAdLoaded.
     */
    protected void onReady(T readyAd) {
    }

    @Override
    public AdapterResult<T> create(LineItemConfig lineItem) {
        // After creation, the network configs set on this loader are handed to interstitial,
        // rewarded or refreshable adapters; any other kind gets none.
        AdapterResult<T> result = AdapterFactory.newAdapter(mContext, mAdapterClass, lineItem);
        if (result.adapter instanceof InterstitialAdapter) {
            ((InterstitialAdapter) result.adapter).setNetworkConfigs(mNetworkConfigs);
        } else if (result.adapter instanceof RewardedVideoAdapter) {
            ((RewardedVideoAdapter) result.adapter).setNetworkConfigs(mNetworkConfigs);
        } else if (result.adapter instanceof RefreshableAdapter) {
            ((RefreshableAdapter) result.adapter).setNetworkConfigs(mNetworkConfigs);
        }
        return result;
    }

    private void dispatch(final int event, final Object arg) {
        // Off the main thread, the call reposts itself with the same event and argument, so
        // listeners and onReady always run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(event, arg);
                }
            });
            return;
        }
        // Only banner units with auto refresh reschedule, and only on a load or a failure.
        if ((event == LOADED || event == FAILED) && mAdUnit != null
                && mAdUnit.getAdType() == AdType.Banner && mAdUnit.isAutoRefresh()) {
            // Removing first keeps one pending refresh, e.g. a load followed by a failure leaves
            // only the timer set by the failure.
            mHandler.removeCallbacks(mRefresh);
            // The refresh calls loadAd, which is dropped if a load is still running at that
            // moment.
            mHandler.postDelayed(mRefresh, mAdUnit.getRefreshTime());
        }
        // The ready adapter is taken before the listener runs, so getReadyLineItem is already set
        // inside onAdLoaded.
        T readyAd = event == LOADED ? takeReadyAd() : null;
        // With no listener the event is not reported, but refresh scheduling and onReady still
        // happen.
        AdListener listener = mAdListener;
        if (listener != null) {
            switch (event) {
                case LOADED:
                    listener.onAdLoaded();
                    break;
                case SHOWN:
                    listener.onAdShown();
                    break;
                case CLICKED:
                    listener.onAdClicked();
                    break;
                case CLOSED:
                    listener.onAdClosed();
                    break;
                case FAILED:
                    listener.onAdFailedToLoad((AdError) arg);
                    break;
                // Video and reward events exist only on RewardedVideoAdListener, hence the casts.
                case VIDEO_STARTED:
                    ((RewardedVideoAdListener) listener).onVideoStarted();
                    break;
                case VIDEO_COMPLETED:
                    ((RewardedVideoAdListener) listener).onVideoCompleted();
                    break;
                // The reward item may be null.
                case REWARDED:
                    ((RewardedVideoAdListener) listener).onRewarded((RewardedVideoAd.RewardItem) arg);
                    break;
                case REWARD_FAILED:
                    ((RewardedVideoAdListener) listener).onRewardFailed();
                    break;
            }
        }
        // onReady runs after the listener callback, so BannerAdView swaps in the new view after
        // onAdLoaded has been heard.
        if (readyAd != null) {
            onReady(readyAd);
        }
    }

    /**
     * The mediator callbacks ignore the line item id; each event is forwarded by its type only.
     */
    @Override
    public void onAdLoaded(String lineItemId) {
        dispatch(LOADED, null);
    }

    @Override
    public void onAdShown(String lineItemId) {
        dispatch(SHOWN, null);
    }

    @Override
    public void onAdClicked(String lineItemId) {
        dispatch(CLICKED, null);
    }

    @Override
    public void onAdClosed(String lineItemId) {
        dispatch(CLOSED, null);
    }

    @Override
    public void onAdFailedToLoad(String lineItemId, AdError error) {
        dispatch(FAILED, error);
    }

    @Override
    public void onVideoStarted(String lineItemId) {
        dispatch(VIDEO_STARTED, null);
    }

    @Override
    public void onVideoCompleted(String lineItemId) {
        dispatch(VIDEO_COMPLETED, null);
    }

    @Override
    public void onRewarded(String lineItemId, RewardedVideoAd.RewardItem rewardItem) {
        dispatch(REWARDED, rewardItem);
    }

    @Override
    public void onRewardFailed(String lineItemId) {
        dispatch(REWARD_FAILED, null);
    }
}
