package com.tornerel.ads.core.internal.config.adunit.impression;

import org.json.JSONObject;

/**
 * A line item's impression pacing ("imp_pace"), as the server gives it.
 */
public class ImpPace {
    private final JSONObject config;

    private ImpPace(JSONObject config) {
        this.config = config;
    }

    /**
     * A null object gives a null ImpPace, so a line item without "imp_pace" has none.
     */
    public static ImpPace fromJson(JSONObject obj) {
        return obj == null ? null : new ImpPace(obj);
    }

    @Override
    public String toString() {
        // The raw JSON text, or "null".
        return String.valueOf(config);
    }
}
