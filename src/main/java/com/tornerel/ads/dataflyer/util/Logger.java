/*
 * Keeps one Logger per Product and writes debug messages to logcat only when debugEnabled is set
 * or the system has DEBUG logging enabled for its tag name.
 */
package com.tornerel.ads.dataflyer.util;

import android.util.Log;

import com.tornerel.ads.dataflyer.sdkapi.Product;

import java.util.HashMap;
import java.util.Map;

public final class Logger {
  /**
   * Guarded by the synchronized getInstance; entries are never removed.
   */
  private static Map<Product, Logger> instances = new HashMap<>();
  public String logPrefix;
  /** 是否开启调试日志 默认不开启 */
  public boolean debugEnabled;
  /** 日志 tag */
  public String tagName;

  public static synchronized Logger getInstance(Product product) {
    if (!instances.containsKey(product)) {
      instances.put(product, new Logger(product));
    }
    return instances.get(product);
  }

  private Logger(Product product) {
    // 默认的 tag 是 "DataFlyer" 构造的时候拼上产品名称
    this.tagName = "DataFlyer_" + product.name().replaceAll("_Sdk", "");
    this.logPrefix = "[" + tagName + " 1.0.8] : ";
  }

  public final void log(String tag, String message) {
    if (!this.debugEnabled && !Log.isLoggable(tagName, Log.DEBUG)) {
      return;
    }
    // The logcat tag is the prefix plus the caller's tag, while isLoggable above checks tagName
    // alone.
    Log.d(logPrefix + tag, message, null);
  }
}
