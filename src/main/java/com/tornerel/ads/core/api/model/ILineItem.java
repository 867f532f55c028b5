/*
 * Read-only view of one line item: its identity, type, banner settings, network, server extras,
 * priority, eCPM and timeouts, plus its owning unit.
 */
package com.tornerel.ads.core.api.model;

import java.util.Map;

/**
 * Read-only view of one line item of an ad unit.
 */
public interface ILineItem {
    String getId();

    String getName();

    AdType getAdType();

    BannerAdSize getBannerAdSize();

    int getBannerRefreshInterval();

    Network getNetwork();

    Map<String, String> getServerExtras();

    int getPriority();

    float getEcpm();

    /**
     * Lets callers change the eCPM, the one value here that is not read-only.
     */
    void updateEcpm(float ecpm);

    boolean isHeaderBidding();

    int getRequestTimeOut();

    int getHeaderBiddingTimeOut();

    IAdUnit getAdUnit();
}
