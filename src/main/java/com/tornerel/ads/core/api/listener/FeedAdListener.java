package com.tornerel.ads.core.api.listener;

import com.tornerel.ads.core.api.ad.feedlist.Feed;

/**
 * Callbacks of a feed ad; shown, clicked and closed are per feed.
 */
public interface FeedAdListener {
    /**
     * Loaded and failed concern the whole request, so they carry no feed.
     */
    void onAdLoaded();

    void onAdShown(Feed feed);

    void onAdClicked(Feed feed);

    void onAdClosed(Feed feed);

    void onAdFailedToLoad(AdError error);
}
