/*
 * Runnable that performs one HttpRequest on whatever thread runs it, choosing the verb from
 * params.getMethod(). GET is built and sent here and POST is handed to HttpRequest.executePost. A
 * method code other than these two sends nothing and never calls back.
 */
package com.tornerel.ads.dataflyer.network;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class RequestTask implements Runnable {
  final HttpRequest request;

  public RequestTask(HttpRequest request) {
    this.request = request;
  }

  @Override
  public final void run() {
    int type = this.request.params.getMethod();

    if (type == HttpRequest.RequestConfig.RequestType.GET) {
      try {
        String targetUrl = request.params.getUrl();

        URL url = new URL(targetUrl);
        HttpURLConnection connection =
                (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        // Seconds converted to milliseconds; only connecting is time-limited.
        connection.setConnectTimeout(request.params.getTimeout() * 1000);

        // 注入自定义字段
        Map<String, String> header = request.params.getHeaders();
        if (header != null && !header.isEmpty()) {
          for (String key : header.keySet()) {
            String value = header.get(key);
            connection.setRequestProperty(key, value);
          }
        }

        // Connects before reading the status; 2xx goes to onSuccess and anything else to
        // onFailure, each with the connection so onResponse can read it.
        connection.connect();
        int responseCode = connection.getResponseCode();

        if (responseCode >= 200 && responseCode < 300) {
          request.onSuccess(connection);
        } else {
          request.onFailure(connection);
        }
      } catch (Exception | Error e) {
        e.printStackTrace();
        // A thrown error still reaches the config's onResponse, with a null connection.
        request.onFailure(null);
      }
    } else if (type == HttpRequest.RequestConfig.RequestType.POST) {
      HttpRequest.executePost(this.request);
    }
  }
}
