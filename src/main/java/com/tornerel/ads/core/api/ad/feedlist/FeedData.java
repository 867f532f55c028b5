package com.tornerel.ads.core.api.ad.feedlist;

/**
 * Content info of one feed ad for tracking; empty unless a network fills it.
 */
public class FeedData {
}
