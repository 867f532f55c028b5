package com.tornerel.ads.core.internal.listener;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;

/**
 * Rewarded video callbacks, keyed by the line item's id.
 */
public interface InnerRewardedAdListener extends AdListener2 {
    void onVideoStarted(String lineItemId);

    void onVideoCompleted(String lineItemId);

    /**
     * rewardItem is what the user earned from that line item's video.
     */
    void onRewarded(String lineItemId, RewardedVideoAd.RewardItem rewardItem);

    void onRewardFailed(String lineItemId);
}
