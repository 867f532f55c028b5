/*
 * Prints the device ids that DeviceInfoImpl reports. It then sends a GET and a gzip-flagged POST
 * through RequestTask to an HttpServer on a loopback port, printing what the server receives and
 * which callback fires. It asserts nothing; the lines on standard out are its result.
 */
package com.tornerel.ads.dataflyer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.tornerel.ads.dataflyer.device.DeviceInfoImpl;
import com.tornerel.ads.dataflyer.network.CallbackRequestConfig;
import com.tornerel.ads.dataflyer.network.HttpRequest;
import com.tornerel.ads.dataflyer.network.RequestHelper;
import com.tornerel.ads.dataflyer.network.RequestTask;
import com.tornerel.ads.dataflyer.sdkapi.Product;
import com.tornerel.ads.dataflyer.util.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/** The data-flyer's device ids, then a GET and a gzip POST against a local server (not a test). */
@RunWith(RobolectricTestRunner.class)
public class DataFlyerExample {
    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to standard out so the SDK's own logs appear beside the
        // printed lines.
        ShadowLog.stream = System.out;
        Logger.getInstance(Product.Ads_Sdk).debugEnabled = true;
        Context context = RuntimeEnvironment.getApplication();
        DeviceInfoImpl device = new DeviceInfoImpl();
        device.init(context, Product.Ads_Sdk);
        // During init the OAID is delivered by a task posted to the main looper, so that task must
        // run before getOAID; otherwise the OAID would still be empty.
        shadowOf(getMainLooper()).idle(); // the OAID arrives through the listener
        System.out.println("GAID: '" + device.getGAID(context) + "'");
        System.out.println("Android id: '" + device.getAndroidID(context) + "'");
        System.out.println("IMEI: '" + device.getIMEI(context) + "'");
        System.out.println("OAID: '" + device.getOAID(context) + "'");

        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            // The handler unzips only when the request carries Content-Encoding gzip, so the
            // printed body is plain text for both requests.
            if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(new ByteArrayInputStream(in.readAllBytes()));
            }
            System.out.println("server: " + ex.getRequestMethod() + " " + ex.getRequestURI()
                    + " body '" + new String(in.readAllBytes(), StandardCharsets.UTF_8) + "'");
            // Length -1 sends no response body; status 200 is the only status HttpRequestTest
            // shows as success.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/track";
        // The GET carries no body and no headers.
        request("GET", HttpRequest.RequestConfig.RequestType.GET, url + "?id=1", null, null);
        // The Content-Encoding gzip header is what makes the request gzip its body, and the server
        // unzips by the same header.
        request("POST", HttpRequest.RequestConfig.RequestType.POST, url,
                "{\"event\":\"install\"}".getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Encoding", "gzip"));
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Builds one HttpRequest with a CallbackRequestConfig and calls run() directly rather than
     * starting a thread, so the callback has printed by the time this returns.
     */
    private static void request(String name, int type, String url, byte[] body, Map<String, String> headers) {
        HttpRequest request = new HttpRequest();
        request.params = new CallbackRequestConfig(type, url, body, headers, new RequestHelper.Callback() {
            @Override
            public void onSuccess() {
                System.out.println(name + " onSuccess");
            }

            @Override
            public void onFailure(int responseCode) {
                System.out.println(name + " onFailure " + responseCode);
            }
        });
        new RequestTask(request).run();
    }
}
