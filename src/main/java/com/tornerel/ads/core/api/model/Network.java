package com.tornerel.ads.core.api.model;

/**
 * Ad networks by the numeric id the server gives in a line item's network object.
 */
public enum Network {
    UNKNOWN(-1, "Unknown"),
    MARKETPLACE(0, "Marketplace"),
    ADMOB(1, "AdMob"),
    FACEBOOK(2, "Facebook"),
    CREATIVE(5, "Creative"),
    APPLOVIN(6, "AppLovin"),
    UNITY(10, "Unity");

    private final int id;
    private final String name;

    Network(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Network fromId(int id) {
        for (Network network : values()) {
            if (network.id == id) {
                return network;
            }
        }
        return UNKNOWN;
    }

    public int getNetworkId() {
        return id;
    }

    public String getNetworkName() {
        return name;
    }
}
