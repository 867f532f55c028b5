package com.tornerel.ads.core.api.ad.nativeinteraction;

/**
 * @deprecated use {@link com.tornerel.ads.core.api.ad.nativead.layout.InteractiveArea}
 */
@Deprecated
public enum InteractionArea {
    /**
     * The only value; InteractiveArea.All() takes its place.
     */
    ALL
}
