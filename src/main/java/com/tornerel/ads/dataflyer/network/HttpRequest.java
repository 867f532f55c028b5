/*
 * Sends an HTTP request described by the RequestConfig in params and hands the resulting
 * connection back to that config. RequestTask runs GET itself and delegates POST to executePost.
 * Every outcome, success or failure, ends in params.onResponse, with a null connection when the
 * request threw. Response bodies are unwrapped from gzip when the server says so, and POST bodies
 * are gzipped when the request's Content-Encoding asks for it.
 */
package com.tornerel.ads.dataflyer.network;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 基于{@link HttpURLConnection} 的请求
 */
public final class HttpRequest {
  private final String tag = "JsonRequest";
  /**
   * Must be set before the request runs; every send and callback path dereferences it.
   */
  public RequestConfig params = null;

  /**
   * Returns the raw or gzip-decoding stream, or null when the stream cannot be opened, for example
   * when getInputStream throws on an error status.
   */
  public static InputStream readResponse(HttpURLConnection urlConnection) {
    try {
      InputStream is = urlConnection.getInputStream();
      if (is == null) {
        return null;
      }

      String contentEncoding = urlConnection.getContentEncoding();
      // Only the exact value "gzip" triggers decompression; a missing or other encoding returns
      // the stream unchanged.
      if (contentEncoding == null || !TextUtils.equals(contentEncoding,
              "gzip")) {
        return is;
      }
      // 兼容gzip的返回
      return new GZIPInputStream(is);
    } catch (Exception | Error e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns null for null or empty input, which makes the caller's write throw so the request
   * reports failure.
   */
  private static byte[] gzip(byte[] data) {
    if (data == null || data.length <= 0) {
      return null;
    }

    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      GZIPOutputStream gzip = new GZIPOutputStream(bos);
      gzip.write(data);
      // Closing writes the gzip trailer into bos, so the bytes must be taken after close.
      gzip.close();
      return bos.toByteArray();
    } catch (Exception | Error e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * onSuccess and onFailure both forward to onResponse, which decides success from the status
   * itself.
   */
  final void onSuccess(HttpURLConnection connection) {
    this.params.onResponse(connection);
  }

  final void onFailure(HttpURLConnection connection) {
    this.params.onResponse(connection);
  }

  // 执行 POST 请求
  static void executePost(HttpRequest httpRequest) {
    try {
      String targetUrl = httpRequest.params.getUrl();
      byte[] postData = httpRequest.params.getBody();

      URL url = new URL(targetUrl);
      HttpURLConnection connection =
              (HttpURLConnection) url.openConnection();
      connection.setRequestMethod("POST");
      // Seconds to milliseconds, e.g. 15 becomes 15000; only the connect timeout is set.
      connection.setConnectTimeout(httpRequest.params.getTimeout() * 1000);

      connection.setDoOutput(true);
      connection.setDoInput(true);

      // 注入自定义字段
      Map<String, String> header = httpRequest.params.getHeaders();
      if (header != null && !header.isEmpty()) {
        for (String key : header.keySet()) {
          String value = header.get(key);
          connection.setRequestProperty(key, value);
        }
      }

      OutputStream outputStream = connection.getOutputStream();
      String contentEncoding =
              connection.getRequestProperty("Content-Encoding");
      // The body is gzipped only when the request's Content-Encoding property is exactly "gzip";
      // otherwise postData is written as is.
      if (TextUtils.isEmpty(contentEncoding) || !"gzip".equals(contentEncoding)) {
        outputStream.write(postData);
      } else {
        outputStream.write(gzip(postData));
      }
      outputStream.flush();

      int responseCode = connection.getResponseCode();

      // Any 2xx goes to onSuccess and anything else to onFailure, both with the live connection.
      if (responseCode >= 200 && responseCode < 300) {
        httpRequest.onSuccess(connection);
      } else {
        httpRequest.onFailure(connection);
      }
    } catch (Exception | Error e) {
      // Any throw, including a malformed URL or a null body, reports failure with a null
      // connection.
      httpRequest.onFailure(null);
    }
  }

  /**
   * 请求类型 及 Header配置
   */
  public interface RequestConfig {
    /**
     * 获取可传入的参数都 http method 参数
     * {@link RequestConfig.RequestType}
     */
    int getMethod();

    String getUrl();

    byte[] getBody();

    Map<String, String> getHeaders();

    int getTimeout();

    void onResponse(HttpURLConnection connection);

    /**
     * 请求类型
     */
    final class RequestType {
      /**
       * Method codes compared by RequestTask; any other value makes its run do nothing.
       */
      public static final int GET = 1;
      public static final int POST = 2;
      /**
       * Lists the only method codes RequestTask dispatches.
       */
      private static final int[] ALL = new int[]{GET, POST};
    }
  }
}
