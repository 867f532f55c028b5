// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib: logs each event it is handed.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d("AppsFlyer", "trackEvent: " + eventName + " "
                + (eventValues == null ? null : new TreeMap<>(eventValues)));
    }
}
