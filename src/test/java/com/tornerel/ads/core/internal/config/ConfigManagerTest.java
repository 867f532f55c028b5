/*
 * Tests how ConfigManager fetches and caches the global config and the banner_main unit config
 * against a local ConfigServer. Each fetch's time is kept in a hidden preferences file. The tests
 * rewrite those times to make a copy fresh or expired, then check whether a request fetched it
 * again. When the device is offline, the server is down or the payload cannot be decrypted,
 * requests fall back to the saved copy.
 */
package com.tornerel.ads.core.internal.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.TorneRelAdsConfiguration;
import com.tornerel.ads.core.internal.adunit.AdUnitConfig;
import com.tornerel.ads.core.internal.adunit.GlobalConfig;
import com.tornerel.ads.server.ConfigServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    private static final String GLOBAL_TIME = "adglobal_request_time_v3";
    /**
     * The unit key ends with the id of the unit it tracks.
     */
    private static final String UNIT_TIME = "adunit_request_time_v3_banner_main";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences times = app.getSharedPreferences("shared_pref_adsdk_hidden_config", Context.MODE_PRIVATE);
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        server = ConfigServer.start();
        init(server.getBaseUrl());
        // init requests the global config in the background; wait until it is saved
        for (int i = 0; i < 500 && times.getLong(GLOBAL_TIME, 0) == 0; i++) {
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fetchesDecryptsAndCachesConfigs() throws Exception {
        AdUnitConfig unit = unit();
        assertEquals("banner_main", unit.getId());
        assertEquals("true", unit.getLineItems(null).get(1).getServerExtras().get("fill"));
        // A unit with no segment, parsed or empty, merges into an empty one.
        assertEquals("", unit.getMergedSegment().getChannel());
        assertEquals("", AdUnitConfig.createEmpty().getMergedSegment().getChannel());
        // With the server gone, both configs still come back from the local copy, the global one
        // valid for 3600000 ms, one hour.
        server.stop();
        assertEquals(3600_000L, global().getValidPeriod());
        assertEquals(2, unit().getLineItems(null).size());
    }

    @Test
    public void freshCopyIsServedAndExpiredCopyRefetched() throws Exception {
        unit();
        // A time one minute old counts as fresh, so the requests below must leave both stored
        // times unchanged.
        long fresh = System.currentTimeMillis() - 60_000;
        times.edit().putLong(GLOBAL_TIME, fresh).putLong(UNIT_TIME, fresh).commit();
        global();
        unit();
        assertEquals(fresh, times.getLong(GLOBAL_TIME, 0));
        assertEquals(fresh, times.getLong(UNIT_TIME, 0));
        expire();
        global();
        unit();
        // Expired copies are fetched again, which writes new times above 1.
        assertTrue(times.getLong(GLOBAL_TIME, 0) > 1 && times.getLong(UNIT_TIME, 0) > 1);
    }

    @Test
    public void offlineOrFailedRequestFallsBackToLocalCopy() throws Exception {
        unit();
        expire();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the requests still return the saved copy.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(3600_000L, global().getValidPeriod());
        assertEquals(2, unit().getLineItems(null).size());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Online again but with the server down, the failed request falls back in the same way.
        server.stop();
        assertEquals(3600_000L, global().getValidPeriod());
        assertEquals(2, unit().getLineItems(null).size());
    }

    @Test
    public void undecryptablePayloadKeepsLocalCopyAndItsTime() throws Exception {
        unit();
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", exchange -> {
            // A 200 response whose data field cannot be decrypted.
            byte[] body = "{\"code\":200,\"data\":\"bm90IGVuY3J5cHRlZA==\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bad.start();
        init("http://127.0.0.1:" + bad.getAddress().getPort() + "/");
        expire();
        assertEquals(2, unit().getLineItems(null).size());
        // The failed decrypt left the expired time of 1 in place rather than recording a fetch.
        assertEquals(1, times.getLong(UNIT_TIME, 0));
        bad.stop(0);
    }

    private void init(String testServer) {
        TorneRelAds.init(app, TorneRelAdsConfiguration.Builder().appId("guoyue_app")
                .setLogEnable(true).setTestMode(true).setTestServer(testServer).build());
    }

    /**
     * Time 1 is older than any valid period yet non-zero, so a later value above 1 shows a fresh
     * write.
     */
    private void expire() {
        times.edit().putLong(GLOBAL_TIME, 1).putLong(UNIT_TIME, 1).commit();
    }

    private GlobalConfig global() throws InterruptedException {
        // Blocks until the manager's callback delivers the config.
        return await(callback -> ConfigManager.getInstance().requestGlobalConfig(app, callback::accept));
    }

    private AdUnitConfig unit() throws InterruptedException {
        return await(callback -> ConfigManager.getInstance().requestAdUnitConfig(app, "banner_main", callback::accept));
    }

    /**
     * Runs a callback-based request and waits up to 10 s on a latch; the assertion fails the test
     * if the callback never came.
     */
    private static <T> T await(Consumer<Consumer<T>> request) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        request.accept(value -> {
            result.set(value);
            latch.countDown();
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return result.get();
    }
}
