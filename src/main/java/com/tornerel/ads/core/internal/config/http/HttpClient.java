/*
 * Issues a body-less GET with caller-given headers and timeout, and turns each response into
 * exactly one call to onSuccess or onFail. The anonymous RequestConfig supplies the request data.
 * RequestTask executes the request, and onResponse chooses the callback from the status code.
 */
package com.tornerel.ads.core.internal.config.http;

import com.tornerel.ads.dataflyer.network.RequestTask;
import com.tornerel.ads.dataflyer.network.HttpRequest;
import com.tornerel.ads.dataflyer.util.StreamUtil;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * GET requests for the config, run on the calling thread through the data-flyer's HttpRequest.
 */
public class HttpClient {

    /**
     * Status 200 hands the (gunzipped) body to onSuccess; any other status goes to onFail, and
     * -1 when there is no response.
     */
    public static void request(final String url,
                               final Map<String, String> headers,
                               final int timeoutSeconds,
                               final HttpCallback callback) {
        HttpRequest request = new HttpRequest();
        request.params = new HttpRequest.RequestConfig() {
            @Override
            public int getMethod() {
                return RequestType.GET;
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public byte[] getBody() {
                return null;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            public int getTimeout() {
                return timeoutSeconds;
            }

            @Override
            public void onResponse(HttpURLConnection connection) {
                // Starts as -1, so a null connection, or an exception thrown by getResponseCode,
                // reaches onFail(-1).
                int responseCode = -1;
                String body = null;
                if (connection != null) {
                    try {
                        responseCode = connection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // Only a 200 body is read. HttpRequest.readResponse supplies the
                            // stream, which is decoded here as UTF-8.
                            body = StreamUtil.readText(HttpRequest.readResponse(connection), Charset.forName("utf-8"));
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
                // The choice rests on the code alone, so a 200 whose body read threw still calls
                // onSuccess, with a null body.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    callback.onSuccess(body);
                } else {
                    callback.onFail(responseCode);
                }
            }
        };
        // run() is invoked directly on the calling thread rather than started on another thread.
        new RequestTask(request).run();
    }

    public interface HttpCallback {
        void onSuccess(String data);

        void onFail(int errorCode);
    }
}
