package com.tornerel.ads.dataflyer.sdkapi;

/**
 * The SDK that owns a logger or device source. Names end in "_Sdk", which Logger strips from its tag.
 */
public enum Product {
    /**
     * With "_Sdk" stripped, Ads_Sdk gives the log tag "Ads".
     */
    Ads_Sdk
}
