/*
 * Describes how a unit's line items are loaded: a parallel count, a priority (TIME or ECPM) and a
 * mode (SERIAL, PARALLEL or SHUFFLE). The constructor sets the defaults, and fromJson overwrites
 * them from a JSON object. Integer codes are mapped through fromValue, and unknown codes fall back
 * to SERIAL and TIME.
 */
package com.tornerel.ads.core.internal.adunit;

import org.json.JSONObject;

public class LoadStrategy {
    private int parallelCount;
    private LoadPriority priority;
    private LoadMode loadMode;

    /**
     * Package-private defaults of 1, TIME and SERIAL, shared by fromJson and AdUnitConfig.
     */
    LoadStrategy() {
        parallelCount = 1;
        priority = LoadPriority.TIME;
        loadMode = LoadMode.SERIAL;
    }

    public static LoadStrategy fromJson(JSONObject obj) {
        LoadStrategy loadStrategy = new LoadStrategy();
        if (obj != null) {
            // An explicit 0 is kept here; AdUnitConfig.getParallelCount raises it to 1 for
            // non-serial modes.
            loadStrategy.parallelCount = obj.optInt("parallel_count", 1);
            // A missing key reads as 0, which maps to TIME and SERIAL.
            loadStrategy.priority = LoadPriority.fromValue(obj.optInt("priority"));
            loadStrategy.loadMode = LoadMode.fromValue(obj.optInt("load_mode"));
        }
        return loadStrategy;
    }

    public int getParallelCount() {
        return parallelCount;
    }

    public LoadPriority getPriority() {
        return priority;
    }

    public LoadMode getLoadMode() {
        return loadMode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != LoadStrategy.class) {
            return false;
        }
        LoadStrategy loadStrategy = (LoadStrategy) obj;
        // loadMode is not compared, so two strategies that differ only in mode are equal.
        return parallelCount == loadStrategy.parallelCount
                && priority.getValue() == loadStrategy.priority.getValue();
    }

    @Override
    public String toString() {
        // Serial output omits the count, since AdUnitConfig uses 1 for that mode anyway.
        switch (loadMode) {
            case PARALLEL:
                return "Parallel, Parallel Count: " +  parallelCount;
            case SHUFFLE:
                return "Shuffle, Parallel Count: " +  parallelCount;
            default:
                return "Serial";
        }
    }

    public enum LoadMode {
        SERIAL,
        PARALLEL,
        SHUFFLE;

        /**
         * Codes 1, 2 and 3 map to the three modes; 0 or any other code gives SERIAL.
         */
        public static LoadMode fromValue(int value) {
            switch (value) {
                case 1:
                    return SERIAL;
                case 2:
                    return PARALLEL;
                case 3:
                    return SHUFFLE;
            }
            return SERIAL;
        }

        public String getDescription() {
            switch (this) {
                case SERIAL:
                    return "Serial Mode";
                case PARALLEL:
                    return "Parallel Mode";
                case SHUFFLE:
                    return "Shuffle Mode";
                default:
                    return "";
            }
        }
    }

    public enum LoadPriority {
        TIME (1),
        ECPM (2);

        private int value;

        LoadPriority(int value) {
            this.value = value;
        }

        /**
         * 1 gives TIME and 2 gives ECPM; anything else gives TIME.
         */
        public static LoadPriority fromValue(int value) {
            switch (value) {
                case 1:
                    return TIME;
                case 2:
                    return ECPM;
            }
            return TIME;
        }

        public int getValue() {
            return value;
        }
    }
}
