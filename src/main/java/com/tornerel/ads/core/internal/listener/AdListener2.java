package com.tornerel.ads.core.internal.listener;

import com.tornerel.ads.core.api.listener.AdError;

/**
 * Adapter to mediator callbacks, keyed by the line item's id; "" stands for the whole unit.
 */
public interface AdListener2 {
    void onAdLoaded(String lineItemId);

    void onAdShown(String lineItemId);

    void onAdClicked(String lineItemId);

    void onAdClosed(String lineItemId);

    /**
     * error gives the reason that line item, or with "" the unit, did not load.
     */
    void onAdFailedToLoad(String lineItemId, AdError error);
}
