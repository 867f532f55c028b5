package com.tornerel.ads.core.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tornerel.ads.core.api.TorneRelAds;

/**
 * The SDK's own SharedPreferences, on the context given to TorneRelAds.init.
 */
public class SpUtil {
    private final SharedPreferences prefs;

    private SpUtil(Context context) {
        prefs = context.getSharedPreferences("tornerel_ads_sdk", Context.MODE_PRIVATE);
    }

    public static SpUtil getDefault() {
        // A new wrapper per call, but Android hands back the same preferences object for the name,
        // so all instances see each other's writes.
        return new SpUtil(TorneRelAds.getDefault().getContext());
    }

    /**
     * "" when the key is absent.
     */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    /**
     * 0 when the key is absent.
     */
    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public void putString(String key, String value) {
        // apply() returns at once and writes to disk in the background; the value can be read
        // immediately.
        prefs.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
