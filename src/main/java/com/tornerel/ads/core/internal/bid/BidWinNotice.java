/*
 * Carries a won-bid report: the win type, the beaten price and, optionally, the bidder's response.
 * The static Builder(WinType) method starts a builder whose setters chain. build() wraps that same
 * builder, and the getters read from it.
 */
package com.tornerel.ads.core.internal.bid;

import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;

/**
 * Tells a bidder that its bid won the unit's auction (BID) or that the winning ad was shown (SHOW).
 */
public class BidWinNotice {
    public enum WinType {
        BID, SHOW
    }

    /**
     * The notice shares this builder and does not copy it, so setter calls made after build() show
     * through the getters.
     */
    private final Builder builder;

    private BidWinNotice(Builder builder) {
        this.builder = builder;
    }

    public static Builder Builder(WinType winType) {
        return new Builder(winType);
    }

    public WinType getWinType() {
        return builder.winType;
    }

    /**
     * 0.0 unless setBeatPrice was called.
     */
    public double getBeatPrice() {
        return builder.beatPrice;
    }

    @Override
    public String toString() {
        return "BidWinNotice{winType=" + builder.winType + ", beatPrice=" + builder.beatPrice
                + ", bidResponse=" + builder.bidResponse + "}";
    }

    public static class Builder {
        private final WinType winType;
        private HeaderBiddingResponse bidResponse;
        private double beatPrice;

        private Builder(WinType winType) {
            this.winType = winType;
        }

        public Builder setBidResponse(HeaderBiddingResponse bidResponse) {
            this.bidResponse = bidResponse;
            return this;
        }

        public Builder setBeatPrice(double beatPrice) {
            this.beatPrice = beatPrice;
            return this;
        }

        public BidWinNotice build() {
            return new BidWinNotice(this);
        }
    }
}
