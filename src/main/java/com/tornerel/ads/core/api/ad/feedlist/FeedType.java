package com.tornerel.ads.core.api.ad.feedlist;

/**
 * Creative style of a native or feed ad; it picks the layout.
 */
public enum FeedType {
    /**
     * The only style; MultiStyleNativeAdLayout keys its layouts by these constants.
     */
    LARGE_IMAGE
}
