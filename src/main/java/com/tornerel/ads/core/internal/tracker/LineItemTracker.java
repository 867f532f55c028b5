/*
 * Keeps one process-wide, in-memory show counter per line item id and logs each increment.
 */
package com.tornerel.ads.core.internal.tracker;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the shows of each line item in this process.
 */
public class LineItemTracker {
    private static final String TAG = "LineItemTracker";
    /**
     * Eagerly created singleton, so every caller shares one map.
     */
    private static final LineItemTracker instance = new LineItemTracker();
    private final Map<String, Integer> showCounts = new HashMap<>();

    public static LineItemTracker getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent shows do not lose HashMap increments. Line items with the
     * same id share one count.
     */
    public synchronized void trackShown(ILineItem lineItem) {
        Integer count = showCounts.get(lineItem.getId());
        count = count == null ? 1 : count + 1;
        showCounts.put(lineItem.getId(), count);
        LogUtil.d(TAG, "trackShown: " + lineItem.getName() + ", count: " + count);
    }
}
