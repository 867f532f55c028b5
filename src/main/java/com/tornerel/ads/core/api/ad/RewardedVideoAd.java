/*
 * Public rewarded-video object built like InterstitialAd: a MediationAdLoader of
 * RewardedVideoAdapter takes the unit id and listener. show takes and shows the best ready adapter
 * and does nothing when none is ready. RewardItem carries the reward type and amount handed to
 * onRewarded.
 */
package com.tornerel.ads.core.api.ad;

import android.app.Activity;
import android.content.Context;

import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.RewardedVideoAdapter;
import com.tornerel.ads.core.internal.adapter2.MediationAdLoader;

/**
 * A rewarded video of one ad unit, loaded through mediation.
 */
public class RewardedVideoAd {
    private final MediationAdLoader<RewardedVideoAdapter> mLoader;

    public RewardedVideoAd(Context context) {
        mLoader = new MediationAdLoader<>(context, RewardedVideoAdapter.class);
    }

    public void setAdUnitId(String adUnitId) {
        mLoader.setAdUnitId(adUnitId);
    }

    /**
     * The rewarded listener type is required because the loader casts its listener to
     * RewardedVideoAdListener for video start, completion, reward and reward-failed events.
     */
    public void setAdListener(RewardedVideoAdListener adListener) {
        mLoader.setAdListener(adListener);
    }

    public void loadAd() {
        mLoader.loadAd();
    }

    public boolean isReady() {
        return mLoader.isReady();
    }

    public void show(Activity activity) {
        // When nothing is ready the call is ignored and no listener callback fires.
        RewardedVideoAdapter readyAd = mLoader.takeReadyAd();
        if (readyAd != null) {
            readyAd.innerShow(activity);
        }
    }

    public ILineItem getReadyLineItem() {
        return mLoader.getReadyLineItem();
    }

    /**
     * The reward granted for watching a video.
     */
    public static class RewardItem {
        /**
         * Reward kind as given by the network; amount is its count.
         */
        private final String type;
        private final int amount;

        public RewardItem(String type, int amount) {
            this.type = type;
            this.amount = amount;
        }

        public String getType() {
            return type;
        }

        public int getAmount() {
            return amount;
        }
    }

    /**
     * Reward input for server-side rewards.
     */
    public static class RewardInData {
    }
}
