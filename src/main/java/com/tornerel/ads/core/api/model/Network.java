package com.tornerel.ads.core.api.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad networks by the numeric id the server gives in a line item's network object; one instance
 * an id, so line items compare their networks with ==.
 */
public final class Network {
    /**
     * Must stay above the constants: static fields initialise in order, and the constructor puts
     * each instance into this map.
     */
    private static final Map<Integer, Network> NETWORKS = new HashMap<>();
    public static final Network MARKETPLACE = new Network(0, "Marketplace");
    public static final Network FACEBOOK = new Network(2, "Facebook");
    public static final Network CREATIVE = new Network(5, "Creative");

    private final int id;
    private final String name;

    private Network(int id, String name) {
        this.id = id;
        this.name = name;
        NETWORKS.put(id, this);
    }

    public static synchronized Network fromId(int id) {
        Network network = NETWORKS.get(id);
        // An unknown id gets a new instance named by its number, so 7 gives "7". It is registered,
        // so later lookups return the same instance.
        return network != null ? network : new Network(id, String.valueOf(id));
    }

    public int getNetworkId() {
        return id;
    }

    public String getNetworkName() {
        return name;
    }
}
