/*
 * Process-wide registry of adapters' lifecycle listeners, with add and remove.
 */
package com.tornerel.ads.core.internal.adapter2;

import com.tornerel.ads.core.api.ad.lifecycle.LifecycleListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the adapters' lifecycle listeners; each is registered once however often it is added.
 */
public class LifecycleManager {
    private static final LifecycleManager instance = new LifecycleManager();
    /**
     * CopyOnWriteArrayList lets the list be iterated while listeners are added or removed, without
     * a ConcurrentModificationException.
     */
    private final List<LifecycleListener> listeners = new CopyOnWriteArrayList<>();

    public static LifecycleManager getInstance() {
        return instance;
    }

    public void addLifecycleListener(LifecycleListener listener) {
        // Duplicates are matched with equals, so adding the same listener twice keeps one entry
        // and a single remove drops it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        listeners.remove(listener);
    }
}
