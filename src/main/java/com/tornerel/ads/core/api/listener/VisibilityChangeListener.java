package com.tornerel.ads.core.api.listener;

/**
 * Told when a banner's window visibility changes.
 */
public interface VisibilityChangeListener {
    /**
     * visible is true when the banner's window becomes visible, false otherwise.
     */
    void onVisibilityChange(boolean visible);
}
