package com.tornerel.ads.core.api.ad.lifecycle;

/**
 * Marks an adapter's listener for Activity lifecycle events.
 */
public interface LifecycleListener {
}
