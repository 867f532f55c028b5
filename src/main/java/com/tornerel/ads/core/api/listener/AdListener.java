package com.tornerel.ads.core.api.listener;

/**
 * Callbacks of one public ad object.
 */
public interface AdListener {
    void onAdLoaded();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    /**
     * Load failures only; this interface has no show-failure callback.
     */
    void onAdFailedToLoad(AdError error);
}
