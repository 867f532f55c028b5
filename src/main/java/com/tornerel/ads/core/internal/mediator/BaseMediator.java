/*
 * Defines the contract a public ad object uses to run one unit's mediation. That object attaches
 * its listeners, starts the run, polls readiness, takes ready adapters, looks up line items by id
 * and finally destroys it.
 */
package com.tornerel.ads.core.internal.mediator;

import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adunit.LineItemConfig;
import com.tornerel.ads.core.internal.listener.AdListener2;
import com.tornerel.ads.core.internal.listener.FeedAdListener;

import java.util.List;

/**
 * What a public ad object uses to drive the mediation of one unit.
 */
public abstract class BaseMediator<T extends AdAdapter> {
    public abstract boolean isRunning();

    public abstract void setAdListener(AdListener2 listener);

    public abstract void setFeedListener(FeedAdListener feedListener);

    public abstract void start();

    public abstract boolean isReady();

    public abstract T getReadyAd();

    public abstract List<T> getReadyAds();

    public abstract List<T> getAllAds();

    public abstract void destroy();

    public abstract LineItemConfig getLineItem(String lineItemId);
}
