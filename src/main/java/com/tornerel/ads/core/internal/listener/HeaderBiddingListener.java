package com.tornerel.ads.core.internal.listener;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;

/**
 * Adapter to mediator bid results, keyed by the line item's id.
 */
public interface HeaderBiddingListener {
    /**
     * response carries the bid of that line item.
     */
    void onHeaderBiddingSuccess(String lineItemId, HeaderBiddingResponse response);

    /**
     * error gives the reason that line item returned no bid.
     */
    void onHeaderBiddingFailed(String lineItemId, AdError error);
}
