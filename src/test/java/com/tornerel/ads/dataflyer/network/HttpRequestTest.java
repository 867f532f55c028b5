/*
 * Runs RequestTask against a local HttpServer whose path sets the reply status. It checks which
 * RequestHelper callback fires and with what code, how POST bodies are sent with and without a
 * gzip Content-Encoding header, and that HttpRequest.readResponse unzips a gzip reply. The handler
 * stores the last request body and Content-Encoding in volatile fields, which the tests read after
 * the request returns. calls collects the callback results in order.
 */
package com.tornerel.ads.dataflyer.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.tornerel.ads.dataflyer.util.StreamUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private static final byte[] BODY = "{\"a\":1}".getBytes(StandardCharsets.UTF_8);
    private final List<String> calls = new ArrayList<>();
    private HttpServer server;
    private String base;
    /**
     * Volatile because the handler writes these on the server's own thread, while the tests read
     * them on the test thread.
     */
    private volatile byte[] received;
    private volatile String encoding;

    /** Answers /STATUS with that status and "hello" gzipped, and keeps the request body. */
    @Before
    public void startServer() throws IOException {
        // Port 0 picks a free loopback port; base ends in a slash so tests append a status, as in
        // base + "404".
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            received = ex.getRequestBody().readAllBytes();
            encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                gz.write("hello".getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
            // The path without its leading slash is the status: /404 answers 404. The length is
            // the gzipped size, so a client must unzip the body to read hello.
            ex.sendResponseHeaders(Integer.parseInt(ex.getRequestURI().getPath().substring(1)), out.size());
            ex.getResponseBody().write(out.toByteArray());
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * run() is called on the test thread, so calls holds the callback's result once this returns.
     */
    private void request(int type, String url, byte[] body, Map<String, String> headers) {
        HttpRequest request = new HttpRequest();
        request.params = new CallbackRequestConfig(type, url, body, headers, new RequestHelper.Callback() {
            @Override
            public void onSuccess() {
                calls.add("success");
            }

            @Override
            public void onFailure(int responseCode) {
                calls.add("failure " + responseCode);
            }
        });
        new RequestTask(request).run();
    }

    @Test
    public void getWith200Succeeds() {
        request(HttpRequest.RequestConfig.RequestType.GET, base + "200", null, null);
        assertEquals(Collections.singletonList("success"), calls);
    }

    @Test
    public void getWithAnyOtherStatusFailsWithIt() {
        // 201 is another 2xx code yet still counts as failure, so only 200 gives success.
        request(HttpRequest.RequestConfig.RequestType.GET, base + "201", null, null);
        request(HttpRequest.RequestConfig.RequestType.GET, base + "404", null, null);
        assertEquals(Arrays.asList("failure 201", "failure 404"), calls);
    }

    @Test
    public void refusedConnectionFailsWithMinusOne() throws IOException {
        int port;
        // Binds a free loopback port and closes it at once, so the request below finds nothing
        // listening there; the refused connection reaches the callback as -1.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        request(HttpRequest.RequestConfig.RequestType.GET, "http://127.0.0.1:" + port + "/", null, null);
        assertEquals(Collections.singletonList("failure -1"), calls);
    }

    @Test
    public void postGzipsTheBodyWhenTheHeadersSaySo() throws IOException {
        request(HttpRequest.RequestConfig.RequestType.POST, base + "200", BODY,
                Collections.singletonMap("Content-Encoding", "gzip"));
        assertEquals("gzip", encoding);
        // The server kept the bytes as sent, so unzipping them must give back BODY exactly.
        assertArrayEquals(BODY, new GZIPInputStream(new ByteArrayInputStream(received)).readAllBytes());
        assertEquals(Collections.singletonList("success"), calls);
    }

    @Test
    public void postSendsTheBodyRawOtherwise() {
        // With no headers, the body goes out unzipped, and the 500 reply shows that a POST fails
        // with any non-200 code.
        request(HttpRequest.RequestConfig.RequestType.POST, base + "500", BODY, null);
        assertNull(encoding);
        assertArrayEquals(BODY, received);
        assertEquals(Collections.singletonList("failure 500"), calls);
    }

    @Test
    public void readResponseUnzipsAGzipBody() throws IOException {
        // Opens the connection directly, without RequestTask, to test readResponse on its own.
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "200").openConnection();
        assertEquals("hello", StreamUtil.readText(HttpRequest.readResponse(connection), StandardCharsets.UTF_8));
    }
}
