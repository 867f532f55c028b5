/*
 * Loads one ad unit by trying its line items in priority order and reporting one success or
 * failure per run to the listener. start() resets the per-run lists, orders the line items
 * (weighted random in SHUFFLE mode, otherwise shuffle then sort), and either starts header bids
 * and waits for them or for the bid timeout, or posts a start message at once. The main-looper
 * MediatorHandler runs runWaterfall on each start or per-line-item timeout message. runWaterfall
 * finishes on a ready ad, fails when every line item failed, or starts more line items up to the
 * parallel limit. Adapter callbacks update the shared id lists and trigger another pass;
 * finishLoad and failLoad stop the handler and notify only once per run.
 */
package com.tornerel.ads.core.internal.mediator;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;
import com.tornerel.ads.core.api.requestfilter.LineItemFilter;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adapter.AdStatus;
import com.tornerel.ads.core.internal.adapter.FeedAdapter;
import com.tornerel.ads.core.internal.adapter.RefreshableAdapter;
import com.tornerel.ads.core.internal.adunit.AdUnitConfig;
import com.tornerel.ads.core.internal.adunit.LineItemConfig;
import com.tornerel.ads.core.internal.adunit.LoadStrategy;
import com.tornerel.ads.core.internal.bid.BidLossNotice;
import com.tornerel.ads.core.internal.bid.BidWinNotice;
import com.tornerel.ads.core.internal.tracker.LineItemTracker;
import com.tornerel.ads.core.internal.listener.AdListener2;
import com.tornerel.ads.core.internal.listener.FeedAdListener;
import com.tornerel.ads.core.internal.listener.HeaderBiddingListener;
import com.tornerel.ads.core.internal.listener.InnerRewardedAdListener;
import com.tornerel.ads.core.internal.utils.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Each adapter this mediator creates gets the mediator as its ad or feed listener and as its bid
 * listener, so every adapter event comes back through the callback methods below.
 */
public class AdMediator<T extends AdAdapter>
        extends BaseMediator<T>
        implements FeedAdListener, HeaderBiddingListener, InnerRewardedAdListener {

    /**
     * START makes the handler run runWaterfall. LOAD_TIMEOUT carries the LineItemConfig in
     * Message.obj and marks that line item as timed out unless its ad is ready.
     */
    private final static int MESSAGE_WHAT_START         = 0x1000;
    private final static int MESSAGE_WHAT_LOAD_TIMEOUT  = 0x1001;

    AdUnitConfig                adUnit;
    /**
     * Filtered line items for this unit. start(), onAdLoaded and onHeaderBiddingSuccess reorder
     * this list in place, and its order sets waterfall priority, which ready ad getReadyAd
     * returns, and the runner-up price in notifyHeaderBiddingResult.
     */
    List<LineItemConfig>        lineItems;
    AdListener2                 adListener;
    FeedAdListener              feedListener;
    private LineItemFilter      lineItemFilter;
    /**
     * Refresh interval of a refreshable adapter that removeAdapter dropped, keyed by line item id;
     * createAdapter gives it to the next adapter made for the same id.
     */
    private Map<String, Integer> mRefreshIntervalMap = new HashMap<>();
    private LoadStrategy.LoadPriority loadPriority;
    /**
     * Adapter per line item id. It is a synchronized map because onAdLoaded can be called off the
     * main looper.
     */
    Map<String, T> adapterMap;
    /**
     * Parallel count from the unit. runWaterfall starts at most loadLimit minus the number of
     * ready, undestroyed adapters per pass.
     */
    int                         loadLimit;
    private AdapterFactory<T>   adapterFactory;
    /**
     * True from start() until finishLoad, failLoad or destroy. While it is false, callbacks do not
     * trigger a waterfall pass and start() may begin a new run.
     */
    private boolean             running;
    MediatorHandler handler;
    /**
     * Every line item id that runWaterfall has already tried in this run, whether or not its ad
     * became ready. It stops the same line item from being started twice in one run.
     */
    List<String>    triedLineItemIds;
    /**
     * Ids that failed to create an adapter, to start a load or bid, or to load. Together with
     * timeoutLineItemIds it decides isAllFailed. It is only read through contains, so repeated ids
     * do not change any result.
     */
    List<String>    failedLineItemIds;
    /**
     * Ids whose timeout fired while their ad was not ready. onAdLoaded removes an id again, so a
     * late success no longer counts as failed.
     */
    List<String>    timeoutLineItemIds;
    /**
     * Ensures trackAdRequest is sent once per line item per run, whether the request was a bid or
     * a load.
     */
    private List<String>        mRequestedLineItemIdList;
    /**
     * Bids still outstanding: ids are added when a bid starts and removed on bid success or
     * failure. When it becomes empty, the waterfall may start.
     */
    private List<String>        mHeaderBiddingLineItemIdList;
    /**
     * Line item errors collected while running; failLoad attaches them to the unit-level error.
     */
    private List<AdError>       mLineItemErrors;
    /**
     * Guards the single onAdLoaded or onAdFailedToLoad per run, because finishLoad and failLoad
     * can be reached several times from later callbacks or passes.
     */
    private boolean resultNotified;
    private long    startTime;
    String logTag;
    /**
     * Set once any innerLoadAd call returns true in this run. Without it, runWaterfall fails the
     * run after every line item was tried.
     */
    boolean hasLoadStarted;
    /**
     * Number of bids started by runHeaderBidding. The bid-timeout runnable compares it with the
     * outstanding list to see whether any bid has returned.
     */
    private int mHeaderBiddingCount;

    /**
     * lineItemFilter must be set before applyAdUnit, which reads it, and applyAdUnit must run
     * before the map is sized with lineItemCount. The handler is bound to the main looper, so
     * every waterfall pass driven by messages runs on the main thread.
     */
    public AdMediator(AdUnitConfig adUnit,
                      LineItemFilter lineItemFilter,
                      AdapterFactory<T> factory) {
        logTag = adUnit.getAdTypeName() + "_" + adUnit.getTruncatedId();
        this.lineItemFilter = lineItemFilter;
        applyAdUnit(adUnit);
        adapterFactory = factory;
        adapterMap = Collections.synchronizedMap(new HashMap<String, T>(lineItemCount()));
        handler = new MediatorHandler(this, Looper.getMainLooper());
        triedLineItemIds     = new ArrayList<>();
        failedLineItemIds    = new ArrayList<>();
        timeoutLineItemIds   = new ArrayList<>();
        mRequestedLineItemIdList = new ArrayList<>();
        mHeaderBiddingLineItemIdList = new ArrayList<>();
        mLineItemErrors = new ArrayList<>();
        LogUtil.d(logTag, "Init Mediator");
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    private void applyAdUnit(AdUnitConfig adUnit) {
        this.adUnit = adUnit;
        loadLimit = this.adUnit.getParallelCount();
        loadPriority = this.adUnit.getLoadPriority();
        lineItems = this.adUnit.getLineItems(lineItemFilter);
    }

    int lineItemCount() {
        return lineItems.size();
    }

    @Override
    public void setAdListener(AdListener2 listener) {
        adListener = listener;
    }

    @Override
    public void setFeedListener(FeedAdListener feedListener) {
        this.feedListener = feedListener;
    }

    /**
     * A call while a run is in progress only logs. Otherwise it clears all per-run state, orders
     * the line items and then chooses how the first waterfall pass is triggered.
     */
    @Override
    public void start() {
        if (!running) {
            LogUtil.d(logTag, "Start Mediator: " + (adUnit.isUseCache() ? "Use Cache First" : "Reload Every Time"));
            running = true;
            triedLineItemIds.clear();
            hasLoadStarted = false;
            resultNotified = false;
            failedLineItemIds.clear();
            timeoutLineItemIds.clear();
            mRequestedLineItemIdList.clear();
            mHeaderBiddingLineItemIdList.clear();
            mHeaderBiddingCount = 0;
            mLineItemErrors.clear();
            startTime = System.currentTimeMillis();
            // Collections.sort is stable, so shuffling first gives line items that compare as
            // equal a random relative order on each run.
            if (adUnit.getLoadMode() == LoadStrategy.LoadMode.SHUFFLE) {
                shuffleLineItems();
            } else {
                Collections.shuffle(lineItems);
                Collections.sort(lineItems);
            }
            logLineItems();

            // ClMediator runs skip the unit request tracking and header bidding, and start the
            // waterfall at once.
            boolean isClMode = this instanceof ClMediator;
            if (!isClMode) {
                TorneRelAdsTracker.getInstance().trackAdUnitRequest(adUnit);
            }
            if (adUnit.getLoadMode() == LoadStrategy.LoadMode.SHUFFLE) {
                LogUtil.d(logTag, "Shuffle Mode, Directly Start Waterfall");
                handler.startRequests();
            } else if (isClMode) {
                LogUtil.d(logTag, "CL Mode, Directly Start Waterfall");
                handler.startRequests();
            } else if (runHeaderBidding()) {
                int requestTimeOut = adUnit.getHeaderBiddingTimeout();
                LogUtil.d(logTag, "Has LineItem Do Header Bidding, Wait Bidding RequestTimeOut: " + requestTimeOut + "ms");
                // 如果到 Bidding 超时都没有得到结果，则直接开启原有的瀑布流进行加载
                handler.postDelayed(mBiddingTimeOutRunnable, requestTimeOut);
            } else {
                LogUtil.d(logTag, "No LineItem Do Header Bidding, Directly Start Waterfall");
                // 如果没进行头部竞价，直接开启原有的瀑布流进行加载
                handler.startRequests();
            }
        } else {
            LogUtil.d(logTag, "Mediator Is Loading");
        }
    }

    void logLineItems() {
        String mode = adUnit.getLoadMode().getDescription();
        LogUtil.d(logTag, "===== " + mode + ", LineItem List (Size " + lineItems.size() + ") Is: =====");
        for (LineItemConfig lineItem : lineItems) {
            LogUtil.d(logTag, lineItem.getSummary());
        }
        LogUtil.d(logTag, "===== " + mode + ", LineItem List (Size " + lineItems.size() + ") End. =====");
    }

    /**
     * Weighted sampling without replacement: each position takes a weighted pick from the items
     * still left. For example, with ratios 1 and 3, the second item comes first with chance 3 in
     * 4.
     */
    private void shuffleLineItems() {
        List<LineItemConfig> origin = new ArrayList<>(lineItems);
        List<LineItemConfig> result = new ArrayList<>();
        for (int i = 0, len = origin.size(); i < len; i++) {
            LineItemConfig lineItem = pickWeightedLineItem(origin);
            result.add(lineItem);
            origin.remove(lineItem);
        }
        lineItems = result;
    }

    /**
     * randomWeight is drawn in 1..total. The first index whose cumulative weight reaches it wins,
     * and the last index is taken whenever no earlier range matched. With ratios [2,0,3], the
     * cumulative weights are [2,2,5]: a draw of 1 or 2 picks index 0, and 3 to 5 picks index 2. An
     * item with ratio 0 is picked only once the remaining total is 0, and then in list order.
     */
    private LineItemConfig pickWeightedLineItem(List<LineItemConfig> lineItems) {
        if (lineItems.size() == 1) {
            return lineItems.get(0);
        }
        int totalWeight = 0;
        for (LineItemConfig lineItem: lineItems) {
            totalWeight += lineItem.getRatio();
        }
        // 如果总权重为 0，则按 lineItems 顺序当作之前已经排序
        if (totalWeight == 0) {
            return lineItems.get(0);
        }
        int randomWeight = new Random().nextInt(totalWeight) + 1;
        int[] weights = new int[lineItems.size()];
        for (int i = 0; i < weights.length; i++) {
            weights[i] = cumulativeWeight(i, lineItems);
        }
        int index = -1;
        for (int i = 0; i < weights.length; i++) {
            if (i == 0) {
                if (randomWeight <= weights[i]) {
                    index = i;
                    break;
                }
            } else if (i == weights.length - 1) {
                index = i;
                break;
            } else {
                int last = weights[i - 1];
                int next = weights[i];
                if (randomWeight > last && randomWeight <= next) {
                    index = i;
                    break;
                }
            }
        }
        return lineItems.get(index);
    }

    /**
     * Sum of ratios from index 0 up to and including index; for ratios [2,0,3] and index 1 it
     * returns 2.
     */
    private int cumulativeWeight(int index, List<LineItemConfig> lineItems) {
        int cumulativeWeight = 0;
        for (int i = 0; i <= index; i++) {
            cumulativeWeight += lineItems.get(i).getRatio();
        }
        return cumulativeWeight;
    }

    /**
     * @return 是否有 LineItem 开始了头部竞价
     */
    protected boolean runHeaderBidding() {
        boolean hasHeaderBidding = false;
        // With no network, no bid starts and start() posts the waterfall directly.
        if (!NetworkUtil.isConnected(TorneRelAds.getDefault().getContext())) {
            LogUtil.d(logTag, "HeaderBidding Network Error");
            return false;
        }
        for (LineItemConfig lineItem : lineItems) {
            if (!lineItem.isHeaderBidding()) {
                continue;
            }
            LogUtil.d(logTag, "LineItem Is HeaderBidding: " + lineItem.getSummary());
            // 首先释放可能存在的旧广告
            releaseStaleAdapter(lineItem);
            boolean isSuccess = headerBid(lineItem);
            if (isSuccess) {
                hasHeaderBidding = true;
            }
            mHeaderBiddingCount = mHeaderBiddingLineItemIdList.size();
        }

        return hasHeaderBidding;
    }

    /**
     * Reuses or creates the adapter. Only when innerHeaderBidding returns true is the id added to
     * the outstanding bids, and the request tracked once. If the adapter refuses, the id is marked
     * failed without an error entry or waterfall trigger. If creation fails, the failure goes
     * through onHeaderBiddingFailed, which can start the waterfall.
     */
    private boolean headerBid(LineItemConfig lineItem) {
        AdapterFactory.AdapterResult<T> result = createAdapter(lineItem);
        T adAdapter = result.adapter;
        if (adAdapter != null) {
            if (adAdapter.innerHeaderBidding()) {
                LogUtil.d(logTag, "Start HeaderBidding LineItem: " + lineItem.getSummary());
                if (!mRequestedLineItemIdList.contains(lineItem.getId())) {
                    mRequestedLineItemIdList.add(lineItem.getId());
                    TorneRelAdsTracker.getInstance().trackAdRequest(lineItem, requestIdOf(adAdapter));
                }
                mHeaderBiddingLineItemIdList.add(lineItem.getId());
                return true;
            } else {
                failedLineItemIds.add(lineItem.getId());
                LogUtil.d(logTag, "Cannot HeaderBidding LineItem: " + lineItem.getSummary());
            }
        } else {
            onHeaderBiddingFailed(lineItem.getId(), result.error);
        }
        return false;
    }

    /**
     * Each pass first scans for ready adapters in list order, so the first ready one is the best
     * by current priority, and finishes the run if the load priority allows. Otherwise it checks
     * for total failure or no network, starts untried line items into the free slots, and fails
     * the run if nothing could be started.
     */
    protected void runWaterfall() {
        String bestReadyLineItemId = null;
        int adNum = 0;
        for (LineItemConfig lineItem : lineItems) {
            T adapter = getAdapter(lineItem);
            if (adapter != null && adapter.innerIsReady()) {
                // 虽不是刚就绪，但可能之前还未在 triedLineItemIds 中
                if (!triedLineItemIds.contains(lineItem.getId())) {
                    triedLineItemIds.add(lineItem.getId());
                }
                if (bestReadyLineItemId == null) {
                    bestReadyLineItemId = lineItem.getId();
                }
                adNum++;
                LogUtil.d(logTag, "Find Ready LineItem: " + lineItem.getSummary());
            }
        }

        if (adNum > 0) {
            // Under TIME priority, any ready ad ends the run. Under ECPM priority, the run ends
            // only if no ready adapter has a higher eCPM than the first ready one; otherwise
            // loading goes on.
            if (loadPriority == LoadStrategy.LoadPriority.TIME) {
                // 按照时间优先级，只要有一个 ad ready，就加载完成
                finishLoad(bestReadyLineItemId);
                return;
            } else if (loadPriority == LoadStrategy.LoadPriority.ECPM) {
                // 按照 ecpm 优先级，只有不存在 ecpm 更高的可用广告时，才加载完成
                if (!hasBetterEcpmReady(bestReadyLineItemId)) {
                    finishLoad(bestReadyLineItemId);
                    return;
                }
            }
        }

        // 加载所有 LineItems 都失败，则认为加载失败
        if (isAllFailed()) {
            LogUtil.d(logTag, "All Failed");
            failLoad(AdError.INTERNAL_ERROR());
            return;
        }

        // 无网络并没有广告可用，则认为加载失败
        if (!NetworkUtil.isConnected(TorneRelAds.getDefault().getContext())) {
            LogUtil.d(logTag, "Network Is Not Connected");
            if (countAvailable() == 0) {
                LogUtil.d(logTag, "Load Failed");
                failLoad(AdError.NETWORK_ERROR());
                return;
            }
        }

        // 如果未达到最大加载数，则继续加载
        int freeSlots = loadLimit - countAvailable();
        int startedCount = 0;
        for (LineItemConfig lineItem : lineItems) {
            if (startedCount >= freeSlots) {
                break;
            }
            // 当未加载过的 lineItem，才加入
            if (!triedLineItemIds.contains(lineItem.getId())) {
                triedLineItemIds.add(lineItem.getId());
                releaseStaleAdapter(lineItem);
                boolean isSuccess = loadLineItem(lineItem);
                if (isSuccess) {
                    startedCount++;
                }
            }
        }

        // 加载所有 LineItems 都失败，则认为加载失败
        if (isAllFailed()) {
            LogUtil.d(logTag, "All Failed");
            failLoad(AdError.INTERNAL_ERROR());
            return;
        }

        // LineItems 全部都处理过了，并且没有开启过一次加载，则认为加载失败
        if (triedLineItemIds.size() == lineItems.size() && !hasLoadStarted) {
            failLoad(AdError.INTERNAL_ERROR().innerMessage("No LineItem Started"));
        }
    }

    /**
     * Does nothing for a unit that is not enabled. Otherwise it drops an adapter that is not ready
     * but can start again, so that a fresh adapter is created for the next attempt.
     */
    void releaseStaleAdapter(LineItemConfig lineItem) {
        if (!adUnit.isEnabled()) {
            return;
        }
        T adapter = getAdapter(lineItem);
        if (adapter != null && !adapter.innerIsReady()) {
            // Bidding line items are replaced only if innerCanHeaderBidding is true, and other
            // line items only if innerCanLoad is true.
            if (lineItem.isHeaderBidding()) {
                if (adapter.innerCanHeaderBidding()) {
                    removeAdapter(adapter, lineItem);
                    LogUtil.d(logTag, "Header Bidding Can Load, Remove Old Adapter");
                }
            } else {
                if (adapter.innerCanLoad()) {
                    removeAdapter(adapter, lineItem);
                    LogUtil.d(logTag, "Not Header Bidding And Can Load, Remove Old Adapter");
                }
            }
        }
    }

    /**
     * Only unmaps the adapter, without destroying it. A refreshable adapter's interval is saved so
     * its replacement keeps the same refresh rate.
     */
    private void removeAdapter(T adapter, LineItemConfig lineItem) {
        adapterMap.remove(lineItem.getId());
        if (adapter instanceof RefreshableAdapter) {
            mRefreshIntervalMap.put(lineItem.getId(),((RefreshableAdapter) adapter).getRefreshInterval());
        }
    }

    /**
     * Returns true only if a load, or in SHUFFLE mode a bid, actually started. SHUFFLE runs never
     * call runHeaderBidding in start(), so bidding line items place their bid here, with a timeout
     * that also covers the bid.
     */
    private boolean loadLineItem(LineItemConfig lineItem) {
        AdapterFactory.AdapterResult<T> result = createAdapter(lineItem);
        T adAdapter = result.adapter;

        if (adAdapter != null) {
            // Shuffle 模式下遇到了头部竞价 LineItem，在此处进行头部竞价，不再进行普通加载
            if (adUnit.getLoadMode() == LoadStrategy.LoadMode.SHUFFLE && lineItem.isHeaderBidding()) {
                boolean isSuccess = headerBid(lineItem);
                if (isSuccess) {
                    scheduleTimeout(lineItem, true);
                }
                return isSuccess;
            }
            return loadAdapter(adAdapter, lineItem);
        } else {
            // Adapter creation failed. The failure is reported once per id, and that report
            // records the error and asks the handler for another pass.
            if (!failedLineItemIds.contains(lineItem.getId())) {
                onAdFailedToLoad(lineItem.getId(), result.error);
            }
        }
        return false;
    }

    /**
     * A successful innerLoadAd marks the run as having started a load and schedules this line
     * item's timeout. A refused load marks the id failed, without an error entry.
     */
    private boolean loadAdapter(T adapter, LineItemConfig lineItem) {
        if (adapter.innerLoadAd()) {
            hasLoadStarted = true;
            scheduleTimeout(lineItem, false);
            LogUtil.d(logTag, "Start Load LineItem: " + lineItem.getSummary());
            if (!mRequestedLineItemIdList.contains(lineItem.getId())) {
                mRequestedLineItemIdList.add(lineItem.getId());
                TorneRelAdsTracker.getInstance().trackAdRequest(lineItem, requestIdOf(adapter));
            }
            return true;
        } else {
            failedLineItemIds.add(lineItem.getId());
            LogUtil.d(logTag, "Cannot Load LineItem: " + lineItem.getSummary());
        }
        return false;
    }

    /**
     * Timeouts are plain delayed messages, so stopRequests removes them and the paused handler
     * ignores them. For a bid with requestTimeOut 3000 and headerBiddingTimeOut 2000, the delay is
     * 5000 ms.
     */
    private void scheduleTimeout(LineItemConfig lineItem, boolean isHeaderBidding) {
        Message message = new Message();
        message.what = MESSAGE_WHAT_LOAD_TIMEOUT;
        message.obj = lineItem;
        if (isHeaderBidding) {
            long delay = lineItem.isHeaderBidding() ?
                    lineItem.getRequestTimeOut() + lineItem.getHeaderBiddingTimeOut()
                    : lineItem.getRequestTimeOut();
            handler.sendMessageDelayed(message, delay);
        } else {
            handler.sendMessageDelayed(message, lineItem.getRequestTimeOut());
        }
    }

    /**
     * True when every line item id is failed or timed out. With no line items it is true, so the
     * first pass fails the run with INTERNAL_ERROR.
     */
    boolean isAllFailed() {
        for (LineItemConfig lineItem : lineItems) {
            String lineItemId = lineItem.getId();
            if (!failedLineItemIds.contains(lineItemId) && !timeoutLineItemIds.contains(lineItemId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the given line item's eCPM, or 0 if the id is unknown, as the bar. For example, if the
     * first ready ad has eCPM 1.5 and another ready, undestroyed ad has 2.0, it returns true.
     */
    private boolean hasBetterEcpmReady(String lineItemId) {
        LineItemConfig bestLineItem = findLineItem(lineItemId);
        float bestEcpm = bestLineItem != null ? bestLineItem.getEcpm() : 0;

        for (LineItemConfig lineItem : lineItems) {
            AdAdapter adapter = adapterMap.get(lineItem.getId());
            // 只考虑已加载且未销毁的广告
            if (adapter == null || !adapter.getStatus().isStateReady() || adapter.getStatus().isDestroyed()) {
                continue;
            }
            if (lineItem.getEcpm() > bestEcpm) {
                return true;
            }
        }
        return false;
    }

    protected LineItemConfig findLineItem(String lineItemId) {
        for (LineItemConfig lineItem : lineItems) {
            if (lineItem.getId().equals(lineItemId)) {
                return lineItem;
            }
        }
        return null;
    }

    /**
     * Counts adapters whose status is ready and not destroyed; these count against loadLimit in
     * runWaterfall. It iterates a copy of the map values rather than the live view.
     */
    protected int countAvailable() {
        Collection<T> values = adapterMap.values();
        List<T> copiedList = new ArrayList<>(values);
        // 这里是否应该由外部包裹 Synchronized
        int num = 0;
        for (int i = 0, len = copiedList.size(); i < len; i++) {
            T adapter = copiedList.get(i);
            AdStatus status = adapter.getStatus();
            // 已销毁的广告不再算入加载限制的数量里
            if (status.isStateReady() && !status.isDestroyed()) {
                num++;
            }
        }
        return num;
    }

    @NonNull
    protected AdapterFactory.AdapterResult<T> createAdapter(LineItemConfig lineItem) {
        AdapterFactory.AdapterResult<T> result = new AdapterFactory.AdapterResult<>();
        T adapter = getAdapter(lineItem);
        if (adapter == null) {
            result = adapterFactory.create(lineItem);
            T adAdapter = result.adapter;
            if (adAdapter != null) {
                if (adAdapter instanceof  FeedAdapter) {
                    ((FeedAdapter) adAdapter).setFeedAdListener(this);
                } else {
                    adAdapter.setAdListener(this);
                }
                // Set it to RefreshableAdapter
                if (adAdapter instanceof RefreshableAdapter && mRefreshIntervalMap.containsKey(lineItem.getId())) {
                    int refreshInterval = mRefreshIntervalMap.get(lineItem.getId());
                    ((RefreshableAdapter) adAdapter).setRefreshInterval(refreshInterval);
                }
                adAdapter.setHeaderBiddingListener(this);
                adapterMap.put(lineItem.getId(), adAdapter);
            } else {
                LogUtil.e(logTag, result.error.toString());
            }
        } else {
            result.adapter = adapter;
        }

        return result;
    }

    /**
     * Null when the line item has no adapter in the map.
     */
    T getAdapter(LineItemConfig lineItem) {
        if (adapterMap.containsKey(lineItem.getId())) {
            return adapterMap.get(lineItem.getId());
        }
        return null;
    }

    @Override
    public boolean isReady() {
        return getReadyAd() != null;
    }

    /**
     * Returns the first ready adapter in current list order, so after a re-sort it can change to a
     * different line item.
     */
    @Override
    public T getReadyAd() {
        for (LineItemConfig lineItem : lineItems) {
            T adapter = adapterMap.get(lineItem.getId());
            if (adapter != null && adapter.innerIsReady()) {
                return adapter;
            }
        }
        return null;
    }

    @Override
    public List<T> getReadyAds() {
        List<T> readyAdList = new ArrayList<>();
        for (LineItemConfig lineItem : lineItems) {
            T adapter = adapterMap.get(lineItem.getId());
            if (adapter != null && adapter.innerIsReady()) {
                readyAdList.add(adapter);
            }
        }
        return readyAdList;
    }

    @Override
    public List<T> getAllAds() {
        List<T> allAdList = new ArrayList<>();
        for (LineItemConfig lineItem : lineItems) {
            T adapter = adapterMap.get(lineItem.getId());
            if (adapter != null) {
                allAdList.add(adapter);
            }
        }
        return allAdList;
    }

    @Override
    public void destroy() {
        LogUtil.d(logTag, "destroy");
        adListener = null;
        feedListener = null;
        // Pending start, timeout and bid-timeout messages are dropped and the run ends, so no
        // waterfall runs after destroy, not even from a bid that returns later.
        handler.removeCallbacks(mBiddingTimeOutRunnable);
        handler.stopRequests();
        running = false;

        // Listeners are cleared on each adapter before innerDestroy. The adapters stay in
        // adapterMap.
        Collection<T> values = adapterMap.values();
        T adapter;
        Iterator<T> iterator = values.iterator();
        while (iterator.hasNext()) {
            adapter = iterator.next();

            if (adapter instanceof  FeedAdapter) {
                ((FeedAdapter) adapter).setFeedAdListener(null);
            } else {
                adapter.setAdListener(null);
            }
            adapter.innerDestroy();
        }
    }

    /**
     * The handler is stopped and the bid timeout removed on every call, even after the result was
     * already sent, so no pending pass runs. Only the first call per run sends bid win or loss
     * notices, notifies the listener (adListener takes precedence over feedListener), ends the run
     * and tracks the load time.
     */
    void finishLoad(String lineItemId) {
        handler.removeCallbacks(mBiddingTimeOutRunnable);
        handler.stopRequests();
        if (!resultNotified) {
            resultNotified = true;
            LineItemConfig lineItem = findLineItem(lineItemId);
            notifyHeaderBiddingResult(lineItem);
            if (adListener != null) {
                adListener.onAdLoaded(lineItemId);
            } else if (feedListener != null) {
                feedListener.onAdLoaded(lineItemId);
            }
            running = false;
            long timeSpent = System.currentTimeMillis() - startTime;
            LogUtil.d(logTag, "AdUnit Load Success SpentTime is " + timeSpent / 1000f + "s");
            if (lineItem != null) {
                LogUtil.d(logTag, "***** Notify AdUnit Load Success ***** LineItem: " + lineItem.getSummary());
            }
            TorneRelAdsTracker.getInstance().trackAdUnitLoaded(adUnit, timeSpent);
        }
    }

    /**
     * 通知各头部竞价 LineItem 竞价胜出或失败
     */
    void notifyHeaderBiddingResult(LineItemConfig lineItem) {
        LogUtil.d(logTag, "notifyHeaderBiddingWinOrLoss Start");
        if (lineItem == null) {
            return;
        }
        try {
            // If the winner bid, the beat price is the eCPM of the next line item in the sorted
            // list, or 0 when the winner is last. Otherwise it is the winner's own eCPM. For
            // example, with order A(bid, 5.0) then B(3.0) and A winning, the beat price is 3.0.
            double beatPrice = 0;
            int winLineItemIndex = lineItems.indexOf(lineItem);
            if (lineItem.isHeaderBidding()) {
                if ((winLineItemIndex + 1) < lineItems.size()) {
                    LineItemConfig nextLineItem = lineItems.get(winLineItemIndex + 1);
                    beatPrice = nextLineItem != null ? nextLineItem.getEcpm() : 0;
                }
            } else {
                beatPrice = lineItem.getEcpm();
            }
            boolean hasNotifiedHeaderBiddingWin = false;
            for (LineItemConfig itemConfig : lineItems) {
                if (!itemConfig.isHeaderBidding()) {
                    continue;
                }
                // createAdapter creates and registers an adapter for a bidding line item that has
                // none, so such a line item also receives a notice.
                T adapter = createAdapter(itemConfig).adapter;
                if (adapter != null) {
                    int curLineItemIndex = lineItems.indexOf(itemConfig);
                    // Only the first bidding line item at or before the winner that is bid-ready,
                    // ready or loaded gets the win notice; every other one gets a loss.
                    if (curLineItemIndex <= winLineItemIndex && (adapter.innerIsHeaderBiddingReady() || adapter.innerIsReady() || adapter.getStatus().isStateReady()) && !hasNotifiedHeaderBiddingWin) {
                        LogUtil.d(logTag, "notifyHeaderBiddingWin: " + itemConfig.describe());
                        hasNotifiedHeaderBiddingWin = true;
                        adapter.innerNotifyHeaderBiddingWin(BidWinNotice.Builder(BidWinNotice.WinType.BID).setBeatPrice(beatPrice).build());
                    } else {
                        LogUtil.d(logTag, "notifyHeaderBiddingLoss: " + itemConfig.describe());
                        adapter.innerNotifyHeaderBiddingLoss(BidLossNotice.Builder(BidLossNotice.LossType.BID).setWinnerPrice(lineItem.getEcpm()).build());
                    }
                }
            }
        } catch (Exception|Error e) {
            e.printStackTrace();
        }
        LogUtil.d(logTag, "notifyHeaderBiddingWinOrLoss End");
    }

    /**
     * Like finishLoad, it stops the handler on every call but reports only once per run. The error
     * is marked as unit level and carries the collected line item errors and the elapsed time. The
     * listener gets an empty id.
     */
    void failLoad(AdError error) {
        handler.removeCallbacks(mBiddingTimeOutRunnable);
        handler.stopRequests();
        if (!resultNotified) {
            resultNotified = true;
            error.setIsAdUnitLevelError(true, adUnit).setLineItemErrorList(mLineItemErrors);
            long timeSpent = System.currentTimeMillis() - startTime;
            error.setAdUnitFailedSpentTime(timeSpent);
            if (adListener != null) {
                adListener.onAdFailedToLoad("", error);
            } else if (feedListener != null) {
                feedListener.onAdFailedToLoad("", error);
            }
            running = false;
            TorneRelAdsTracker.getInstance().trackAdUnitFailedToLoad(adUnit, error);
        }
    }

    /**
     * Posted by start() with the unit's header-bidding timeout. The waterfall is started only if
     * the run is still active and the outstanding bid count still equals the number started, which
     * means no bid has returned yet. Otherwise it only logs.
     */
    private Runnable mBiddingTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                if (mHeaderBiddingLineItemIdList.size() == mHeaderBiddingCount) {
                    LogUtil.d(logTag, "Header Bidding All Reach TimeOut, Do Normal Waterfall");
                    handler.startRequests();
                } else {
                    LogUtil.d(logTag, "Header Bidding Has Finish At Least One, Normal Waterfall Has Started");
                }
            }
        }
    };

    @Override
    public LineItemConfig getLineItem(String lineItemID) {
        for (LineItemConfig lineItemConfig : lineItems) {
            if (lineItemConfig.getId().equals(lineItemID)) {
                return lineItemConfig;
            }
        }
        return null;
    }
    /**
     * Returns an empty string when the line item has no adapter.
     */
    String getRequestId(LineItemConfig lineItem) {
        return requestIdOf(adapterMap.get(lineItem.getId()));
    }
    String requestIdOf(T adapter) {
        return adapter != null ? adapter.getLineItemRequestId() : "";
    }


    /**
     * A late success clears the timeout mark. When a bid updated the eCPM outside SHUFFLE mode,
     * the list is reshuffled and re-sorted. While running, a pass runs directly on the main
     * thread, which skips the handler's paused check. From another thread, restartRequests posts a
     * pass, which does nothing while the handler is paused.
     */
    @Override
    public void onAdLoaded(String id) {
        timeoutLineItemIds.remove(id);
        T adapter = adapterMap.get(id);
        long timeSpent = 0;
        if (adapter != null) {
            timeSpent = adapter.getStatus().getLoadDuration();
        }
        LineItemConfig lineItem = findLineItem(id);
        if (lineItem != null) {
            if (lineItem.hasUpdatedEcpm() && adUnit.getLoadMode() != LoadStrategy.LoadMode.SHUFFLE) {
                LogUtil.d(logTag, "LineItem has updated eCPM: " + lineItem.getUpdatedEcpm());
                Collections.shuffle(lineItems);
                Collections.sort(lineItems);
                logLineItems();
            }
            if (!resultNotified) {
                LogUtil.d(logTag, "LineItem Load Success: " + lineItem.getSummary());
            }
            TorneRelAdsTracker.getInstance().trackAdLoaded(lineItem, getRequestId(lineItem), timeSpent);
        }
        if (!resultNotified) {
            LogUtil.d(logTag, "Load Success SpentTime is " + timeSpent / 1000f + "s");
        }
        if (running) {
            // 不管此刻的加载状态是什么，在加载过一个 ad 以后，都应该及时更新 available / ready 等变量
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runWaterfall();
            } else {
                handler.restartRequests();
            }
        }
    }

    /**
     * Plain ads report the request duration as show time. The feed overload below measures the
     * duration for the feed's origin data instead.
     */
    @Override
    public void onAdShown(String id) {
        T adapter = adapterMap.get(id);
        long timeSpent = 0;
        if (adapter != null) {
            timeSpent = adapter.getStatus().getRequestDuration();
        }
        LogUtil.d(logTag, "Show SpentTime is " + timeSpent / 1000f + "s");
        notifyShown(id, null, timeSpent);
    }

    @Override
    public void onAdShown(String id, @Nullable Feed feed) {
        T adapter = adapterMap.get(id);
        long timeSpent = 0;
        if (adapter != null) {
            Object originData = feed != null ? feed.getOriginData() : null;
            timeSpent = adapter.getStatus().getAdDuration(originData);
        }
        LogUtil.d(logTag, "Show SpentTime is " + timeSpent / 1000f + "s");
        notifyShown(id, feed, timeSpent);
    }

    /**
     * Tracks the show through both trackers when the id is known, then forwards it. adListener
     * takes precedence over feedListener, and the feed is passed only on the feed path.
     */
    private void notifyShown(String id, Feed feed, long timeSpent) {
        LineItemConfig lineItem = findLineItem(id);
        if (lineItem != null) {
            LogUtil.d(logTag, "onAdShown, LineItem: " + lineItem.getSummary());
            TorneRelAdsTracker.getInstance().trackAdShown(lineItem, getRequestId(lineItem), timeSpent);
            LineItemTracker.getInstance().trackShown(lineItem);
        }
        if (adListener != null) {
            adListener.onAdShown(id);
        } else if (feedListener != null) {
            feedListener.onAdShown(id, feed);
        }
    }

    @Override
    public void onAdClicked(String id) {
        notifyClicked(id, null);
    }

    @Override
    public void onAdClicked(String id, @Nullable Feed feed) {
        notifyClicked(id, feed);
    }

    /**
     * Clicks are only logged and forwarded; no tracker call is made.
     */
    private void notifyClicked(String id, Feed feed) {
        LineItemConfig lineItem = findLineItem(id);
        if (lineItem != null) {
            LogUtil.d(logTag, "onAdClicked, LineItem: " + lineItem.getSummary());
        }
        if (adListener != null) {
            adListener.onAdClicked(id);
        } else if (feedListener != null) {
            feedListener.onAdClicked(id, feed);
        }
    }

    @Override
    public void onAdClosed(String id) {
        notifyClosed(id, null);
    }

    @Override
    public void onAdClosed(String id, @Nullable Feed feed) {
        notifyClosed(id, feed);
    }

    private void notifyClosed(String id, Feed feed) {
        LineItemConfig lineItem = findLineItem(id);
        if (lineItem != null) {
            LogUtil.d(logTag, "onAdClosed, LineItem: " + lineItem.getSummary());
            TorneRelAdsTracker.getInstance().trackAdClosed(lineItem, getRequestId(lineItem));
        }
        if (adListener != null) {
            adListener.onAdClosed(id);
        } else if (feedListener != null) {
            feedListener.onAdClosed(id, feed);
        }
    }

    @Override
    public void onAdFailedToLoad(String id, AdError error) {
        handleFailure(id, error, false);
    }

    /**
     * The id is marked failed even when the run is over, but the error is collected and a new pass
     * requested only while running. A failed bid starts the waterfall only when no bids remain and
     * the handler is still paused. For other failures, restartRequests posts a pass, which does
     * nothing while the handler is paused.
     */
    private void handleFailure(String id, AdError error, boolean isHeaderBidding) {
        LineItemConfig lineItem = findLineItem(id);
        if (lineItem != null) {
            error.setLineItem(lineItem);
            if (!resultNotified) {
                LogUtil.e(logTag, "LineItem FailedToLoad, Error is:\n" + error);
            }
            TorneRelAdsTracker.getInstance().trackAdFailedToLoad(lineItem, getRequestId(lineItem), error);
        }
        failedLineItemIds.add(id);
        if (running) {
            mLineItemErrors.add(error);

            if (isHeaderBidding) {
                LogUtil.d(logTag, "isHeaderBidding LineItem Failed");
                if (mHeaderBiddingLineItemIdList.isEmpty()) {
                    LogUtil.d(logTag, "mHeaderBiddingLineItemIdList Is Empty");
                    if (handler.paused) {
                        LogUtil.d(logTag, "All HeaderBidding Finish, Start Normal Waterfall");
                        handler.startRequests();
                    }
                }
            } else {
                handler.restartRequests();
            }
        }
    }

    /**
     * The rewarded callbacks cast adListener to InnerRewardedAdListener, so a listener set on a
     * mediator receiving these events must implement that interface, or the cast throws
     * ClassCastException.
     */
    @Override
    public void onVideoStarted(String lineItemID) {
        LineItemConfig lineItem = findLineItem(lineItemID);
        if (lineItem != null) {
            LogUtil.d(logTag, "onVideoStarted, LineItem: " + lineItem.getSummary());
            TorneRelAdsTracker.getInstance().trackVideoStarted(lineItem, getRequestId(lineItem));
        }
        if (adListener != null) {
            ((InnerRewardedAdListener) adListener).onVideoStarted(lineItemID);
        }
    }

    @Override
    public void onVideoCompleted(String lineItemID) {
        LineItemConfig lineItem = findLineItem(lineItemID);
        if (lineItem != null) {
            LogUtil.d(logTag, "onVideoCompleted, LineItem: " + lineItem.getSummary());
            TorneRelAdsTracker.getInstance().trackVideoCompleted(lineItem, getRequestId(lineItem));
        }
        if (adListener != null) {
            ((InnerRewardedAdListener) adListener).onVideoCompleted(lineItemID);
        }
    }

    @Override
    public void onRewarded(String lineItemID, RewardedVideoAd.RewardItem rewardItem) {
        LineItemConfig lineItem = findLineItem(lineItemID);
        if (lineItem != null) {
            LogUtil.d(logTag, "onRewarded, LineItem: " + lineItem.getSummary());
            TorneRelAdsTracker.getInstance().trackRewarded(lineItem, getRequestId(lineItem));
        }
        if (adListener != null) {
            ((InnerRewardedAdListener) adListener).onRewarded(lineItemID, rewardItem);
        }
    }

    @Override
    public void onRewardFailed(String lineItemID) {
        LineItemConfig lineItem = findLineItem(lineItemID);
        if (lineItem != null) {
            LogUtil.d(logTag, "onRewardFailed, LineItem: " + lineItem.getSummary());
            TorneRelAdsTracker.getInstance().trackRewardFailed(lineItem, getRequestId(lineItem));
        }
        if (adListener != null) {
            ((InnerRewardedAdListener) adListener).onRewardFailed(lineItemID);
        }
    }

    /**
     * lineItemID must name a line item of this unit, because getLineItem returns null otherwise.
     * The bid price becomes the line item's eCPM. Outside SHUFFLE mode the list is re-sorted, and
     * once no bids are outstanding the waterfall starts, or restarts if it is already unpaused. In
     * SHUFFLE mode the outstanding list is left as it is, and the timeout that loadLineItem
     * scheduled drives the next pass.
     */
    @Override
    public void onHeaderBiddingSuccess(String lineItemID, HeaderBiddingResponse response) {
        float bidEcpm = (float) response.getECPM();
        LineItemConfig lineItem = getLineItem(lineItemID);
        lineItem.setEcpm(bidEcpm);
        LogUtil.d(logTag, "HeaderBiddingSuccess, eCPM: " + bidEcpm + ", LineItem: " + lineItem.describe());
        T adapter = adapterMap.get(lineItemID);
        if (adapter != null) {
            float timeSpent = adapter.getStatus().getHeaderBiddingDuration() / 1000f;
            LogUtil.d(logTag, "HeaderBidding Success SpentTime is " + timeSpent + "s");
        }
        if (adUnit.getLoadMode() != LoadStrategy.LoadMode.SHUFFLE) {
            LogUtil.d(logTag, "Not Shuffle Mode, Sort LineItemList");
            Collections.sort(lineItems);
            String logMsg = "===== " + adUnit.getLoadMode().getDescription() + ", BidSuccess Sorted LineItem List Is: =====";
            LogUtil.d(logTag, logMsg);
            for (LineItemConfig lineItemConfig : lineItems) {
                LogUtil.d(logTag, lineItemConfig.getSummary());
            }
            logMsg = "===== " + adUnit.getLoadMode().getDescription() + ", BidSuccess Sorted LineItem List End. =====";
            LogUtil.d(logTag, logMsg);
            mHeaderBiddingLineItemIdList.remove(lineItemID);
            if (mHeaderBiddingLineItemIdList.isEmpty() && running) {
                LogUtil.d(logTag, "All HeaderBidding Finish, Do Normal Waterfall");
                if (handler.paused) {
                    handler.startRequests();
                } else {
                    handler.restartRequests();
                }
            }
        } else {
            LogUtil.d(logTag, "Shuffle Mode, Don't Sort LineItemList");
        }
    }

    /**
     * The id is removed before handleFailure so that its empty-list check already counts this bid
     * as resolved.
     */
    @Override
    public void onHeaderBiddingFailed(String lineItemID, AdError adError) {
        mHeaderBiddingLineItemIdList.remove(lineItemID);
        handleFailure(lineItemID, adError, true);
    }

    /**
     * Being static and holding the mediator through a WeakReference, the handler does not keep the
     * mediator reachable. paused starts true, so no message runs until startRequests.
     */
    protected static class MediatorHandler extends Handler {
        private WeakReference<AdMediator> mediatorRef;
        private boolean paused = true;

        private MediatorHandler(AdMediator mediator, Looper looper) {
            super(looper);
            mediatorRef = new WeakReference<>(mediator);
        }

        /**
         * Unpauses and posts a START without removing one that is already queued.
         */
        private void startRequests() {
            paused = false;
            sendEmptyMessage(MESSAGE_WHAT_START);
        }

        /**
         * Drops pending START and timeout messages and pauses. The bid-timeout runnable is
         * separate, so callers remove it themselves.
         */
        private void stopRequests() {
            paused = true;
            removeMessages(MESSAGE_WHAT_START);
            removeMessages(MESSAGE_WHAT_LOAD_TIMEOUT);
        }

        /**
         * Does nothing while paused. Otherwise it collapses any pending START into one new START,
         * so repeated callbacks cause one pass.
         */
        private void restartRequests() {
            if (paused) return;
            // 只可能有一个 MESSAGE_START
            removeMessages(MESSAGE_WHAT_START);
            sendEmptyMessage(MESSAGE_WHAT_START);
        }

        /**
         * Messages that arrive while paused, or after the mediator was collected, are dropped.
         */
        @Override
        public void handleMessage(Message msg) {
            if (paused) {
                return;
            }

            AdMediator mediator = mediatorRef.get();
            if (mediator == null) {
                return;
            }

            switch (msg.what) {
                case MESSAGE_WHAT_START:
                    mediator.runWaterfall();
                    break;
                case MESSAGE_WHAT_LOAD_TIMEOUT:
                    LineItemConfig lineItem = (LineItemConfig) msg.obj;
                    // The line item must still have an adapter in the map here; only an adapter
                    // that is not ready counts as timed out.
                    AdAdapter adapter = mediator.getAdapter(lineItem);
                    if (!adapter.innerIsReady()) {
                        mediator.timeoutLineItemIds.add(lineItem.getId());
                    }
                    if (!mediator.failedLineItemIds.contains(lineItem.getId())) {
                        LogUtil.e(mediator.logTag, "Load TimeOut, LineItem: " + lineItem.getSummary());
                    }
                    // The pass runs whether the ad became ready or not, so a ready ad can finish
                    // the run, or a timed-out slot can go to the next line item.
                    mediator.runWaterfall();
                    break;
            }
        }
    }

}
