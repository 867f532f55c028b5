package com.tornerel.ads.core.api.ad;

import org.json.JSONObject;

/**
 * A unit's "auto_load" settings, as the server gives them.
 */
public class CLConfig {
    private final JSONObject config;

    private CLConfig(JSONObject config) {
        this.config = config;
    }

    public static CLConfig fromJson(JSONObject obj) {
        // Null input yields null, not an empty config, so callers must check.
        return obj == null ? null : new CLConfig(obj);
    }

    @Override
    public String toString() {
        return "CLConfig" + config;
    }
}
