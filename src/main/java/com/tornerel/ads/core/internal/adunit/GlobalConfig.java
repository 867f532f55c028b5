package com.tornerel.ads.core.internal.adunit;

import android.text.TextUtils;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.TorneRelAdsConfiguration;

import org.json.JSONObject;

/**
 * App-wide settings from the server: the config domain and how long a fetched config stays valid.
 */
public class GlobalConfig {
    private static final String DEFAULT_DOMAIN = "https://config.tornerel-ads.com/";
    /**
     * 1800 s, so a config stays valid for 30 minutes unless the server sends "valid_period".
     */
    private static final long DEFAULT_VALID_PERIOD = 1800 * 1000L;

    private String domain = DEFAULT_DOMAIN;
    private long validPeriod = DEFAULT_VALID_PERIOD;

    private GlobalConfig() {
    }

    public static GlobalConfig createDefault() {
        return new GlobalConfig();
    }

    /**
     * "domain" and "valid_period" (seconds); missing keys or invalid JSON keep the defaults.
     */
    public static GlobalConfig parse(String json) {
        GlobalConfig config = new GlobalConfig();
        try {
            JSONObject obj = new JSONObject(json);
            String domain = obj.optString("domain");
            if (!TextUtils.isEmpty(domain)) {
                config.domain = domain.endsWith("/") ? domain : domain + "/";
            }
            // The default goes in as seconds and the result is scaled to ms, so "valid_period":
            // 600 gives 600000.
            config.validPeriod = obj.optLong("valid_period", DEFAULT_VALID_PERIOD / 1000) * 1000;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Ends in "/". In test mode with a test server set, every config request goes to that server.
     */
    public String getDomain() {
        TorneRelAdsConfiguration configuration = TorneRelAds.getDefault().getConfiguration();
        String testServer = configuration.getTestServer();
        if (configuration.isTestMode() && !TextUtils.isEmpty(testServer)) {
            return testServer.endsWith("/") ? testServer : testServer + "/";
        }
        return domain;
    }

    public long getValidPeriod() {
        return validPeriod;
    }

    @Override
    public String toString() {
        return "domain: " + getDomain() + ", validPeriod: " + validPeriod + "ms";
    }
}
