package com.tornerel.ads.core.internal.config.adunit.impression;

import org.json.JSONObject;

/**
 * A line item's impression cap ("imp_cap"), as the server gives it.
 */
public class ImpCap {
    private final JSONObject config;

    private ImpCap(JSONObject config) {
        this.config = config;
    }

    /**
     * A null object gives a null ImpCap, so a line item without "imp_cap" has none.
     */
    public static ImpCap fromJson(JSONObject obj) {
        return obj == null ? null : new ImpCap(obj);
    }

    @Override
    public String toString() {
        // The raw JSON text, or "null".
        return String.valueOf(config);
    }
}
