/*
 * Public interstitial object. It forwards the unit id and listener to a MediationAdLoader of
 * InterstitialAdapter, and show takes the best ready adapter from the loader and shows it in the
 * given Activity. Load before show: when nothing is ready, show does nothing.
 */
package com.tornerel.ads.core.api.ad;

import android.app.Activity;
import android.content.Context;

import com.tornerel.ads.core.api.ad.config.AdSize;
import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adapter.InterstitialAdapter;
import com.tornerel.ads.core.internal.adapter2.MediationAdLoader;

/**
 * A full-screen ad of one ad unit, loaded through mediation.
 */
public class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private final MediationAdLoader<InterstitialAdapter> mLoader;

    public InterstitialAd(Context context) {
        mLoader = new MediationAdLoader<>(context, InterstitialAdapter.class);
    }

    public void setAdUnitId(String adUnitId) {
        mLoader.setAdUnitId(adUnitId);
    }

    /**
     * Only logs the size; it is never passed to the loader.
     */
    public void setExpressAdSize(AdSize adSize) {
        LogUtil.d(TAG, "setExpressAdSize: " + adSize);
    }

    public void setAdListener(AdListener adListener) {
        mLoader.setAdListener(adListener);
    }

    public void loadAd() {
        mLoader.loadAd();
    }

    public boolean isReady() {
        return mLoader.isReady();
    }

    public void show(Activity activity) {
        // takeReadyAd also records this adapter, so getReadyLineItem then describes the ad being
        // shown.
        InterstitialAdapter readyAd = mLoader.takeReadyAd();
        if (readyAd != null) {
            readyAd.innerShow(activity);
        }
    }

    public ILineItem getReadyLineItem() {
        return mLoader.getReadyLineItem();
    }
}
