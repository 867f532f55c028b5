/*
 * Describes a load or show failure by code and message, plus optional detail that callers attach
 * in place through setters. That detail can be an inner network message, the failing line item and
 * its spent time, or, for a unit-level error, the unit, its spent time and the list of
 * per-line-item errors. toString folds every piece of detail that is set into one string, printing
 * each nested line-item error on its own indented line.
 */
package com.tornerel.ads.core.api.listener;

import com.tornerel.ads.core.api.model.IAdUnit;
import com.tornerel.ads.core.api.model.ILineItem;

import java.util.List;

/**
 * A load or show failure. Each factory returns a new instance, because callers add detail to it
 * in place. Codes 1 and 3 mean no fill.
 */
public class AdError {
    private final int code;
    private String message;
    private String innerMessage;
    private ILineItem lineItem;
    private long lineItemFailedSpentTime;
    private boolean isAdUnitLevelError;
    private IAdUnit adUnit;
    private List<AdError> lineItemErrorList;
    private long adUnitFailedSpentTime;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static AdError INTERNAL_ERROR() {
        return new AdError(0, "Internal Error");
    }

    public static AdError NETWORK_ERROR() {
        return new AdError(2, "Network Error");
    }

    public static AdError NO_FILL() {
        return new AdError(3, "No Fill");
    }

    public static AdError TIMEOUT() {
        return new AdError(4, "TimeOut");
    }

    public int getCode() {
        return code;
    }

    /**
     * Changes the message in place and returns this for chaining, e.g. Internal Error plus No
     * LineItem In AdUnit u1 gives Internal Error: No LineItem In AdUnit u1.
     */
    public AdError appendError(String error) {
        message = message + ": " + error;
        return this;
    }

    public AdError innerMessage(String innerMessage) {
        this.innerMessage = innerMessage;
        return this;
    }

    public void setLineItem(ILineItem lineItem) {
        this.lineItem = lineItem;
    }

    public void setLineItemFailedSpentTime(long spentTime) {
        lineItemFailedSpentTime = spentTime;
    }

    /**
     * The unit, its time and the nested list are printed by toString only while this flag is true.
     */
    public AdError setIsAdUnitLevelError(boolean isAdUnitLevelError, IAdUnit adUnit) {
        this.isAdUnitLevelError = isAdUnitLevelError;
        this.adUnit = adUnit;
        return this;
    }

    public AdError setLineItemErrorList(List<AdError> lineItemErrorList) {
        this.lineItemErrorList = lineItemErrorList;
        return this;
    }

    public void setAdUnitFailedSpentTime(long spentTime) {
        adUnitFailedSpentTime = spentTime;
    }

    @Override
    public String toString() {
        // Example: NO_FILL with line item fb failing after 1200 ms prints code: 3, message: No
        // Fill, lineItem: fb, spentTime: 1200ms.
        StringBuilder sb = new StringBuilder("code: " + code + ", message: " + message);
        if (innerMessage != null) {
            sb.append(", innerMessage: ").append(innerMessage);
        }
        if (lineItem != null) {
            sb.append(", lineItem: ").append(lineItem.getName())
                    .append(", spentTime: ").append(lineItemFailedSpentTime).append("ms");
        }
        if (isAdUnitLevelError) {
            sb.append(", adUnit: ").append(adUnit == null ? "" : adUnit.getId())
                    .append(", spentTime: ").append(adUnitFailedSpentTime).append("ms");
            // Each nested error prints through its own toString, so its line-item detail appears
            // under the unit line.
            if (lineItemErrorList != null) {
                for (AdError error : lineItemErrorList) {
                    sb.append("\n  ").append(error);
                }
            }
        }
        return sb.toString();
    }
}
