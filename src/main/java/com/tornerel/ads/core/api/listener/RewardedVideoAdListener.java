package com.tornerel.ads.core.api.listener;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;

/**
 * Callbacks of a rewarded video; the reward item may be null.
 */
public interface RewardedVideoAdListener extends AdListener {
    void onVideoStarted();

    void onVideoCompleted();

    /**
     * Check item for null before reading its type or amount.
     */
    void onRewarded(RewardedVideoAd.RewardItem item);

    void onRewardFailed();
}
