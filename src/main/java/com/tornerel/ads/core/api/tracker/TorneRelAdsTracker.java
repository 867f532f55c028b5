/*
 * Logs each step of an ad's life through LogUtil.d, so nothing appears unless the configuration
 * enables logs. Unit-level events carry the unit id. Line-item events add the line item name and
 * request id and take the unit from the line item. Each public method only picks an event name and
 * an optional suffix, such as spent time or error code.
 */
package com.tornerel.ads.core.api.tracker;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.IAdUnit;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;

/**
 * The SDK's ad funnel: each unit and line-item event is logged with its request id.
 */
public class TorneRelAdsTracker {
    private static final String TAG = "TorneRelAdsTracker";
    /**
     * Built eagerly; one instance is shared by all callers.
     */
    private static final TorneRelAdsTracker instance = new TorneRelAdsTracker();

    public static TorneRelAdsTracker getInstance() {
        return instance;
    }

    /**
     * A null unit prints an empty id instead of failing.
     */
    private void track(String event, IAdUnit adUnit, String detail) {
        LogUtil.d(TAG, event + ", adUnit: " + (adUnit == null ? "" : adUnit.getId()) + detail);
    }

    /**
     * The line item must not be null, since its unit and name are read directly. Example: AdLoaded
     * for line item fb of unit u1 after 800 ms logs AdLoaded, adUnit: u1, lineItem: fb, requestId:
     * r, spentTime: 800ms.
     */
    private void track(String event, ILineItem lineItem, String requestId, String detail) {
        track(event, lineItem.getAdUnit(), ", lineItem: " + lineItem.getName() + ", requestId: " + requestId + detail);
    }

    public void trackAdUnitRequest(IAdUnit adUnit) {
        track("AdUnitRequest", adUnit, "");
    }

    public void trackAdUnitLoaded(IAdUnit adUnit, long spentTime) {
        track("AdUnitLoaded", adUnit, ", spentTime: " + spentTime + "ms");
    }

    public void trackAdUnitFailedToLoad(IAdUnit adUnit, AdError error) {
        // Only the error code is logged, not the message.
        track("AdUnitFailedToLoad", adUnit, ", error: " + error.getCode());
    }

    public void trackAdRequest(ILineItem lineItem, String requestId) {
        track("AdRequest", lineItem, requestId, "");
    }

    public void trackAdLoaded(ILineItem lineItem, String requestId, long spentTime) {
        track("AdLoaded", lineItem, requestId, ", spentTime: " + spentTime + "ms");
    }

    public void trackAdFailedToLoad(ILineItem lineItem, String requestId, AdError error) {
        track("AdFailedToLoad", lineItem, requestId, ", error: " + error.getCode());
    }

    public void trackAdShown(ILineItem lineItem, String requestId, long showSpentTime) {
        track("AdShown", lineItem, requestId, ", spentTime: " + showSpentTime + "ms");
    }

    public void trackAdClosed(ILineItem lineItem, String requestId) {
        track("AdClosed", lineItem, requestId, "");
    }

    /**
     * The content argument is not logged, here or in trackAdClicked.
     */
    public void trackAdCallShow(ILineItem lineItem, String requestId, Object content) {
        track("AdCallShow", lineItem, requestId, "");
    }

    public void trackAdClicked(ILineItem lineItem, String requestId, Object content) {
        track("AdClicked", lineItem, requestId, "");
    }

    public void trackVideoStarted(ILineItem lineItem, String requestId) {
        track("VideoStarted", lineItem, requestId, "");
    }

    public void trackVideoCompleted(ILineItem lineItem, String requestId) {
        track("VideoCompleted", lineItem, requestId, "");
    }

    public void trackRewarded(ILineItem lineItem, String requestId) {
        track("Rewarded", lineItem, requestId, "");
    }

    public void trackRewardFailed(ILineItem lineItem, String requestId) {
        track("RewardFailed", lineItem, requestId, "");
    }
}
