/*
 * Carries a lost-bid report: a loss type, the winning price and, optionally, the losing bidder's
 * response. Callers get a Builder from the static Builder(LossType) method, chain setters in any
 * order, then call build(). The built notice reads every value straight from that builder.
 */
package com.tornerel.ads.core.internal.bid;

import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;

/**
 * Tells a bidder that its bid lost, and the winner's price.
 */
public class BidLossNotice {
    public enum LossType {
        BID
    }

    /**
     * The notice shares this builder rather than copying its fields, so setter calls made after
     * build() change what the getters return.
     */
    private final Builder builder;

    private BidLossNotice(Builder builder) {
        this.builder = builder;
    }

    public static Builder Builder(LossType lossType) {
        return new Builder(lossType);
    }

    public LossType getLossType() {
        return builder.lossType;
    }

    /**
     * 0.0 when setWinnerPrice was never called.
     */
    public double getWinnerPrice() {
        return builder.winnerPrice;
    }

    @Override
    public String toString() {
        return "BidLossNotice{lossType=" + builder.lossType + ", winnerPrice=" + builder.winnerPrice
                + ", bidResponse=" + builder.bidResponse + "}";
    }

    public static class Builder {
        private final LossType lossType;
        private HeaderBiddingResponse bidResponse;
        private double winnerPrice;

        private Builder(LossType lossType) {
            this.lossType = lossType;
        }

        public Builder setBidResponse(HeaderBiddingResponse bidResponse) {
            this.bidResponse = bidResponse;
            return this;
        }

        public Builder setWinnerPrice(double winnerPrice) {
            this.winnerPrice = winnerPrice;
            return this;
        }

        public BidLossNotice build() {
            return new BidLossNotice(this);
        }
    }
}
