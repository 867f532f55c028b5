/*
 * Holds one ad unit's settings, built from a JSON object whose "ad_property" object gives the
 * unit's own fields and whose "mediations" array gives its line items. fromJson reads the
 * properties first and then parses each line item, copying the unit's timeouts and refresh time
 * into it and pointing it back at the unit. Load behaviour comes from the nested LoadStrategy, and
 * the getters for count, mode and priority forward to it. The list of line items is copied for
 * callers, but the items are shared by reference, so changes such as setBannerAdSize are seen
 * through every list that was handed out.
 */
package com.tornerel.ads.core.internal.adunit;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.ad.CLConfig;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.model.AdType;
import com.tornerel.ads.core.api.model.BannerAdSize;
import com.tornerel.ads.core.api.model.IAdUnit;
import com.tornerel.ads.core.api.requestfilter.LineItemFilter;
import com.tornerel.ads.core.api.segment.Segment;
import com.tornerel.ads.core.api.stream.ClientPosition;
import com.tornerel.ads.core.internal.adunit.LoadStrategy.LoadMode;
import com.tornerel.ads.core.internal.adunit.LoadStrategy.LoadPriority;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUnitConfig implements IAdUnit {
    /**
     * Not read from JSON, so it stays true until setEnabled changes it.
     */
    private boolean enabled = true;
    private String adName = "";
    private String adId = "";
    private String abtestAdId = "";
    private AdType adType = AdType.Unknown;
    /**
     * The LoadStrategy constructor gives a parallel count of 1, TIME priority and SERIAL mode,
     * which is also what a missing or unparsable "mediation" value produces.
     */
    private LoadStrategy mediationConfig = new LoadStrategy();
    private List<LineItemConfig> lineItems = new ArrayList<>();
    /**
     * After fromJson, requestTimeout, cacheTimeout and refreshTime hold the JSON seconds times
     * 1000, while headerBiddingTimeout is stored unscaled; all stay 0 for configs made by
     * createEmpty or createWithId.
     */
    private int requestTimeout;
    private int cacheTimeout;
    private int headerBiddingTimeout;
    private Segment segment = new Segment();
    /**
     * positions, autoLoadConfig and rewardItem are only set in fromJson and stay null otherwise.
     */
    private ClientPosition positions;
    private int refreshTime;
    private boolean useCache;
    private CLConfig autoLoadConfig;
    private int rewardNum;
    private String rewardItem;
    private boolean rewardApplyAllNetworks;

    /**
     * Private, so instances come only from createEmpty, createWithId and fromJson.
     */
    private AdUnitConfig() {

    }

    public static AdUnitConfig createEmpty() {
        return new AdUnitConfig();
    }

    /**
     * Only the id is set; type and strategy are reset to the same defaults as the field
     * initializers, so isUnknown is false as soon as the id is non-empty.
     */
    public static AdUnitConfig createWithId(String adUnitId) {
        AdUnitConfig config = new AdUnitConfig();
        config.adId = adUnitId;
        config.adType = AdType.Unknown;
        config.mediationConfig = new LoadStrategy();
        return config;
    }

    /**
     * If "ad_property" is missing, every property field keeps its default, and the zero timeouts
     * are then copied into each parsed line item.
     */
    public static AdUnitConfig fromJson(JSONObject obj) {
        AdUnitConfig adUnitConfig = new AdUnitConfig();
        JSONObject adPropertyObj = obj.optJSONObject("ad_property");
        if (adPropertyObj != null) {
            adUnitConfig.adName = adPropertyObj.optString("ad_name");
            adUnitConfig.adId = adPropertyObj.optString("ad_id");
            adUnitConfig.abtestAdId = adPropertyObj.optString("abtest_ad_id");
            // A missing "ad_type" reads as 0 and is passed to AdType.from like any other code.
            adUnitConfig.adType = AdType.from(adPropertyObj.optInt("ad_type"));
            // LoadStrategy, given either as a JSON string or as an object
            Object object = adPropertyObj.opt("mediation");
            JSONObject mediationObj = null;
            // A string that is not valid JSON is logged and leaves mediationObj null, which
            // LoadStrategy.fromJson turns into the default strategy.
            if (object instanceof String) {
                try {
                    mediationObj = new JSONObject((String) object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (object instanceof JSONObject) {
                mediationObj = (JSONObject) object;
            }
            adUnitConfig.mediationConfig = LoadStrategy.fromJson(mediationObj);
            // Example: "request_timeout": 10 gives 10000; when absent, 15 gives 15000, and the
            // cache default of 1800 gives 1800000.
            adUnitConfig.requestTimeout = adPropertyObj.optInt("request_timeout", 15) * 1000;
            adUnitConfig.cacheTimeout = adPropertyObj.optInt("cache_timeout", 1800) * 1000;
            // Kept as given, with a default of 1000.
            adUnitConfig.headerBiddingTimeout = adPropertyObj.optInt("header_bidding_timeout", 1000);
            adUnitConfig.segment = Segment.fromJson(adPropertyObj.optJSONObject("segment"));
            adUnitConfig.positions = ClientPosition.fromJson(adPropertyObj.optJSONObject("positions"));
            // The default of 0 turns auto-refresh off; 30 would give 30000.
            adUnitConfig.refreshTime = adPropertyObj.optInt("ad_refresh_time", 0) * 1000;
            // The key is read with this exact spelling; absence means 1, so the cache is used, and
            // any value other than 1 turns it off.
            adUnitConfig.useCache = adPropertyObj.optInt("ad_proiority_use_cache", 1) == 1;
            adUnitConfig.autoLoadConfig = CLConfig.fromJson(adPropertyObj.optJSONObject("auto_load"));
            adUnitConfig.rewardNum = adPropertyObj.optInt("ad_reward_num", 1);
            adUnitConfig.rewardItem = adPropertyObj.optString("ad_reward_item", "Reward");
            // Only exactly 1 enables this; absence or any other value leaves it false.
            adUnitConfig.rewardApplyAllNetworks = adPropertyObj.optInt("ad_reward_apply_all_networks", 0) == 1;
        }
        // Parsed whether or not "ad_property" was present.
        JSONArray mediationsArray = obj.optJSONArray("mediations");
        if (mediationsArray != null) {
            for (int i = 0; i < mediationsArray.length(); i++) {
                // A non-object entry gives null here, and LineItemConfig.fromJson(null) returns an
                // item with every field at its default, which is still added.
                LineItemConfig lineItem = LineItemConfig.fromJson(mediationsArray.optJSONObject(i));
                // This must run after the property block above, since it copies the values read
                // there.
                lineItem.requestTimeout = adUnitConfig.requestTimeout;
                lineItem.cacheTimeout = adUnitConfig.cacheTimeout;
                lineItem.headerBiddingTimeout = adUnitConfig.headerBiddingTimeout;
                lineItem.bannerRefreshInterval = adUnitConfig.refreshTime;
                // Back-reference that lets LineItemConfig.getAdUnit return this unit.
                lineItem.adUnitConfig = adUnitConfig;
                adUnitConfig.lineItems.add(lineItem);
            }
        }
        return adUnitConfig;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getName() {
        return adName;
    }

    @Override
    public String getId() {
        return adId;
    }

    public String getAbtestAdId() {
        return abtestAdId;
    }

    public String getTruncatedId() {
        return truncate(adId);
    }

    /**
     * Keeps at most the first 18 characters: a 25-character id gives its first 18, an 8-character
     * id is returned whole, and null or empty gives "".
     */
    public static String truncate(String id) {
        return TextUtils.isEmpty(id) ? "" : id.substring(0, id.length() <= 18 ? id.length() : 18);
    }

    @Override
    public AdType getAdType() {
        return adType;
    }

    public String getAdTypeName() {
        return adType.getName();
    }

    public LoadStrategy getMediationConfig() {
        return mediationConfig;
    }

    /**
     * SERIAL always gives 1; the other modes use the strategy's count with 0 raised to 1, so
     * PARALLEL with "parallel_count" 3 gives 3 and with 0 gives 1.
     */
    public int getParallelCount() {
        int parallelCount = 1;
        if (getLoadMode() == LoadMode.SERIAL) {
            parallelCount = 1;
        } else {
            parallelCount = mediationConfig.getParallelCount();
            if (parallelCount == 0) {
                parallelCount = 1;
            }
        }
        return parallelCount;
    }

    public LoadPriority getLoadPriority() {
        return mediationConfig.getPriority();
    }

    public LoadMode getLoadMode() {
        return mediationConfig.getLoadMode();
    }

    public int getHeaderBiddingTimeout() {
        return headerBiddingTimeout;
    }

    /**
     * Merges the global user segment into this unit's own segment object, changing it in place on
     * every call; a unit without a "segment" has an empty one.
     */
    public Segment getMergedSegment() {
        segment.mergeUserSegment(TorneRelAds.getDefault().getSegment());
        return segment;
    }

    public ClientPosition getClientPosition() {
        return positions;
    }

    /**
     * Both branches return a new list; with a filter it holds the accepted items in their original
     * order, and the items themselves are not copied.
     */
    public List<LineItemConfig> getLineItems(LineItemFilter filter) {
        if (filter == null) {
            return new ArrayList<>(lineItems);
        } else {
            List<LineItemConfig> filterLineItems = new ArrayList<>();
            for (LineItemConfig lineItem : lineItems) {
                if (filter.accept(lineItem)) {
                    filterLineItems.add(lineItem);
                }
            }
            return filterLineItems;
        }
    }

    /**
     * True only when name, id and type are all unset, as in an instance from createEmpty.
     */
    public boolean isUnknown() {
        return TextUtils.isEmpty(adName) &&
                TextUtils.isEmpty(adId) &&
                adType == AdType.Unknown;
    }

    /**
     * Builds the full filtered list only to check whether it is empty.
     */
    public boolean hasLineItems(LineItemFilter filter) {
        return !getLineItems(filter).isEmpty();
    }

    public boolean isAutoRefresh() {
        return refreshTime > 0;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    /**
     * Overrides the size each line item read from its own "banner_size".
     */
    public void setBannerAdSize(BannerAdSize bannerAdSize) {
        if (lineItems != null) {
            for (LineItemConfig lineItem : lineItems) {
                lineItem.setBannerAdSize(bannerAdSize);
            }
        }
    }

    /**
     * Reads only the first item's size, which matches the others after setBannerAdSize but
     * otherwise reflects only that item's JSON.
     */
    @Nullable
    public BannerAdSize getBannerAdSize() {
        return (lineItems == null || lineItems.isEmpty()) ? null :
                lineItems.get(0).getBannerAdSize();
    }

    public boolean isUseCache() {
        return useCache;
    }

    public CLConfig getAutoLoadConfig() {
        return autoLoadConfig;
    }

    public boolean isRewardApplyAllNetworks() {
        return rewardApplyAllNetworks;
    }

    /**
     * Builds a new RewardItem on each call; outside fromJson the name is null and the count 0,
     * because the defaults "Reward" and 1 apply only there.
     */
    public RewardedVideoAd.RewardItem getRewardItem() {
        return new RewardedVideoAd.RewardItem(rewardItem, rewardNum);
    }

    @Override
    public String toString() {
        String lineItemListInfo = "";
        for (LineItemConfig lineItem : lineItems) {
            lineItemListInfo += "\n, lineItem is " + lineItem.describe();
        }
        return "name is " + adName + "adUnitId is " + adId + ", adType is " + getAdTypeName() +
                ", mediation is " + mediationConfig.toString() +
                ", requestTimeOut is " + requestTimeout + ", cacheTimeOut is " + cacheTimeout
                + ", headerBiddingTimeOut is " + headerBiddingTimeout + ", lineItemList is:" + lineItemListInfo;
    }

    /**
     * Compares id, type, strategy, timeouts and line items in order; name, segment, positions,
     * refresh and reward fields are ignored. An exception during the comparison makes the result
     * false.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            if (obj == null || obj.getClass() != AdUnitConfig.class) {
                return false;
            }

            AdUnitConfig adUnitConfig = (AdUnitConfig) obj;
            boolean equals = adId.equals(adUnitConfig.adId)
                    && adType == adUnitConfig.adType
                    && mediationConfig.equals(adUnitConfig.mediationConfig)
                    && requestTimeout == adUnitConfig.requestTimeout
                    && cacheTimeout == adUnitConfig.cacheTimeout
                    && headerBiddingTimeout == adUnitConfig.headerBiddingTimeout;
            if (!equals) {
                return false;
            }

            if (lineItems.size() != adUnitConfig.lineItems.size()) {
                return false;
            }
            for (int i = 0; i < lineItems.size(); i++) {
                LineItemConfig lineItem = lineItems.get(i);
                LineItemConfig otherLineItem = adUnitConfig.lineItems.get(i);
                if (!lineItem.equals(otherLineItem)) {
                    return false;
                }
            }
            return true;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only fields that equals also compares, so equal configs get equal hashes.
        return Objects.hash(adId, adType, requestTimeout, cacheTimeout, headerBiddingTimeout);
    }
}
