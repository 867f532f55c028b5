/*
 * Request description handed to HttpRequest with a fixed 15-second connect timeout. When the
 * response arrives, it reduces the outcome to onSuccess or onFailure(code) on the supplied
 * callback.
 */
package com.tornerel.ads.dataflyer.network;

import com.tornerel.ads.dataflyer.util.StreamUtil;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Map;

public final class CallbackRequestConfig implements HttpRequest.RequestConfig {
  final int type;
  final String url;
  final byte[] body;
  final Map<String, String> headers;
  final int timeout;
  final RequestHelper.Callback callback;

  public CallbackRequestConfig(int type, String url, byte[] body, Map<String, String> headers,  RequestHelper.Callback callback) {
    this.type = type;
    this.url = url;
    this.body = body;
    this.headers = headers;
    // In seconds; the senders multiply it by 1000 for setConnectTimeout.
    this.timeout = 15;
    this.callback = callback;
  }

  @Override
  public final int getMethod() {
    return type;
  }

  @Override
  public final String getUrl() {
    return url;
  }

  @Override
  public final byte[] getBody() {
    return body;
  }

  @Override
  public final Map<String, String> getHeaders() {
    return headers;
  }

  @Override
  public final int getTimeout() {
    return timeout;
  }

  @Override
  public final void onResponse(HttpURLConnection connection) {
    // -1 stays as the reported code when there is no connection or getResponseCode throws.
    int responseCode = -1;
    if (connection != null) {
      try {
        responseCode = connection.getResponseCode();
        // Only exactly 200 counts as success here, while the senders pass on any 2xx; a 204, for
        // example, reaches onFailure(204).
        if (responseCode == 200) {
          // The body is read as UTF-8 and discarded. A read error lands in the catch and is
          // reported as onFailure(200).
          StreamUtil.readText(HttpRequest.readResponse(connection), Charset.forName("utf-8"));
          if (callback != null) {
            callback.onSuccess();
          }
          return;
        }
      } catch (Exception | Error e) {
        e.printStackTrace();
      }
    }
    if (callback != null) {
      callback.onFailure(responseCode);
    }
  }
}
