package com.tornerel.ads.core.api.listener;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;

/**
 * A RewardedVideoAdListener that ignores every callback; override the ones you need.
 */
public class SimpleRewardedVideoAdListener extends SimpleAdListener implements RewardedVideoAdListener {
    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoCompleted() {
    }

    /**
     * Empty by default, so a subclass that grants rewards must override this one.
     */
    @Override
    public void onRewarded(RewardedVideoAd.RewardItem item) {
    }

    @Override
    public void onRewardFailed() {
    }
}
