/*
 * Immutable header bid holding one eCPM value, printed as HeaderBiddingResponse{eCPM=...} for
 * logs.
 */
package com.tornerel.ads.core.api.listener;

/**
 * A network's header bid.
 */
public class HeaderBiddingResponse {
    private final double ecpm;

    public HeaderBiddingResponse(double ecpm) {
        this.ecpm = ecpm;
    }

    public double getECPM() {
        return ecpm;
    }

    @Override
    public String toString() {
        return "HeaderBiddingResponse{eCPM=" + ecpm + "}";
    }
}
