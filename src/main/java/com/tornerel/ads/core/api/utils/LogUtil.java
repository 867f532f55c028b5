package com.tornerel.ads.core.api.utils;

import android.util.Log;

import com.tornerel.ads.core.api.TorneRelAds;

/**
 * SDK log. Debug lines appear only when the configuration enables logs (never before init);
 * errors always appear.
 */
public class LogUtil {
    public static void d(String tag, String msg) {
        TorneRelAds ads = TorneRelAds.getDefault();
        // Checked on every call, so the configuration given to init decides each line.
        if (ads != null && ads.getConfiguration().isLogEnable()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
