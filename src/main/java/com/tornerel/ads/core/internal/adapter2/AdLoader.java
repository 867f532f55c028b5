package com.tornerel.ads.core.internal.adapter2;

import android.support.annotation.Nullable;

import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfigs;
import com.tornerel.ads.core.api.requestfilter.LineItemFilter;
import com.tornerel.ads.core.internal.adapter.AdAdapter;

import java.util.List;

/**
 * Loader for one ad unit. getReadyAds may return null, so callers must check before iterating.
 */
public interface AdLoader {

  //set or update network configs
  void setNetworkConfigs(NetworkConfigs networkConfigs);

  @Nullable
  List<AdAdapter> getReadyAds();

  void setAdUnitId(String adUnitId);

  void setLineItemFilter(LineItemFilter lineItemFilter);

  void loadAd();

  void setMuted(boolean muted);

  boolean isLoading();

  boolean isReady();
}
