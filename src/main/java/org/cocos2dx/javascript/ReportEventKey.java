/*
 * Event IDs passed to reportEvent when interstitial and rewarded-video ads are created or shown.
 */
package org.cocos2dx.javascript;

class ReportEventKey {
    static String IPU_Interstitial = "IPU_Interstitial";
    static String Impression_Interstitial = "Impression_Interstitial";
    static String IPU_RewardVideo = "IPU_RewardVideo";
    static String Impression_RewardVideo = "Impression_RewardVideo";
}
