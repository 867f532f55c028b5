package com.tornerel.ads.core.api.listener;

/**
 * An AdListener that ignores every callback; override the ones you need.
 */
public class SimpleAdListener implements AdListener {
    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdShown() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdClosed() {
    }

    /**
     * Left empty, load errors go unseen; override this to observe them.
     */
    @Override
    public void onAdFailedToLoad(AdError error) {
    }
}
