package com.tornerel.ads.core.api.ad.config;

/**
 * Per-ad options handed from the public ad object to its adapters.
 */
public class AdConfig {
}
