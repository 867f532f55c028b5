/*
 * Holds one mediation line item parsed from JSON: its network, adapter class name, raw params
 * text, priority, eCPM values, impression cap and pace, and retry times. AdUnitConfig.fromJson
 * fills the package-private timeout, refresh-interval and back-reference fields after this class
 * has parsed the item. The eCPM in use is the updated value when positive, else the base eCPM when
 * positive, else the line-item eCPM. The summary text is rebuilt whenever any of these changes.
 * Items sort by ascending priority number and then by descending effective eCPM.
 */
package com.tornerel.ads.core.internal.adunit;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tornerel.ads.core.api.model.AdType;
import com.tornerel.ads.core.api.model.BannerAdSize;
import com.tornerel.ads.core.api.model.IAdUnit;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.internal.config.adunit.impression.ImpCap;
import com.tornerel.ads.core.internal.config.adunit.impression.ImpPace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Comparable is raw, so compareTo casts its argument and throws ClassCastException for anything
 * that is not a LineItemConfig.
 */
public class LineItemConfig implements ILineItem, Comparable {
    private String instanceId;
    private String id;
    private String name;
    private AdType adType;
    private BannerAdSize bannerSize;
    /**
     * Copied from the unit's refreshTime by AdUnitConfig.fromJson.
     */
    int bannerRefreshInterval; // milliseconds
    private Network network;
    private String className;
    /**
     * Holds the toString of the network's "param" value, whether it arrived as a JSON object or as
     * a string, and is parsed again by getServerExtras.
     */
    private String params;
    private int priority;
    private String ecpmText;
    private float ecpm;
    private int ratio;
    private String lineItemId;
    private String lineItemEcpmText;
    private float lineItemEcpm;
    /**
     * 0 means no override; getEcpm only uses this value when it is positive.
     */
    private float updatedEcpm;
    private ImpCap impCap;
    private ImpPace impPace;
    private boolean headerBidding;
    /**
     * These three timeouts are set by AdUnitConfig.fromJson from the unit's values, not from the
     * item's JSON.
     */
    int requestTimeout;
    int cacheTimeout;
    int headerBiddingTimeout;
    private int requestFreezeTime;
    private int requestErrorTime;
    AdUnitConfig adUnitConfig;
    /**
     * Stays null when fromJson gets a null object, because updateSummary is never called then.
     */
    private String summary;

    private LineItemConfig() {

    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    /**
     * A null object gives an item with every field at its default, including a null network.
     */
    public static LineItemConfig fromJson(JSONObject obj) {
        LineItemConfig lineItem = new LineItemConfig();
        if (obj != null) {
            lineItem.id = obj.optString("id");
            lineItem.name = obj.optString("name");
            lineItem.adType = AdType.from(obj.optInt("ad_type"));
            // A missing "banner_size" is read as code 1.
            lineItem.bannerSize = BannerAdSize.getSize(obj.optInt("banner_size", 1));
            JSONObject networkObj = obj.optJSONObject("network");
            if (networkObj != null) {
                lineItem.network = Network.fromId(networkObj.optInt("id"));
                lineItem.className = networkObj.optString("class");
                // header_bidding is read from the params text: "1", after trimming, gives true;
                // any other number gives false; and a non-number throws, which is caught and
                // leaves it false.
                Object paramsObject = networkObj.opt("param");
                if (paramsObject != null) {
                    lineItem.params = paramsObject.toString();
                    try {
                        Map<String, String> serverExtras = lineItem.getServerExtras();
                        if (serverExtras.containsKey("header_bidding")) {
                            String headerBiddingVal = serverExtras.get("header_bidding");
                            if (!TextUtils.isEmpty(headerBiddingVal)) {
                                lineItem.headerBidding = Integer.valueOf(headerBiddingVal.trim()) == 1;
                            }
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
            }
            // Defaults to 1 when absent.
            lineItem.priority = obj.optInt("priority", 1);
            lineItem.ecpmText = obj.optString("ecpm");
            // "ecpm" must hold a number string: optString gives "" when it is absent, and
            // Float.valueOf then throws NumberFormatException out of fromJson.
            lineItem.ecpm = Float.valueOf(lineItem.ecpmText);
            lineItem.ratio = obj.optInt("ratio");
            lineItem.lineItemId = obj.optString("lineitem_id");
            lineItem.lineItemEcpmText = obj.optString("lineitem_ecpm");
            // Optional: an empty value leaves lineItemEcpm at 0, so it only matters when "ecpm" is
            // 0.
            if (!TextUtils.isEmpty(lineItem.lineItemEcpmText)) {
                lineItem.lineItemEcpm = Float.valueOf(lineItem.lineItemEcpmText);
            }
            lineItem.impCap = ImpCap.fromJson(obj.optJSONObject("imp_cap"));
            lineItem.impPace = ImpPace.fromJson(obj.optJSONObject("imp_pace"));
            // Seconds scaled to milliseconds; absent keys give 0.
            lineItem.requestFreezeTime = obj.optInt("request_freeze_time") * 1000;
            lineItem.requestErrorTime = obj.optInt("request_error_time") * 1000;
            // Runs last because the summary reads network, priority, eCPM, ratio and params, and
            // it needs a non-null network.
            lineItem.updateSummary();
        }
        return lineItem;
    }

    /**
     * Params are appended for every network except MARKETPLACE and CREATIVE, for example
     * "<network>: priority-1, eCPM-0.5, ratio-0, {...}".
     */
    private void updateSummary() {
        if (usesParams()) {
            summary = network.getNetworkName() + ": priority-" + priority + ", eCPM-" + getEcpm() + ", ratio-" + ratio + ", " + params;
        } else {
            summary = network.getNetworkName() + ": priority-" + priority + ", eCPM-" + getEcpm() + ", ratio-" + ratio;
        }
    }

    /**
     * Changes the base eCPM and its text together, so equals and the summary both see the new
     * value.
     */
    public void setEcpm(float ecpm) {
        this.ecpm = ecpm;
        ecpmText = String.valueOf(ecpm);
        updateSummary();
    }

    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public AdType getAdType() {
        return adType;
    }

    @Override
    public BannerAdSize getBannerAdSize() {
        return bannerSize;
    }

    public void setBannerAdSize(BannerAdSize bannerSize) {
        this.bannerSize = bannerSize;
    }

    @Override
    public int getBannerRefreshInterval() {
        return bannerRefreshInterval;
    }

    @Override
    public Network getNetwork() {
        return network;
    }

    public String getClassName() {
        return className;
    }

    /**
     * False only for MARKETPLACE and CREATIVE, whose params are hidden by getParams and left out
     * of the summary.
     */
    private boolean usesParams() {
        return !(network == Network.MARKETPLACE || network == Network.CREATIVE);
    }

    public String getParams() {
        return usesParams() ? params : "";
    }

    /**
     * Parses params on each call into a new map, with values read through optString so numbers
     * become strings; null or non-object params throw inside the try, which is caught, so the map
     * is empty.
     */
    @Override
    public Map<String, String> getServerExtras() {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(params);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    /**
     * Returns the effective eCPM as text, not the stored ecpmText.
     */
    public String getEcpmText() {
        return String.valueOf(getEcpm());
    }

    /**
     * Example: with ecpm 0.5, lineItemEcpm 0.8 and no update this gives 0.5; after updateEcpm(1.2)
     * it gives 1.2; with ecpm 0 and no update it gives 0.8.
     */
    @Override
    public float getEcpm() {
        return updatedEcpm > 0 ? updatedEcpm : getBaseEcpm();
    }

    public float getBaseEcpm() {
        return ecpm > 0 ? ecpm : lineItemEcpm;
    }

    /**
     * A value of 0 or below acts like resetUpdatedEcpm, because only positive values take effect.
     */
    @Override
    public void updateEcpm(float ecpm) {
        updatedEcpm = ecpm;
        updateSummary();
    }

    public void resetUpdatedEcpm() {
        updatedEcpm = 0;
        updateSummary();
    }

    public boolean hasUpdatedEcpm() {
        return updatedEcpm > 0;
    }

    public float getUpdatedEcpm() {
        return updatedEcpm;
    }

    public int getRatio() {
        return ratio;
    }

    public String getLineItemId() {
        return lineItemId;
    }

    public ImpCap getImpCap() {
        return impCap;
    }

    public ImpPace getImpPace() {
        return impPace;
    }

    @Override
    public boolean isHeaderBidding() {
        return headerBidding;
    }

    @Override
    public int getRequestTimeOut() {
        return requestTimeout;
    }

    public int getCacheTimeout() {
        return cacheTimeout;
    }

    @Override
    public int getHeaderBiddingTimeOut() {
        return headerBiddingTimeout;
    }

    public int getRequestFreezeTime() {
        return requestFreezeTime;
    }

    public int getRequestErrorTime() {
        return requestErrorTime;
    }

    public String getSummary() {
        return summary;
    }

    @Override
    public IAdUnit getAdUnit() {
        return getAdUnitConfig();
    }

    public AdUnitConfig getAdUnitConfig() {
        return adUnitConfig;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        LineItemConfig lineItem = (LineItemConfig) o;
        return compareLineItem(lineItem);
    }

    /**
     * Lower priority numbers sort first, and ties go to the higher effective eCPM: at equal
     * priority, 0.8 sorts before 0.5, and any priority-1 item sorts before a priority-2 item
     * whatever their eCPMs.
     */
    public int compareLineItem(@NonNull LineItemConfig lineItem) {
        if (priority > lineItem.priority) {
            return 1;
        } else if (priority < lineItem.priority) {
            return -1;
        } else {
            if (getEcpm() > lineItem.getEcpm()) {
                return -1;
            } else if (getEcpm() < lineItem.getEcpm()){
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * The banner fields appear only for Banner items, and then bannerSize must be non-null;
     * network must be non-null for every item.
     */
    public String describe() {
        return "name: " + name + ", network: " + network.toString() + (TextUtils.isEmpty(instanceId) ? "" : "-" + instanceId) + ", params: " + getParams()
                + (adType == AdType.Banner ? ", bannerAdSize: " + bannerSize.getDesc() : "")
                + (adType == AdType.Banner ? ", bannerAdRefreshInterval: " + bannerRefreshInterval : "")
                + ", priority:" + priority + ", eCPM: " + ecpm + ", LineItem eCPM: " + lineItemEcpm
                + (updatedEcpm > 0 ? ", updated eCPM: " + updatedEcpm : "") + ", used eCPM: " + getEcpm() + ", ratio: " + ratio
                + ", isHeaderBidding: " + headerBidding + ", ImpCap: [" + impCap + "]"
                + ", ImpPace: [" + impPace + "]";
    }

    /**
     * Ignores id, name, lineItemId, instanceId, updatedEcpm, impCap and impPace; className and
     * params must be non-null on this side.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != LineItemConfig.class) {
            return false;
        }

        LineItemConfig lineItem = (LineItemConfig) o;
        boolean equals = adType.equals(lineItem.adType)
                && bannerSize == lineItem.bannerSize
                && bannerRefreshInterval == lineItem.bannerRefreshInterval
                && network == lineItem.network
                && className.equals(lineItem.className)
                && params.equals(lineItem.params)
                && priority == lineItem.priority
                && ratio == lineItem.ratio
                && headerBidding == lineItem.headerBidding
                && requestTimeout == lineItem.requestTimeout
                && cacheTimeout == lineItem.cacheTimeout
                && headerBiddingTimeout == lineItem.headerBiddingTimeout
                && requestFreezeTime == lineItem.requestFreezeTime
                && requestErrorTime == lineItem.requestErrorTime;
        // For header-bidding items the eCPM texts are not compared.
        if (isHeaderBidding()) {
            return equals;
        }
        return equals && ecpmText.equals(lineItem.ecpmText)
                && lineItemEcpmText.equals(lineItem.lineItemEcpmText);
    }
}
