package com.tornerel.ads.core.api.ad.nativead.layout;

/**
 * The part of a native ad view that takes clicks.
 */
public class InteractiveArea {
    /**
     * One shared instance, so results of All() compare equal with ==.
     */
    private static final InteractiveArea ALL = new InteractiveArea();

    private InteractiveArea() {
    }

    /**
     * The whole ad view.
     */
    public static InteractiveArea All() {
        return ALL;
    }
}
