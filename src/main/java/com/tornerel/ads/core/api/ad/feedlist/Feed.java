package com.tornerel.ads.core.api.ad.feedlist;

/**
 * One ad of a feed list, wrapping the network's own ad object. Two feeds are equal only when they
 * are the same object.
 */
public class Feed<T> {
    /**
     * Held as given; getOriginData returns this same reference.
     */
    private final T originData;

    public Feed(T originData) {
        this.originData = originData;
    }

    public T getOriginData() {
        return originData;
    }
}
