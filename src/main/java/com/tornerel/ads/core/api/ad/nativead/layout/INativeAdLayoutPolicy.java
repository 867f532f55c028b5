package com.tornerel.ads.core.api.ad.nativead.layout;

import com.tornerel.ads.core.api.model.ILineItem;

/**
 * Picks the layout for a line item's native ad, or null for none.
 */
public interface INativeAdLayoutPolicy {
    /**
     * The line item lets one policy choose a layout per network or unit.
     */
    NativeAdLayout getNativeAdLayout(ILineItem lineItem);
}
