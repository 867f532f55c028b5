package com.tornerel.ads.core.api.stream;

import org.json.JSONObject;

/**
 * In-stream positions of a feed unit, as the server gives them.
 */
public class ClientPosition {
    private final JSONObject positions;

    private ClientPosition(JSONObject positions) {
        this.positions = positions;
    }

    public static ClientPosition fromJson(JSONObject obj) {
        // Null input yields null rather than an empty position set, so callers must check.
        return obj == null ? null : new ClientPosition(obj);
    }

    @Override
    public String toString() {
        return "ClientPosition" + positions;
    }
}
