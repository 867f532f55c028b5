package com.tornerel.ads.core.internal.listener;

import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.listener.AdError;

/**
 * Feed adapter to mediator callbacks, keyed by the line item's id; a null feed means the whole ad.
 */
public interface FeedAdListener {
    void onAdLoaded(String lineItemId);

    void onAdShown(String lineItemId, Feed feed);

    void onAdClicked(String lineItemId, Feed feed);

    void onAdClosed(String lineItemId, Feed feed);

    /**
     * Failures carry no feed, only the line item id and the reason.
     */
    void onAdFailedToLoad(String lineItemId, AdError error);
}
