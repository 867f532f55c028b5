package com.tornerel.ads.core.api.ad.nativeinteraction;

/**
 * Impression events of an InteractionChecker container.
 */
public interface ImpressionListener {
    /**
     * @param first true for the first impression since registration, false for repeats
     */
    void onImpression(boolean first);

    /**
     * Hide events carry no flag, unlike onImpression.
     */
    void onHide();
}
