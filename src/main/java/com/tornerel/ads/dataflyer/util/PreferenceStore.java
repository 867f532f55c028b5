/*
 * Process-wide holder for the "data_flyer" SharedPreferences. Callers must assign context before
 * first use; the preferences are then opened once and cached. getLong falls back to 0 when the key
 * is absent or the read fails.
 */
package com.tornerel.ads.dataflyer.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private static PreferenceStore instance;
    /**
     * Set by callers; getPrefs opens the file through its application context.
     */
    public Context context;
    private SharedPreferences prefs;

    private PreferenceStore() {
    }

    public static PreferenceStore getInstance() {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore();
                }
            }
        }
        return instance;
    }

    public final SharedPreferences getPrefs() {
        // While context is null this returns null, and getLong then throws a NullPointerException
        // that its catch turns into 0.
        if (prefs == null && context != null) {
            prefs = context.getApplicationContext()
                    .getSharedPreferences("data_flyer", Context.MODE_PRIVATE);
        }

        return prefs;
    }

    public final long getLong(String key) {
        try {
            if (!getPrefs().contains(key)) {
                return 0;
            } else {
                // A value stored under this key with another type throws ClassCastException, which
                // also yields 0.
                return getPrefs().getLong(key, 0);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return 0;
    }
}
