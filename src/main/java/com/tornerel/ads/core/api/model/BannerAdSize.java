package com.tornerel.ads.core.api.model;

/**
 * Banner sizes in dp; the server's banner_size code counts from 1 in this order.
 */
public enum BannerAdSize {
    /**
     * Declaration order is the server-code mapping; reordering changes what each code means.
     */
    BANNER_320_50("320x50"),
    BANNER_300_250("300x250"),
    BANNER_320_100("320x100"),
    BANNER_728_90("728x90"),
    BANNER_468_60("468x60"),
    SMART_BANNER("smart");

    private final String desc;

    BannerAdSize(String desc) {
        this.desc = desc;
    }

    public static BannerAdSize getSize(int code) {
        BannerAdSize[] sizes = values();
        // For example, code 2 gives BANNER_300_250; out-of-range codes give BANNER_320_50.
        return code >= 1 && code <= sizes.length ? sizes[code - 1] : BANNER_320_50;
    }

    public String getDesc() {
        return desc;
    }
}
