package com.tornerel.ads.core.internal.mediator;

import com.tornerel.ads.core.api.requestfilter.LineItemFilter;
import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adunit.AdUnitConfig;

/**
 * The mediator of CL mode: it skips header bidding, starts the waterfall at once and does not
 * count as an ad unit request.
 */
public class ClMediator<T extends AdAdapter> extends AdMediator<T> {
    public ClMediator(AdUnitConfig adUnit, LineItemFilter lineItemFilter, AdapterFactory<T> factory) {
        // Adds nothing to AdMediator; this type only marks CL mode.
        super(adUnit, lineItemFilter, factory);
    }
}
