/*
 * Declares the abstract contract every ad network adapter fulfils: whether header bidding or a
 * normal load may start, starting either one, readiness checks for both, win and loss notices for
 * a bid, teardown, and registering listeners. Adapters also expose their line item, request id,
 * mediation version and load status. No state or logic lives here.
 */
package com.tornerel.ads.core.internal.adapter;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.bid.BidLossNotice;
import com.tornerel.ads.core.internal.bid.BidWinNotice;
import com.tornerel.ads.core.internal.listener.AdListener2;
import com.tornerel.ads.core.internal.listener.HeaderBiddingListener;

/**
 * Comparable is declared but compareTo is not defined here, so each concrete subclass must supply
 * the ordering between adapters.
 */
public abstract class AdAdapter implements Comparable<AdAdapter> {

    public abstract boolean innerCanHeaderBidding();
    public abstract boolean innerCanLoad();
    public abstract boolean innerHeaderBidding();
    public abstract boolean innerLoadAd();
    public abstract boolean innerIsReady();
    public abstract boolean innerIsHeaderBiddingReady();
    public abstract void innerNotifyHeaderBiddingWin(BidWinNotice bidWinNotice);
    public abstract void innerNotifyHeaderBiddingLoss(BidLossNotice bidLossNotice);
    public abstract void innerDestroy();
    public abstract void setAdListener(AdListener2 listener);
    public abstract String getMediationVersion();
    public abstract void setHeaderBiddingListener(HeaderBiddingListener listener);

    public abstract ILineItem getLineItem();
    public abstract String getLineItemRequestId();

    // 一些状态接口
    public abstract AdStatus getStatus();

}
