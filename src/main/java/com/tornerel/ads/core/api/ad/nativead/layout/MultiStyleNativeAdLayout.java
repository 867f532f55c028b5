package com.tornerel.ads.core.api.ad.nativead.layout;

import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.model.ILineItem;

import java.util.EnumMap;
import java.util.Map;

/**
 * One layout per creative style.
 */
public class MultiStyleNativeAdLayout {
    /**
     * The EnumMap keeps one layout per style; setting a style again replaces its layout.
     */
    private final Map<FeedType, NativeAdLayout> layouts = new EnumMap<>(FeedType.class);

    public void setLayout(FeedType feedType, NativeAdLayout layout) {
        layouts.put(feedType, layout);
    }

    /**
     * The layout registered for this style, or null.
     */
    public NativeAdLayout getLayout(FeedType feedType, ILineItem lineItem) {
        // The line item is ignored; only the style picks the layout.
        return layouts.get(feedType);
    }
}
