/*
 * Keeps the SDK's single instance. init builds it from the application context and the caller's
 * configuration, and the instance exposes that context, the configuration, and the configuration's
 * app id and segment to the rest of the SDK. init also writes a random per-install uuid and the
 * first launch time into shared preferences, each only when it is missing. It then starts a global
 * config request whose result is only logged. getDefault returns null until init runs, so callers
 * such as LogUtil must check for null before using it.
 */
package com.tornerel.ads.core.api;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.ads.core.api.segment.Segment;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adunit.GlobalConfig;
import com.tornerel.ads.core.internal.config.ConfigManager;
import com.tornerel.ads.core.internal.utils.SpUtil;

import java.util.UUID;

/**
 * Entry point of the SDK: holds the application context and the configuration given to init.
 */
public class TorneRelAds {
    private static final String TAG = "TorneRelAds";

    /**
     * Set by init; a second init call replaces it.
     */
    private static TorneRelAds instance;

    private final Context context;
    private final TorneRelAdsConfiguration configuration;

    private TorneRelAds(Context context, TorneRelAdsConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    /**
     * Stores the configuration, writes the install's uuid and first launch time when absent, and
     * requests the global config.
     */
    public static void init(Context context, TorneRelAdsConfiguration configuration) {
        // Storing the application context instead of the given one keeps this static instance from
        // holding on to an Activity.
        instance = new TorneRelAds(context.getApplicationContext(), configuration);
        LogUtil.d(TAG, "init: " + configuration.getAppId());
        SpUtil spUtil = SpUtil.getDefault();
        // The uuid is written only when empty, so it stays the same across later init calls and
        // launches.
        if (TextUtils.isEmpty(spUtil.getString("uuid"))) {
            spUtil.putString("uuid", UUID.randomUUID().toString());
        }
        // Zero means never written, so the first launch time is kept and later calls leave it
        // unchanged.
        if (spUtil.getLong("first_launch_time") == 0) {
            spUtil.putLong("first_launch_time", System.currentTimeMillis());
        }
        ConfigManager.getInstance().requestGlobalConfig(instance.context, new ConfigManager.GlobalCallback() {
            @Override
            public void onGlobalLoaded(GlobalConfig globalConfig) {
                LogUtil.d(TAG, "onGlobalLoaded: " + globalConfig);
            }
        });
    }

    /**
     * Null before init.
     */
    public static TorneRelAds getDefault() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public TorneRelAdsConfiguration getConfiguration() {
        return configuration;
    }

    public String getAppId() {
        return configuration.getAppId();
    }

    public Segment getSegment() {
        return configuration.getSegment();
    }
}
