/*
 * Checks adapter timing rules against Robolectric's clock: the wait after a no fill or an error,
 * the interstitial load timeout, cache expiry, the guards on full-screen shows and their show
 * timeout, and banner refresh back-off. Each adapter is built from the class named in a
 * one-line-item unit config, and its network reads its behavior from the param object.
 */
package com.tornerel.ads.core.internal.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.TorneRelAdsConfiguration;
import com.tornerel.ads.core.internal.adunit.AdUnitConfig;
import com.tornerel.ads.core.internal.mediator.AdapterFactory;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// Instrumented, so that the SDK's System.currentTimeMillis() follows Robolectric's clock.
@Config(instrumentedPackages = "com.tornerel.ads.core.internal.")
@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {
    /**
     * The network name is appended, so STUB + "BannerAdapter" names the class
     * com.tornerel.ads.networks.stub.StubBannerAdapter.
     */
    private static final String STUB = "com.tornerel.ads.networks.stub.Stub";

    @Before
    public void setUp() {
        // Runs before each test so the SDK is initialized before any adapter is built.
        TorneRelAds.init(RuntimeEnvironment.getApplication(), TorneRelAdsConfiguration.Builder()
                .appId("test").setTestMode(true).setTestServer("http://127.0.0.1:9/").build());
    }

    /** A stand-in network adapter of one line item that waits 30 s after a no fill, 10 s after an error. */
    private static BaseAd adapter(String network, String params, String property) throws Exception {
        // The property text is spliced in after ad_id, so it must start with a comma, as in
        // ",cache_timeout:60"; the unit's single line item yields the adapter.
        return AdapterFactory.newAdapter(RuntimeEnvironment.getApplication(), BaseAd.class,
                AdUnitConfig.fromJson(new JSONObject("{ad_property:{ad_id:'u'" + property + "},mediations:[{id:'a',"
                        + "ecpm:'1',request_freeze_time:30,request_error_time:10,network:{id:1,class:'" + STUB
                        + network + "',param:{" + params + "}}}]}")).getLineItems(null).get(0)).adapter;
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Called only with interstitial or rewarded-video adapters, since each type has its own
     * innerShow.
     */
    private static void show(BaseAd ad, Activity activity) {
        if (ad instanceof InterstitialAdapter) {
            ((InterstitialAdapter) ad).innerShow(activity);
        } else {
            ((RewardedVideoAdapter) ad).innerShow(activity);
        }
    }

    @Test
    public void noFillAndErrorWaitsAndCacheExpiry() throws Exception {
        BaseAd noFill = adapter("InterstitialAdapter", "fill:'false'", "");
        assertTrue(noFill.innerLoadAd());
        // 29 s is inside the 30 s no-fill wait; 1.3 s more passes it, with room for the load
        // itself.
        idle(29000);
        assertFalse(noFill.innerCanLoad());
        idle(1300);
        assertTrue(noFill.innerCanLoad());
        // An interstitial load times out after 60 s, which is an error, not a no fill.
        BaseAd slow = adapter("InterstitialAdapter", "fill:'true',delay_ms:'999999'", "");
        slow.innerLoadAd();
        // The 60 s timeout plus 9.9 s is still inside the 10 s error wait; 0.2 s more ends it.
        idle(60000 + 9900);
        assertFalse(slow.innerCanLoad());
        idle(200);
        assertTrue(slow.innerCanLoad());
        BaseAd filled = adapter("InterstitialAdapter", "fill:'true'", ",cache_timeout:60");
        filled.innerLoadAd();
        // Still ready 60.1 s after the load call and gone 0.2 s later, bracketing the 60 s
        // cache_timeout.
        idle(200 + 59900);
        assertTrue(filled.innerIsReady());
        idle(200);
        assertFalse(filled.innerIsReady());
    }

    @Test
    public void fullScreenShowGuardsAndShowTimeout() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        for (String network : new String[]{"InterstitialAdapter", "RewardedVideoAdapter"}) {
            ShadowDialog.reset();
            BaseAd ad = adapter(network, "fill:'true'", "");
            // A show before any load puts up no dialog; the count of one below includes this call.
            show(ad, activity);
            ad.innerLoadAd();
            idle(300);
            // The network's show throws without an activity; that show ends and the next one runs.
            show(ad, null);
            idle(0);
            show(ad, activity);
            // The second show comes while the first is still open and is refused, so only one
            // dialog appears.
            show(ad, activity);
            idle(0);
            assertEquals(network, 1, ShadowDialog.getShownDialogs().size());
            // Three minutes pass with no close, and the shown ad is no longer ready.
            idle(180000);
            assertFalse(network, ad.innerIsReady());
            // The show timeout ends a show whose close never came, so the reloaded ad shows.
            ad.innerLoadAd();
            idle(300);
            show(ad, activity);
            idle(0);
            assertEquals(network, 2, ShadowDialog.getShownDialogs().size());
            // A load reported after a show, before any close, clears that show's timeout.
            BaseAd reloaded = adapter(network, "fill:'true'", "");
            reloaded.innerLoadAd();
            idle(300);
            show(reloaded, activity);
            idle(0);
            reloaded.getListener().onAdLoaded();
            // 181 s passes the point where the show timeout fired above, yet the ad stays ready.
            idle(181000);
            assertTrue(network, reloaded.innerIsReady());
        }
    }

    @Test
    public void bannerRefreshIntervalBacksOffAfterEachFailureUpToCap() throws Exception {
        RefreshableAdapter banner = (RefreshableAdapter) adapter("BannerAdapter", "fill:'false'", ",ad_refresh_time:30");
        for (int interval : new int[]{30000, 45000, 67500, 101250, 150000, 150000}) {
            assertTrue(banner.innerLoadAd());
            idle(200);
            assertEquals(interval, banner.getRefreshInterval());
            idle(interval - 300);
            assertFalse(banner.innerCanLoad());
            idle(400);
        }
    }
}
