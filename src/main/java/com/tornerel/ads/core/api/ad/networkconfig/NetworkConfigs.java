/*
 * Looks up network config objects by their class, first in this instance's map and then in a
 * static map shared by all instances.
 */
package com.tornerel.ads.core.api.ad.networkconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Config objects of the networks, by their class, for one ad and globally.
 */
public class NetworkConfigs {
    private static final Map<Class<?>, Object> globalConfigs = new HashMap<>();
    private final Map<Class<?>, Object> configs = new HashMap<>();

    public <C> C getNetworkConfig(Class<C> configClass) {
        // Class.cast returns null for a missing entry and throws ClassCastException if the stored
        // value is not of that class.
        return configClass.cast(configs.get(configClass));
    }

    /**
     * A per-ad config wins; the global one is used only when this instance has none for the class.
     */
    public <C> C getNetworkConfigOrGlobal(Class<C> configClass) {
        C config = getNetworkConfig(configClass);
        return config != null ? config : getGlobalNetworkConfig(configClass);
    }

    public static <C> C getGlobalNetworkConfig(Class<C> configClass) {
        return configClass.cast(globalConfigs.get(configClass));
    }
}
