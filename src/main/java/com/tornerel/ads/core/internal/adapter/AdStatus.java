/*
 * Tracks one line item's load lifecycle using integer states: 0 initial, 1 loading, 2 ready and 3
 * destroyed. A separate header-bidding state uses 0 none, 1 bidding, 2 bid ready and 3 done. All
 * timestamps come from System.currentTimeMillis(). canLoad and canHeaderBid combine these states
 * with back-off windows opened by onLoadError: no-fill errors (codes 1 and 3) start the no-fill
 * wait, other errors start the error wait, and each clears the other. Cache and request timeouts
 * come from the LineItemConfig, and a value of zero or less turns expiry or timeout off. Durations
 * are found by subtracting stored timestamps.
 */
package com.tornerel.ads.core.internal.adapter;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adunit.LineItemConfig;

import java.util.HashMap;
import java.util.Map;

public class AdStatus {
  private String tag = "AdapterStatus";
  private long loadStartTime;
  private long loadEndTime;
  // How long a loaded ad stays valid, taken from the line item's cache timeout
  private int cacheTimeout;
  private long requestStartTime;
  private long requestEndTime;
  private int requestTimeOut;
  private LineItemConfig lineItem;
  private long failTime;
  private int noFillInterval;
  private int errorInterval = 0;
  private long noFillStartTime;
  private long currentNoFillWait;
  private long errorStartTime;
  private long currentErrorWait;
  private int state = 0;
  /**
   * Only one level of history is kept: setState copies the current state here, so
   * restorePreviousState can undo only the latest change.
   */
  private int previousState = 0;
  private boolean isHeaderBidding;
  private long headerBiddingStartTime;
  private long headerBiddingEndTime;
  private int headerBiddingState;
  private long headerBiddingFailTime;
  /**
   * Per-key start and ready times for getAdDuration; a repeated key overwrites its earlier time.
   */
  private Map<Object, Long> adStartTimes;
  private Map<Object, Long> adReadyTimes;

  public AdStatus(LineItemConfig lineItem) {
    this.lineItem = lineItem;
    // Timeouts and the no-fill freeze are read once here. setNoFillInterval can replace the freeze
    // later, while errorInterval stays 0 until setErrorInterval is called.
    this.requestTimeOut = lineItem.getRequestTimeOut();
    this.cacheTimeout = lineItem.getCacheTimeout();
    this.noFillInterval = lineItem.getRequestFreezeTime();
    this.isHeaderBidding = lineItem.isHeaderBidding();
    adStartTimes = new HashMap<>();
    adReadyTimes = new HashMap<>();
  }

  ///////// Priority Preference START /////////

  /**
   * Set the wait interval after a failed request (other than no fill) before
   * the next request is allowed.
   *
   * @param errorInterval milli seconds
   */
  public void setErrorInterval(int errorInterval) {
    this.errorInterval = errorInterval;
  }

  /**
   * Set the wait interval after a no-fill result before the next request
   * is allowed.
   *
   * @param noFillInterval milli seconds
   */
  public void setNoFillInterval(int noFillInterval) {
    this.noFillInterval = noFillInterval;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  private boolean hasRequestTimeout() {
    return requestTimeOut > 0;
  }

  private boolean hasCacheTimeout() {
    return cacheTimeout > 0;
  }

  private boolean hasPassedErrorInterval() {
    // Before any error, errorStartTime and currentErrorWait are both 0, so this passes at once.
    return System.currentTimeMillis() - errorStartTime > currentErrorWait;
  }

  public boolean hasPassedHeaderBiddingError() {
    // Unlike hasPassedErrorInterval, this is false for items that are not header bidding, so
    // canHeaderBid never allows them.
    return isHeaderBidding && System.currentTimeMillis() - errorStartTime > currentErrorWait;
  }

  private boolean hasPassedHeaderBiddingNoFill() {
    return isHeaderBidding && System.currentTimeMillis() - noFillStartTime > currentNoFillWait;
  }

  public boolean hasPassedHeaderBiddingReady() {
    // cacheTimeout also limits how long a returned bid stays valid; without a cache timeout a bid
    // never expires.
    return isHeaderBidding && hasCacheTimeout()
      && System.currentTimeMillis() - headerBiddingEndTime > cacheTimeout;
  }

  private boolean hasPassedNoFillInterval() {
    return System.currentTimeMillis() - noFillStartTime > currentNoFillWait;
  }

  private void restorePreviousState() {
    setState(previousState);
  }

  private void setState(int state) {
    this.previousState = this.state;
    this.state = state;
  }

  public boolean isStateLoading() {
    return state == 1;
  }

  public void startLoading() {
    setState(1);
    loadStartTime = System.currentTimeMillis();
  }

  public boolean isStateReady() {
    return state == 2;
  }

  public boolean isDestroyed() {
    return state == 3;
  }

  public void markLoaded() {
    loadEndTime = System.currentTimeMillis();
    setState(2);
  }

  public long getLoadStartTime() {
    return loadStartTime;
  }

  public long getLoadEndTime() {
    return loadEndTime;
  }

  /**
   * The duration is read before loadEndTime is overwritten, so an earlier measured span is kept
   * and shifted to end now. With start 1000, end 1500 and now 5000, the 500 ms span gives start
   * 4500 and end 5000. A zero or negative duration sets start equal to end.
   */
  public void finishLoad() {
    long loadDuration = getLoadDuration();
    loadEndTime = System.currentTimeMillis();
    if (loadDuration > 0) {
      loadStartTime = loadEndTime - loadDuration;
    } else {
      loadStartTime = loadEndTime;
    }
    // loading -> ready
    setState(2);
  }

  public long getLoadDuration() {
    return loadEndTime - loadStartTime;
  }

  public boolean isReadyValid() {
    boolean isExpire = isCacheExpired();
    return isStateReady() && !isExpire;
  }
  ///////// Priority Preference END /////////

  ///////// Request History START /////////
  public void resetRequestTimer() {
    requestStartTime = 0;
  }

  /**
   * Request start time
   */
  public void startRequestTimer() {
    requestStartTime = System.currentTimeMillis();
  }

  /**
   * Request end time
   */
  public void markRequestEnd() {
    requestEndTime = System.currentTimeMillis();
  }

  /**
   * Request duration
   *
   * @return long, milliseconds
   */
  public long getRequestDuration() {
    // Returns 0 after resetRequestTimer, before any start, or when the end is not after the start.
    // For example, a new start at 2000 with the previous end still at 1500 gives 0.
    boolean inRange =
      requestStartTime != 0L && requestStartTime < requestEndTime;
    return inRange ? requestEndTime - requestStartTime : 0;
  }

  public void recordAdStart(Object key) {
    if (key != null) {
      adStartTimes.put(key, System.currentTimeMillis());
    }
  }

  public void recordAdReady(Object key) {
    if (key != null) {
      adReadyTimes.put(key, System.currentTimeMillis());
    }
  }

  public long getAdDuration(Object key) {
    Long start = null;
    Long end = null;
    try {
      if(key != null ) {
        start = adStartTimes.get(key);
        end = adReadyTimes.get(key);
      }
    }catch (Exception | Error e){
      //get null ,then return 0
      e.printStackTrace();
    }
    // Same guard as getRequestDuration; a key with only one of its two times recorded gives 0.
    if (start != null && end != null) {
      return start != 0L && start < end ? end - start : 0;
    }
    return 0;
  }
  ///////// Request History END /////////

  ///////// Display State START /////////
  public void markStateDestroyed() {
    setState(3);
  }

  ///////// Display State END /////////

  public static boolean isNoFillError(AdError error) {
    // Codes 1 and 3 count as no fill, and any other code uses the error interval; error must not
    // be null.
    return error.getCode() == 1 ||
      error.getCode() == 3;
  }

  public boolean isTimedOut() {
    // Only a load in progress can time out. For example, with requestTimeOut 3000, a load started
    // 3500 ms ago counts as timed out.
    return isStateLoading() && hasRequestTimeout() &&
      System.currentTimeMillis() - loadStartTime > requestTimeOut;
  }

  public boolean isCacheExpired() {
    // Measured from loadEndTime, so it is meaningful only after markLoaded or finishLoad has run.
    return hasCacheTimeout() && System.currentTimeMillis() - loadEndTime > cacheTimeout;
  }

  ///////// Error State START /////////
  private void startNoFillWait() {
    noFillStartTime = System.currentTimeMillis();
    currentNoFillWait = noFillInterval;
    // Zeroing the other wait makes that window pass at once, so only the newest failure's window
    // applies.
    currentErrorWait = 0;
  }

  private void startErrorWait() {
    errorStartTime = System.currentTimeMillis();
    currentErrorWait = errorInterval;
    currentNoFillWait = 0;
  }

  public void onLoadError(AdError error) {
    failTime = System.currentTimeMillis();
    if (state == 1) {
      // A failed load returns to the state before loading. If a ready ad (2) started a refresh
      // (1), it goes back to 2, and the old ad stays usable until its cache expires.
      restorePreviousState();
    }
    if (isNoFillError(error)) {
      startNoFillWait();
    } else {
      startErrorWait();
    }
  }

  public long getFailDuration() {
    // Measured from loadStartTime, which startHeaderBidding also sets, so it covers either kind of
    // load.
    return failTime - loadStartTime;
  }

  public boolean isHeaderBiddingReadyValid() {
    boolean isExpire = hasPassedHeaderBiddingReady();
    return isHeaderBiddingReady() && !isExpire;
  }

  public boolean canHeaderBid() {
    // Header bidding is blocked while a normal load runs or a valid ready ad exists. Otherwise it
    // needs both back-off windows to have passed, no bid in flight, and no unexpired bid.
    if (!isStateLoading() && !isReadyValid()) {
      boolean hasPassNoFillInterval = hasPassedHeaderBiddingNoFill();
      boolean hasPassErrorInterval = hasPassedHeaderBiddingError();
      boolean isLoading = isHeaderBiddingLoading();
      boolean isReady = isHeaderBiddingReadyValid();
      LogUtil.d(tag, "canHeaderBidding check" +
        ", hasPassNoFillInterval " + currentNoFillWait + "ms: " + hasPassNoFillInterval +
        ", hasPassErrorInterval " + currentErrorWait + "ms: " + hasPassErrorInterval +
        ", isLoading: " + isLoading +
        ", isReady: " + isReady +
        ", LineItem: " + lineItem.getSummary());
      return hasPassNoFillInterval && hasPassErrorInterval &&
          !isLoading && !isReady;
    }

    return false;
  }

  public boolean canLoad() {
    // A bid in flight blocks loading, while a valid unexpired bid allows a load at once, skipping
    // the back-off windows and the loading check.
    if (isHeaderBidding) {
      if (isHeaderBiddingLoading()) {
        return false;
      }
      if (isHeaderBiddingReadyValid()) {
        return true;
      }
    }

    boolean hasPassNoFillInterval = hasPassedNoFillInterval();
    boolean hasPassErrorInterval = hasPassedErrorInterval();
    boolean isLoading = isStateLoading();
    boolean isReady = isReadyValid();
    LogUtil.d(tag, "canLoad check" +
      ", hasPassNoFillInterval " + currentNoFillWait + "ms :" + hasPassNoFillInterval +
      ", hasPassErrorInterval " + currentErrorWait + "ms :" + hasPassErrorInterval +
      ", isLoading " + isLoading +
      ", isReady " + isReady +
      ", LineItem: " + lineItem.getSummary());
    return
      hasPassNoFillInterval && hasPassErrorInterval && !isLoading && !isReady;
  }
  ///////// HeaderBidding START /////////

  public void startHeaderBidding() {
    // Also sets loadStartTime, so getFailDuration and getLoadDuration measure from the bid start.
    loadStartTime = System.currentTimeMillis();
    headerBiddingState = 1;
    headerBiddingStartTime = System.currentTimeMillis();
  }

  public void endHeaderBidding() {
    headerBiddingState = 2;
    headerBiddingEndTime = System.currentTimeMillis();
  }

  public long getHeaderBiddingDuration() {
    return headerBiddingEndTime - headerBiddingStartTime;
  }

  public void onHeaderBiddingError(AdError error) {
    // A bid failure opens the same back-off windows, so normal loads wait too. Resetting the bid
    // state to 0 lets canHeaderBid retry once the window passes.
    onLoadError(error);
    headerBiddingState = 0;
    headerBiddingFailTime = System.currentTimeMillis();
  }

  public long getHeaderBiddingFailDuration() {
    return headerBiddingFailTime - headerBiddingStartTime;
  }

  public void markHeaderBiddingDone() {
    headerBiddingState = 3;
  }

  public boolean isHeaderBiddingLoading() {
    return headerBiddingState == 1;
  }

  public boolean isHeaderBiddingReady() {
    return headerBiddingState == 2;
  }
}
