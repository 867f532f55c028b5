package com.tornerel.ads.core.api.listener;

/**
 * Told when a banner's impression check passes.
 */
public interface ImpressionListener {
    /**
     * Takes no arguments; the listener must know which banner it was set on.
     */
    void onImpression();
}
