package com.tornerel.ads.core.api.model;

/**
 * Read-only view of an ad unit.
 */
public interface IAdUnit {
    String getName();

    /**
     * The id that tracker and error logs print for this unit.
     */
    String getId();

    AdType getAdType();
}
