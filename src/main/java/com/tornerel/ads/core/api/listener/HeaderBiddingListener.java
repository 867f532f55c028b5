package com.tornerel.ads.core.api.listener;

/**
 * A network reports its header bid here.
 */
public interface HeaderBiddingListener {
    /**
     * Success carries the bid's eCPM; failure carries an AdError instead.
     */
    void onBidSuccess(HeaderBiddingResponse response);

    void onBidFailed(AdError error);
}
