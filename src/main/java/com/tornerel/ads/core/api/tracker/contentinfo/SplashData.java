package com.tornerel.ads.core.api.tracker.contentinfo;

/**
 * Content info of a shown creative, for tracking; empty by default.
 */
public class SplashData {
}
