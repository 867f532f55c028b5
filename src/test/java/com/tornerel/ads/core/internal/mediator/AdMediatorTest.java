/*
 * Drives AdMediator over line items built as JSON strings, then checks what the listener and the
 * adapters see as the Robolectric main looper advances. In each line item, the network class is
 * StubInterstitialAdapter or Bidder, and its param object sets fill, delay_ms and bid fields. Each
 * test calls start to build a unit config, a mediator and a listener that appends "loaded:" and
 * "failed:" strings to events. It then idles the looper by set steps. Bidder records win and loss
 * notices in the static NOTICES list, which setUp clears before re-initialising the SDK.
 */
package com.tornerel.ads.core.internal.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.TorneRelAdsConfiguration;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.InterstitialAdapter;
import com.tornerel.ads.core.internal.adunit.AdUnitConfig;
import com.tornerel.ads.core.internal.bid.BidLossNotice;
import com.tornerel.ads.core.internal.bid.BidWinNotice;
import com.tornerel.ads.core.internal.listener.AdListener2;
import com.tornerel.ads.networks.stub.StubInterstitialAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

// Instrumented, so that the SDK's System.currentTimeMillis() follows Robolectric's clock.
@Config(instrumentedPackages = "com.tornerel.ads.core.internal.")
@RunWith(RobolectricTestRunner.class)
public class AdMediatorTest {
    private static final String STUB = StubInterstitialAdapter.class.getName();
    /**
     * Bidder instances are made by AdapterFactory from the class name in the line item JSON, not
     * by the test, so they can reach this list only through a static field.
     */
    static final List<String> NOTICES = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    /**
     * Replaced by each call to start, so tests that call start twice go on to check only the newer
     * mediator.
     */
    private AdMediator<InterstitialAdapter> mediator;

    /** Records the bid notices it is given. */
    public static class Bidder extends StubInterstitialAdapter {
        public Bidder(Context context, ILineItem lineItem) {
            super(context, lineItem);
        }

        @Override
        protected void notifyHeaderBiddingWin(BidWinNotice notice) {
            // item() sets name equal to id, so the notices read as win:a or loss:b.
            NOTICES.add("win:" + getLineItem().getName());
        }

        @Override
        protected void notifyHeaderBiddingLoss(BidLossNotice notice) {
            NOTICES.add("loss:" + getLineItem().getName());
        }
    }

    @Before
    public void setUp() {
        NOTICES.clear();
        // Each test re-initialises the SDK in test mode, with a loopback test-server URL, before
        // any mediator is built.
        TorneRelAds.init(RuntimeEnvironment.getApplication(), TorneRelAdsConfiguration.Builder()
                .appId("test").setTestMode(true).setTestServer("http://127.0.0.1:9/").build());
    }

    /**
     * Builds one line item in the relaxed JSON that org.json accepts (single quotes, unquoted
     * keys), with params pasted raw inside network.param. For example, item("a", 1, "2",
     * "fill:'false'") gives
     * {id:'a',name:'a',priority:1,ecpm:'2',network:{id:1,class:'…StubInterstitialAdapter',param:{fill:'false'}}}.
     * Tests use replace() on STUB to point an item at another adapter class.
     */
    private static String item(String id, int priority, String ecpm, String params) {
        return "{id:'" + id + "',name:'" + id + "',priority:" + priority + ",ecpm:'" + ecpm
                + "',network:{id:1,class:'" + STUB + "',param:{" + params + "}}}";
    }

    private void start(String property, String... items) throws Exception {
        // property is pasted inside ad_property, so callers pass a mediation object, optionally
        // followed by keys such as request_timeout or header_bidding_timeout; ad_type is fixed at
        // 2 for every unit here.
        AdUnitConfig unit = AdUnitConfig.fromJson(new JSONObject("{ad_property:{ad_id:'u',ad_type:2,"
                + property + "},mediations:[" + String.join(",", items) + "]}"));
        // The factory makes each line item's adapter as an InterstitialAdapter in the test
        // application.
        mediator = new AdMediator<>(unit, null, lineItem -> AdapterFactory.newAdapter(
                RuntimeEnvironment.getApplication(), InterstitialAdapter.class, lineItem));
        // Only load results are recorded; shown, clicked and closed are ignored, so events holds
        // just loaded and failed entries in call order.
        mediator.setAdListener(new AdListener2() {
            public void onAdLoaded(String id) { events.add("loaded:" + id); }
            public void onAdShown(String id) { }
            public void onAdClicked(String id) { }
            public void onAdClosed(String id) { }
            public void onAdFailedToLoad(String id, AdError error) { events.add("failed:" + id + ":" + error); }
        });
        mediator.start();
    }

    /**
     * Advances the main looper's clock by ms and runs each task due by then; idle(0) runs only
     * what is already due.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void timePriorityFinishesAtFirstReadyEcpmPriorityWaitsForHigherEcpm() throws Exception {
        // Runs the same scenario with mediation priority 1 and then 2; only the expectation on x
        // differs between the two passes.
        for (int priority : new int[]{1, 2}) {
            events.clear();
            // y (lower priority, higher eCPM) is ready first and ends the first run; x is ready later.
            start("mediation:{load_mode:2,parallel_count:2,priority:" + priority + "}",
                    item("x", 1, "1", "fill:'true',delay_ms:'100'"), item("y", 2, "5", "fill:'true',delay_ms:'50'"));
            // At 60 ms, y (delay 50) has loaded and x (delay 100) has not, so the first run
            // reports y alone under either priority.
            idle(60);
            assertEquals(Arrays.asList("loaded:y"), events);
            // By 160 ms, x's delay has passed. The second start is expected to report x as loaded
            // under priority 1 only, which the assertion checks by comparing with priority == 1.
            idle(100);
            mediator.start();
            idle(0);
            assertEquals(priority == 1, events.contains("loaded:x"));
        }
    }

    @Test
    public void serialLoadsOneAtATimeParallelUpToItsCount() throws Exception {
        String[] items = {item("a", 1, "3", "fill:'true',delay_ms:'1000'"),
                item("b", 1, "2", "fill:'true',delay_ms:'1000'"), item("c", 1, "1", "fill:'true',delay_ms:'1000'")};
        // With load_mode 1, only one of the three 1000 ms loads has an adapter after 10 ms, even
        // though parallel_count is 3.
        start("mediation:{load_mode:1,parallel_count:3}", items);
        idle(10);
        assertEquals(1, mediator.getAllAds().size());
        // With load_mode 2 and parallel_count 2, two adapters exist after 10 ms.
        start("mediation:{load_mode:2,parallel_count:2}", items);
        idle(10);
        assertEquals(2, mediator.getAllAds().size());
    }

    @Test
    public void failedOrTimedOutItemMovesOnToTheNext() throws Exception {
        // a reports no fill and the run moves on to b, so b's load is the only event, with no
        // failure reported for a.
        start("mediation:{load_mode:1}", item("a", 1, "2", "fill:'false'"), item("b", 1, "1", "fill:'true'"));
        idle(500);
        assertEquals(Arrays.asList("loaded:b"), events);
        events.clear();
        // request_timeout sits beside mediation in ad_property. a's 5000 ms load is cut off by it,
        // and b loads within the 1300 ms idled.
        start("mediation:{load_mode:1},request_timeout:1",
                item("a", 1, "2", "fill:'true',delay_ms:'5000'"), item("b", 1, "1", "fill:'true'"));
        idle(1300);
        assertEquals(Arrays.asList("loaded:b"), events);
    }

    @Test
    public void allFailedGivesUnitErrorWithEachItemError() throws Exception {
        // b names no class and c an adapter of another kind: both fail without a throw.
        start("mediation:{load_mode:1}", item("a", 1, "3", "fill:'false'"),
                item("b", 1, "2", "").replace(STUB, "no.such.Adapter"),
                item("c", 1, "1", "").replace(STUB, "com.tornerel.ads.networks.stub.StubBannerAdapter"));
        idle(500);
        // A single failure covers the whole unit. Its string starts with "failed::", so the id
        // passed is empty, and the error text carries an entry for each line item.
        assertEquals(1, events.size());
        String error = events.get(0);
        assertTrue(error, error.startsWith("failed::") && error.contains("lineItem: a")
                && error.contains("lineItem: b") && error.contains("lineItem: c"));
    }

    @Test
    public void headerBiddingWinnerGetsOneWinNoticeOthersLoss() throws Exception {
        // The waterfall starts at the bidding timeout (500 ms), before any bid: a and b cannot
        // load yet and n loads. Both bids arrive while n loads, so both are bid-ready when n wins.
        String bidder = Bidder.class.getName();
        // a bids 5 and b bids 3. The test expects the higher bid to get the only win notice and b
        // the loss, in that order.
        start("mediation:{load_mode:1},header_bidding_timeout:500",
                item("a", 1, "2", "header_bidding:'1',bid_price:'5',fill:'true',delay_ms:'2000'").replace(STUB, bidder),
                item("b", 1, "1", "header_bidding:'1',bid_price:'3',fill:'true',delay_ms:'1000'").replace(STUB, bidder),
                item("n", 1, "0.1", "fill:'true',delay_ms:'3000'"));
        idle(4000);
        assertEquals(Arrays.asList("loaded:n"), events);
        assertEquals(Arrays.asList("win:a", "loss:b"), NOTICES);
    }

    @Test
    public void destroyWhileBiddingLoadsNothing() throws Exception {
        // Neither the bidding timeout (500 ms) nor the late bid (2 s) may start a load after destroy.
        start("mediation:{load_mode:1},header_bidding_timeout:500",
                item("a", 1, "2", "header_bidding:'1',bid_price:'5',fill:'true',delay_ms:'2000'"),
                item("n", 1, "0.1", "fill:'true'"));
        // Destroyed at 100 ms, before the 500 ms bidding timeout.
        idle(100);
        mediator.destroy();
        idle(3000);
        // No message under the StubNetwork tag may start with load, for either item.
        assertTrue(ShadowLog.getLogsForTag("StubNetwork").stream().noneMatch(log -> log.msg.startsWith("load")));
    }

    @Test
    public void staleAdapterIsReplacedOnTheNextRun() throws Exception {
        // a fails with no fill, so the run ends with its adapter at index 0.
        start("mediation:{load_mode:1}", item("a", 1, "1", "fill:'false'"));
        idle(300);
        InterstitialAdapter failed = mediator.getAllAds().get(0);
        mediator.start();
        idle(10);
        // The next run must hold a new adapter object, not the one that failed.
        assertNotSame(failed, mediator.getAllAds().get(0));
    }
}
