package com.tornerel.ads.core.api.requestfilter;

import com.tornerel.ads.core.api.model.ILineItem;

/**
 * Decides which line items of a unit take part in a request.
 */
public interface LineItemFilter {
    /**
     * Return false to leave the line item out of this request.
     */
    boolean accept(ILineItem lineItem);
}
