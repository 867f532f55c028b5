/*
 * Maps the server's numeric ad_type code to a constant with a display name.
 */
package com.tornerel.ads.core.api.model;

/**
 * Ad unit type; the server's ad_type code maps to a constant through from(int).
 */
public enum AdType {
    Unknown(0, "Unknown"),
    Banner(1, "Banner"),
    Interstitial(2, "Interstitial"),
    RewardedVideo(3, "RewardedVideo"),
    Native(4, "Native"),
    Feed(5, "Feed");

    private final int code;
    private final String name;

    AdType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Linear search over the six constants; a code outside 1 to 5 gives Unknown. For example, 3
     * gives RewardedVideo and 9 gives Unknown.
     */
    public static AdType from(int code) {
        for (AdType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return Unknown;
    }

    public String getName() {
        return name;
    }
}
