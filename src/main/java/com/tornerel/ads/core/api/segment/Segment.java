package com.tornerel.ads.core.api.segment;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Targeting values of a unit or of the user, by key; "channel" is the user's channel.
 */
public class Segment {
    private final Map<String, String> values = new HashMap<>();

    public static Segment fromJson(JSONObject obj) {
        Segment segment = new Segment();
        // Null JSON gives an empty segment, never null.
        if (obj == null) {
            return segment;
        }
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values are stored as strings; optString turns numbers and booleans into text.
            segment.values.put(key, obj.optString(key));
        }
        return segment;
    }

    /**
     * Adds the user's values for keys this segment does not set.
     */
    public void mergeUserSegment(Segment userSegment) {
        if (userSegment == null) {
            return;
        }
        for (Map.Entry<String, String> entry : userSegment.values.entrySet()) {
            // For the same key, the unit's value wins over the user's.
            if (!values.containsKey(entry.getKey())) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public String getChannel() {
        String channel = values.get("channel");
        // A missing channel gives an empty string, never null.
        return channel == null ? "" : channel;
    }

    @Override
    public String toString() {
        return "Segment" + values;
    }
}
