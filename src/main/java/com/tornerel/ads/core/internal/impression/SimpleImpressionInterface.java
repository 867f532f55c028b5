package com.tornerel.ads.core.internal.impression;

import android.view.View;

/**
 * Told once when a tracked view counts as impressed.
 */
public interface SimpleImpressionInterface {
    /**
     * view is the one given to ImpressionTracker.track.
     */
    void recordImpression(View view);
}
