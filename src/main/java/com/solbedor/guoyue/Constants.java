/*
 * Holds the fixed ids the game passes to the ad SDK: one app id, plus one ad-unit id each for
 * banner, interstitial and rewarded video, all read through static getters.
 */
package com.solbedor.guoyue;

/**
 * The game's TorneRel app id and ad-unit ids.
 */
public class Constants {
    private static final String APP_ID = "guoyue_app";
    private static final String BANNER_ID = "banner_main";
    private static final String INTERSTITIAL_ID = "interstitial_main";
    private static final String REWARDED_VIDEO_ID = "rewarded_main";

    public static String getAppId() {
        return APP_ID;
    }

    public static String getBannerId() {
        return BANNER_ID;
    }

    public static String getInterstitialId() {
        return INTERSTITIAL_ID;
    }

    public static String getRewardedVideoId() {
        return REWARDED_VIDEO_ID;
    }
}
